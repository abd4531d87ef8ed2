/*
 * Client bean for objects of class USERPROFILEOBJECT, a global-object class whose
 * DIRECTORYUSEROBJECT attribute references the owning directory user.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Profile entry of a directory user.
 */
public class UserProfileObjectClientBean extends GlobalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "USERPROFILEOBJECT";
    public static String DIRECTORYUSEROBJECT_ATTRIBUTE = "DIRECTORYUSEROBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * The user this profile belongs to.
     */
    public DirectoryUserObjectClientBean getDirectoryUserObject(SessionController sessionController) throws Exception {
        // Requires the attribute to be set. The stored id is loaded through the session and cast
        // to a directory user bean.
        return (DirectoryUserObjectClientBean) getAttribute(DIRECTORYUSEROBJECT_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }
}
