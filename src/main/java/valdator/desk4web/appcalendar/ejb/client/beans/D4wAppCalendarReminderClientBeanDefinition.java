/*
 * Creation definition that binds the reminder class name from
 * D4wAppCalendarReminderClientBean.CLASS_NAME to the global-object base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for appointment reminders (D4WAPPCALENDARREMINDER).
 */
public class D4wAppCalendarReminderClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    /**
     * The session controller is passed through, and the class name is fixed.
     */
    public D4wAppCalendarReminderClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarReminderClientBean.CLASS_NAME);
    }
}
