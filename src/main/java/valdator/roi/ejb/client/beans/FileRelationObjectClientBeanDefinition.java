/*
 * Definition for FileRelationObject, built on AllocationRelationObjectClientBeanDefinition. The
 * one-argument constructor fixes FileRelationObjectClientBean.CLASS_NAME, and the two-argument
 * constructor forwards any class name for subclasses.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class FileRelationObject.
 */
public class FileRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

    public FileRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, FileRelationObjectClientBean.CLASS_NAME);
    }

    public FileRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
