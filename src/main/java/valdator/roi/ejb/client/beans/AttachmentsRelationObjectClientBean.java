/*
 * Client view of the relation from an object to an attachment; it adds only its class name and its
 * own definition type.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from an object to its attachment.
 */
public class AttachmentsRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ATTACHMENTSRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // The definition's one-argument constructor supplies ATTACHMENTSRELATIONOBJECT itself.
        return new AttachmentsRelationObjectClientBeanDefinition(sessionController);
    }
}
