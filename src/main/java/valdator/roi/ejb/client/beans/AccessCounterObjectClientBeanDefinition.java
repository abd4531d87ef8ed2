/*
 * Builds changes to an access counter. Its setters write the count and the last access date under
 * the key constants of AccessCounterObjectClientBean, which keeps the names in step with that
 * bean's getters.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition for creating or changing objects of class AccessCounterObject.
 */
public class AccessCounterObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

    public AccessCounterObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AccessCounterObjectClientBean.CLASS_NAME);
    }

    /**
     * Allows these setters to be reused for a class name other than ACCESSCOUNTEROBJECT.
     */
    public AccessCounterObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    public void setAccessCounter(long value) throws Exception {
        setAttribute(AccessCounterObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setLastAccessDate(Date value) throws Exception {
        // The Date goes through the same newAttributeValueObject factory as the long counter and
        // is read back by getLastAccessDate via getDate.
        setAttribute(AccessCounterObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
