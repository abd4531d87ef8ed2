/*
 * Creation definition for the folder relation class of a calendar, built on the plain relation
 * base definition.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for the folder relations below a calendar (D4WAPPCALENDARFOLDERRELATION).
 */
public class D4wAppCalendarFolderRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    /**
     * The class name is a literal here rather than read from a bean constant, so renaming the
     * class means editing this string.
     */
    public D4wAppCalendarFolderRelationClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, "D4WAPPCALENDARFOLDERRELATION");
    }
}
