/*
 * Client bean for LINKRELATIONOBJECT, an allocation relation. getNewDefinition returns the
 * dedicated LinkRelationObjectClientBeanDefinition, which supplies this CLASS_NAME itself.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a note to a link.
 */
public class LinkRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "LINKRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new LinkRelationObjectClientBeanDefinition(sessionController);
    }
}
