/*
 * Creation definition for the user-to-appointment class, taking its class name from
 * D4wAppCalendarUserAppClientBean.CLASS_NAME on the global-object base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the assignment of a user to an appointment (D4WAPPCALENDARUSERAPP).
 */
public class D4wAppCalendarUserAppClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    /**
     * Only the session controller varies; the class name is fixed.
     */
    public D4wAppCalendarUserAppClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarUserAppClientBean.CLASS_NAME);
    }
}
