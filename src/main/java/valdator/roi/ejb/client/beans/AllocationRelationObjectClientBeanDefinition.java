/*
 * Adds no attributes of its own. Both constructors pass the session and a class name up to the
 * relation definition; the first uses the allocation relation class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class AllocationRelationObject.
 */
public class AllocationRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    public AllocationRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AllocationRelationObjectClientBean.CLASS_NAME);
    }

    /**
     * Used by beans such as AnyObjectRelationObjectClientBean, which have no definition class of
     * their own, to build definitions under their class names.
     */
    public AllocationRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
