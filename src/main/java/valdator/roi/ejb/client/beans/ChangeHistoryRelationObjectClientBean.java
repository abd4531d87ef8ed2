package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from an object to one of its history copies.
 */
public class ChangeHistoryRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "CHANGEHISTORYRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // The definition's one-argument constructor supplies CHANGEHISTORYRELATIONOBJECT itself.
        return new ChangeHistoryRelationObjectClientBeanDefinition(sessionController);
    }

    /**
     * A copy takes no history: the history copies stay with the object they were made of, as
     * notes and document texts do.
     */
    public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
    }
}
