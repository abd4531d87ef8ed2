/*
 * Definition for DirectoryUserObject. The one-argument constructor supplies
 * DirectoryUserObjectClientBean.CLASS_NAME, while the two-argument constructor passes a caller's
 * class name unchanged to GlobalObjectClientBeanDefinition for subclass definitions.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class DirectoryUserObject.
 */
public class DirectoryUserObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    public DirectoryUserObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, DirectoryUserObjectClientBean.CLASS_NAME);
    }

    public DirectoryUserObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
