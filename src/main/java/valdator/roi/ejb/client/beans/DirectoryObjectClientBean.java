/*
 * Client bean for the DIRECTORYOBJECT class; getNewDefinition returns a generic
 * GlobalObjectClientBeanDefinition carrying that class name rather than a dedicated definition
 * type.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Base of directory users and groups.
 */
public class DirectoryObjectClientBean extends GlobalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "DIRECTORYOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
