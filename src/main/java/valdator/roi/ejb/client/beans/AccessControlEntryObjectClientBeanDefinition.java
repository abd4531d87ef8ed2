package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class AccessControlEntryObject.
 */
public class AccessControlEntryObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

    public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AccessControlEntryObjectClientBean.CLASS_NAME);
    }

    public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
        setAttribute(AccessControlEntryObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    }
}
