package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Entry of an ACL: grantee and rights.
 */
public class AccessControlEntryObjectClientBean extends InternalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ACCESSCONTROLENTRYOBJECT";
    public static String ACL_ATTRIBUTE = "ACL";
    public static String GRANTEE_ATTRIBUTE = "GRANTEE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessControlEntryObjectClientBeanDefinition(sessionController);
    }

    /**
     * The user or group the entry grants or revokes rights for.
     */
    public DirectoryObjectClientBean getGrantee() throws Exception {
        return getAttribute(GRANTEE_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }
}
