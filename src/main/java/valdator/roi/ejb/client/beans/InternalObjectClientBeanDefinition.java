/*
 * Creation-time definition for internal objects, letting the creator and creation date be set
 * before the object exists.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

public class InternalObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {

    public InternalObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, InternalObjectClientBean.CLASS_NAME);
    }

    public InternalObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    /**
     * The attribute keys here are taken from RelationObjectClientBean's constants, not from
     * InternalObjectClientBean's.
     */
    public void setCreator(DirectoryUserObjectClientBean go) throws Exception {
        setAttribute(RelationObjectClientBean.CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(go));
    }

    public void setCreateDate(Date date) throws Exception {
        setAttribute(RelationObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }
}
