/*
 * Client bean for FOLDERDELETERELATIONOBJECT, derived from the folder relation bean. Like its
 * parent, it builds new definitions as generic RelationObjectClientBeanDefinitions, but with its
 * own class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Folder relation of an item that was deleted from the folder.
 */
public class FolderDeleteRelationObjectClientBean extends FolderRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "FOLDERDELETERELATIONOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new RelationObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
