/*
 * Definition for FirstAssociatedRelationObject, built on RelationObjectClientBeanDefinition. The
 * one-argument constructor uses FirstAssociatedRelationObjectClientBean.CLASS_NAME, and the
 * two-argument constructor forwards an explicit class name so derived definitions can reuse it.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class FirstAssociatedRelationObject.
 */
public class FirstAssociatedRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

    public FirstAssociatedRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, FirstAssociatedRelationObjectClientBean.CLASS_NAME);
    }

    public FirstAssociatedRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
