/*
 * Client bean for objects of class VERSIONOBJECT, reading the MODUL and APPLICATIONVERSION strings
 * and writing the version.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Installed version of an application module.
 */
public class VersionObjectClientBean extends InternalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "VERSIONOBJECT";
    public static String MODUL_ATTRIBUTE = "MODUL";
    public static String APPLICATIONVERSION_ATTRIBUTE = "APPLICATIONVERSION";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new InternalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * Requires the attribute to be present; a missing one leaves getAttribute null before
     * getString is called.
     */
    public String getModul() throws Exception {
        return getAttribute(MODUL_ATTRIBUTE).getString();
    }

    public String getApplicationVersion() throws Exception {
        return getAttribute(APPLICATIONVERSION_ATTRIBUTE).getString();
    }

    /**
     * Sends a one-attribute definition to the server at once, through setAttribute and update.
     */
    public void setApplicationVersion(String version) throws Exception {
        setAttribute(APPLICATIONVERSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(version));
    }
}
