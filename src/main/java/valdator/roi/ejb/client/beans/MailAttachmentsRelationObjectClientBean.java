/*
 * Client bean for MAILATTACHMENTSRELATIONOBJECT, an allocation relation. New definitions come from
 * the dedicated MailAttachmentsRelationObjectClientBeanDefinition, whose one-argument constructor
 * sets this CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a mail to an attachment.
 */
public class MailAttachmentsRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "MAILATTACHMENTSRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new MailAttachmentsRelationObjectClientBeanDefinition(sessionController);
    }
}
