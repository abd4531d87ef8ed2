/*
 * Builds changes to a per-user access counter. The setters store the count and the last access
 * date under the key constants of AccessCounterUserObjectClientBean, matching that bean's getters.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition for creating or changing objects of class AccessCounterUserObject.
 */
public class AccessCounterUserObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

    public AccessCounterUserObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AccessCounterUserObjectClientBean.CLASS_NAME);
    }

    public AccessCounterUserObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        // Lets these setters be reused for a class name other than ACCESSCOUNTERUSEROBJECT.
        super(sessionController, className);
    }

    public void setAccessCounter(long value) throws Exception {
        setAttribute(AccessCounterUserObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setLastAccessDate(Date value) throws Exception {
        setAttribute(AccessCounterUserObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
