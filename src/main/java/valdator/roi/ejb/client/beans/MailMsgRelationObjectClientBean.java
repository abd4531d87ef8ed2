/*
 * Client bean for MAILMSGRELATIONOBJECT. getNewDefinition returns a generic
 * AllocationRelationObjectClientBeanDefinition with this class name, the same pattern as the mail
 * body relation.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a mail to its .msg original.
 */
public class MailMsgRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "MAILMSGRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AllocationRelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
