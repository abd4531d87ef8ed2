/*
 * Definition for attribute relations that only passes the session and the class name up to the
 * allocation relation definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class AttributeRelationObject.
 */
public class AttributeRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public AttributeRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AttributeRelationObjectClientBean.CLASS_NAME);
    }

    /**
     * Lets this definition serve a class name other than the attribute relation one.
     */
    public AttributeRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
