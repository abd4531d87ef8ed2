/*
 * Definition for MailAttachmentsRelationObject, built on
 * AllocationRelationObjectClientBeanDefinition. The one-argument constructor fixes
 * MailAttachmentsRelationObjectClientBean.CLASS_NAME, and the two-argument constructor passes an
 * explicit class name through for derived definitions.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class MailAttachmentsRelationObject.
 */
public class MailAttachmentsRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public MailAttachmentsRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, MailAttachmentsRelationObjectClientBean.CLASS_NAME);
    }

    public MailAttachmentsRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
