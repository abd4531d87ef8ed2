/*
 * Definition for change history relations that only fixes the class name passed up to the
 * allocation relation definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class ChangeHistoryRelationObject.
 */
public class ChangeHistoryRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public ChangeHistoryRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, ChangeHistoryRelationObjectClientBean.CLASS_NAME);
    }

    /**
     * Allows the same definition type to be used for another class name.
     */
    public ChangeHistoryRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
