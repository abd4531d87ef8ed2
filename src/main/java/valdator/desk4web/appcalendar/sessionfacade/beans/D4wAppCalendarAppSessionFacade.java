/*
 * Builds a session facade on FolderDocumentObjectSessionFacade and hands it a
 * D4wAppCalendarAppClientBeanDefinition made from the same session controller.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderDocumentObjectSessionFacade;

public class D4wAppCalendarAppSessionFacade extends FolderDocumentObjectSessionFacade {

    public D4wAppCalendarAppSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        // The bean definition is set only after the superclass constructor has run, and any
        // exception from either constructor reaches the caller.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarAppClientBeanDefinition(
                sessionController));
    }
}
