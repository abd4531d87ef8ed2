/*
 * Builds a FolderObjectSessionFacade and sets its client bean definition to a
 * D4wAppCalendarClientBeanDefinition made from the same session controller.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

public class D4wAppCalendarSessionFacade extends FolderObjectSessionFacade {
    public D4wAppCalendarSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        // The call runs after super returns and passes on the controller that the superclass
        // received.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarClientBeanDefinition(
                sessionController));
    }
}
