/*
 * Creation definition that binds the feedback class name from
 * D4wAppCalendarFeedbackClientBean.CLASS_NAME to the global-object base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for appointment feedback (D4WAPPCALENDARFEEDBACK).
 */
public class D4wAppCalendarFeedbackClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    /**
     * Callers provide only the session controller; the class name cannot be chosen.
     */
    public D4wAppCalendarFeedbackClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarFeedbackClientBean.CLASS_NAME);
    }
}
