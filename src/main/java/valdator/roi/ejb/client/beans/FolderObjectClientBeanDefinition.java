/*
 * Definition for FolderObject. The one-argument constructor supplies
 * FolderObjectClientBean.CLASS_NAME; folder subclasses such as the MetaDb bundle and group use the
 * two-argument constructor with their own class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class FolderObject.
 */
public class FolderObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    public FolderObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, FolderObjectClientBean.CLASS_NAME);
    }

    public FolderObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
