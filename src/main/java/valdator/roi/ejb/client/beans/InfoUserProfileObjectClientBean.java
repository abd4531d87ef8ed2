/*
 * Client bean for INFOUSERPROFILEOBJECT, one of the user profile types. getFullName and
 * getLanguage each read their attribute as a string through getAttribute, and new definitions are
 * generic GlobalObjectClientBeanDefinitions carrying this class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Personal data of a directory user.
 */
public class InfoUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "INFOUSERPROFILEOBJECT";
    public static String FULLNAME_ATTRIBUTE = "FULLNAME";
    public static String LANGUAGE_ATTRIBUTE = "LANGUAGE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getFullName() throws Exception {
        return getAttribute(FULLNAME_ATTRIBUTE).getString();
    }

    public String getLanguage() throws Exception {
        return getAttribute(LANGUAGE_ATTRIBUTE).getString();
    }
}
