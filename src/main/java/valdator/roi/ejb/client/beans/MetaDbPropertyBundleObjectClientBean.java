/*
 * Client bean for METADBPROPERTYBUNDLEOBJECT. As a FolderObjectClientBean subclass it inherits all
 * item queries, and its new definitions are FolderObjectClientBeanDefinitions with this class
 * name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * MetaDb bundle: a folder below /valdator/ngos/MetaDb.
 */
public class MetaDbPropertyBundleObjectClientBean extends FolderObjectClientBean implements Serializable {

    public static String CLASS_NAME = "METADBPROPERTYBUNDLEOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FolderObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
