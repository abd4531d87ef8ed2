/*
 * Creation definition that binds the invitation class name from
 * D4wAppCalendarInvitationClientBean.CLASS_NAME to the global-object base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for appointment invitations (D4WAPPCALENDARINVITATION).
 */
public class D4wAppCalendarInvitationClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    /**
     * Only the session controller varies; base constructor errors propagate.
     */
    public D4wAppCalendarInvitationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarInvitationClientBean.CLASS_NAME);
    }
}
