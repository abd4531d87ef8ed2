/*
 * Builds a FolderObjectSessionFacade and sets its client bean definition to a
 * D4wAppCalendarFolderClientBeanDefinition that is built from the caller's session controller.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarFolderClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

public class D4wAppCalendarFolderSessionFacade extends FolderObjectSessionFacade {

    public D4wAppCalendarFolderSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        // This setter call is the only step after super, so every instance leaves the constructor
        // with this definition already set.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarFolderClientBeanDefinition(
                sessionController));
    }
}
