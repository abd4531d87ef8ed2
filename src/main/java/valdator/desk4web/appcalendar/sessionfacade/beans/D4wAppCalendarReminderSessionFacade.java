/*
 * Builds a GlobalObjectSessionFacade and sets its client bean definition to a
 * D4wAppCalendarReminderClientBeanDefinition that shares the facade's session controller.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarReminderClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

public class D4wAppCalendarReminderSessionFacade extends GlobalObjectSessionFacade {

    public D4wAppCalendarReminderSessionFacade(SessionController sessionController)
            throws Exception {
        super(sessionController);
        // The same controller reference goes to super and to the bean definition, which keeps the
        // facade and the bean in one session.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarReminderClientBeanDefinition(
                sessionController));
    }

}
