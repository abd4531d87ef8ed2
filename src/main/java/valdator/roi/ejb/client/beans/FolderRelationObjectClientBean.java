/*
 * Client bean for FOLDERRELATIONOBJECT. getNewDefinition returns a generic
 * RelationObjectClientBeanDefinition carrying this class name, with no dedicated definition type.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation from a folder to one of its items.
 */
public class FolderRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "FOLDERRELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new RelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
