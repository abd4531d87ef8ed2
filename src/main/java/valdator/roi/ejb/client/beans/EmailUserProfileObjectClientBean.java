/*
 * Client bean for EMAILUSERPROFILEOBJECT. New definitions are generic
 * GlobalObjectClientBeanDefinitions with this class name, and getEmailAddress reads the
 * EMAILADDRESS attribute as a string through the inherited getAttribute.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * E-mail address of a directory user.
 */
public class EmailUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "EMAILUSERPROFILEOBJECT";
    public static String EMAILADDRESS_ATTRIBUTE = "EMAILADDRESS";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getEmailAddress() throws Exception {
        return getAttribute(EMAILADDRESS_ATTRIBUTE).getString();
    }
}
