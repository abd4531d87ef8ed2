/*
 * Creation definition that binds the calendar class name from D4wAppCalendarClientBean.CLASS_NAME
 * to the folder base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for calendars (D4WAPPCALENDAR).
 */
public class D4wAppCalendarClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

    /**
     * The session controller is passed through unchanged, and base constructor errors propagate.
     */
    public D4wAppCalendarClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarClientBean.CLASS_NAME);
    }
}
