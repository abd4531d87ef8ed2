/*
 * Client bean for MAILBODYRELATIONOBJECT. Unlike the attachment relation, it has no dedicated
 * definition type: getNewDefinition builds a generic AllocationRelationObjectClientBeanDefinition
 * with this class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a mail to a body part.
 */
public class MailBodyRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "MAILBODYRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AllocationRelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
