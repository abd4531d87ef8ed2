/*
 * Collects attribute values for creating or changing an access control entry. Each setter wraps
 * its argument in an attribute value and stores it under a key constant of
 * AccessControlEntryObjectClientBean, so the keys match the bean's getters. setGrantee and
 * setGranteeId both write GRANTEE, so they are two ways of setting the same attribute.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class AccessControlEntryObject.
 */
public class AccessControlEntryObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

    public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AccessControlEntryObjectClientBean.CLASS_NAME);
    }

    /**
     * Lets a caller reuse these setters for a class name other than ACCESSCONTROLENTRYOBJECT.
     */
    public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
        setAttribute(AccessControlEntryObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    }

    public void setGrantee(DirectoryObjectClientBean grantee) throws Exception {
        setAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, AttributeValue.newAttributeValueObject(grantee));
    }

    /**
     * For the pseudo grantees AccessControlEntryObjectClientBean.GRANTEE_OWNER and
     * GRANTEE_EVERYBODY.
     */
    public void setGranteeId(long granteeId) throws Exception {
        // The raw id is boxed with new Long and wrapped as a directory-object value directly,
        // since 0 or 999 names no directory bean that could be passed to setGrantee.
        setAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(new Long(granteeId)));
    }

    public void setRights(long rights) throws Exception {
        // Bit mask as a long, e.g. 0 to revoke the rights of everybody for the grantee.
        setAttribute(AccessControlEntryObjectClientBean.RIGHTS_ATTRIBUTE, AttributeValue.newAttributeValueObject(rights));
    }
}
