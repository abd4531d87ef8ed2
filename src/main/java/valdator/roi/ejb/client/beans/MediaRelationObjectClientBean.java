/*
 * Client bean for MEDIARELATIONOBJECT, an allocation relation. getNewDefinition returns the
 * dedicated MediaRelationObjectClientBeanDefinition, whose one-argument constructor fills in this
 * CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a note to a media file.
 */
public class MediaRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "MEDIARELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new MediaRelationObjectClientBeanDefinition(sessionController);
    }
}
