/*
 * Client bean for objects of class SESSIONINFOOBJECT. It builds internal-object definitions for
 * that class and writes the SIACTIVE flag of one stored session record.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Record of one login session.
 */
public class SessionInfoObjectClientBean extends InternalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "SESSIONINFOOBJECT";
    public static String SIACTIVE_ATTRIBUTE = "SIACTIVE";
    public static String SILOGINDATE_ATTRIBUTE = "SILOGINDATE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new InternalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * Writes at once. setAttribute builds a fresh definition holding only SIACTIVE and sends it
     * through update, so no other attribute is touched and the bean then holds the values the
     * server returns.
     */
    public void setSiActive(boolean active) throws Exception {
        setAttribute(SIACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(active));
    }
}
