/*
 * Client view of a relation that may link any two objects; all its behaviour comes from the
 * allocation relation bean.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation between any two objects.
 */
public class AnyObjectRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ANYOBJECTRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // The allocation relation definition is built with this class's CLASS_NAME, so no separate
        // definition class is needed.
        return new AllocationRelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
