/*
 * Definition for attachment relations with no attributes of its own. Its constructors only fix the
 * class name passed up to the allocation relation definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class AttachmentsRelationObject.
 */
public class AttachmentsRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public AttachmentsRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AttachmentsRelationObjectClientBean.CLASS_NAME);
    }

    /**
     * Lets the same definition type serve a different class name.
     */
    public AttachmentsRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
