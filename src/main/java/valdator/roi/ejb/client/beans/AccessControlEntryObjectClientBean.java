/*
 * Client-side read view of one access control entry. Getters fetch stored attributes by the string
 * keys declared here. getNewDefinition hands out the matching definition class, through which an
 * entry is created or changed.
 */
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
    /**
     * The rights the entry grants (bit mask); 0 revokes the rights of "everybody" for the grantee.
     */
    public static String RIGHTS_ATTRIBUTE = "RIGHTS";
    /**
     * Grantee ids standing for the owner of an object and for everybody.
     */
    public static final long GRANTEE_OWNER = 0;
    /**
     * These ids are not directory objects; they are written with the definition's setGranteeId
     * rather than setGrantee.
     */
    public static final long GRANTEE_EVERYBODY = 999;

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessControlEntryObjectClientBeanDefinition(sessionController);
    }

    /**
     * The user or group the entry grants or revokes rights for.
     */
    public DirectoryObjectClientBean getGrantee() throws Exception {
        // The stored reference is resolved through the bean's own sessionController field, so the
        // bean must be bound to a session first.
        return getAttribute(GRANTEE_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }

    public long getRights() throws Exception {
        return getAttribute(RIGHTS_ATTRIBUTE).getLong();
    }
}
