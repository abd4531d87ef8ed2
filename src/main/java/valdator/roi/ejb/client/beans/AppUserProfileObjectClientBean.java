/*
 * Client view of one per-application user setting. It reads the keyword and its value as strings,
 * using the key constants declared here.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Per-application setting (keyword and value) of a directory user.
 */
public class AppUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "APPUSERPROFILEOBJECT";
    public static String APPLICATION_ATTRIBUTE = "APPLICATION";
    public static String APPKEYWORD_ATTRIBUTE = "APPKEYWORD";
    public static String APPVALUE_ATTRIBUTE = "APPVALUE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // The generic global object definition is used with this class name, so it has no typed
        // setters for the application, keyword or value.
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getAppKeyWord() throws Exception {
        return getAttribute(APPKEYWORD_ATTRIBUTE).getString();
    }

    public String getAppValue() throws Exception {
        return getAttribute(APPVALUE_ATTRIBUTE).getString();
    }
}
