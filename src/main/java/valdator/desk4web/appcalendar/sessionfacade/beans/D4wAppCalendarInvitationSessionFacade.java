/*
 * Creates a GlobalObjectSessionFacade and gives it a D4wAppCalendarInvitationClientBeanDefinition,
 * so it works with the invitation client bean under the supplied session controller.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarInvitationClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

public class D4wAppCalendarInvitationSessionFacade extends GlobalObjectSessionFacade {

    public D4wAppCalendarInvitationSessionFacade(SessionController sessionController)
            throws Exception {
        super(sessionController);
        // If building the bean definition throws, the exception is declared as Exception and no
        // facade instance is returned.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarInvitationClientBeanDefinition(
                sessionController));
    }
}
