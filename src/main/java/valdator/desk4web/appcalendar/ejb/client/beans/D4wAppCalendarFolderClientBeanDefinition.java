/*
 * Creation definition that binds the date-folder class name from
 * D4wAppCalendarFolderClientBean.CLASS_NAME to the folder base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the date folders of a calendar (D4WAPPCALENDARFOLDER).
 */
public class D4wAppCalendarFolderClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

    /**
     * The session controller is passed through, and the class name is fixed at construction.
     */
    public D4wAppCalendarFolderClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAppCalendarFolderClientBean.CLASS_NAME);
    }
}
