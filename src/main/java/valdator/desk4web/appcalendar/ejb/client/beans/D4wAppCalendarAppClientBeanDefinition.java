/*
 * Creation definition that binds the appointment class name from
 * D4wAppCalendarAppClientBean.CLASS_NAME to the folder-document base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for appointments (D4WAPPCALENDARAPP).
 */
public class D4wAppCalendarAppClientBeanDefinition extends FolderDocumentObjectClientBeanDefinition implements Serializable {

    /**
     * Only the session controller varies between instances; the class name is fixed.
     */
    public D4wAppCalendarAppClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarAppClientBean.CLASS_NAME);
    }
}
