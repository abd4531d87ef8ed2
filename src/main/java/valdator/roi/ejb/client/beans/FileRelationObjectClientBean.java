/*
 * Client bean for FILERELATIONOBJECT. getNewDefinition returns the dedicated
 * FileRelationObjectClientBeanDefinition, whose one-argument constructor supplies this CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a note to a file.
 */
public class FileRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "FILERELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FileRelationObjectClientBeanDefinition(sessionController);
    }
}
