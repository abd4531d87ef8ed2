/*
 * Definition for DirectoryGroupObject. The one-argument constructor fixes the class name to
 * DirectoryGroupObjectClientBean.CLASS_NAME, while the two-argument constructor hands any class
 * name on to GlobalObjectClientBeanDefinition so a subclass definition can reuse this type.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class DirectoryGroupObject.
 */
public class DirectoryGroupObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    public DirectoryGroupObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, DirectoryGroupObjectClientBean.CLASS_NAME);
    }

    public DirectoryGroupObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
