/*
 * Definition for FolderDocumentObject, built on FolderObjectClientBeanDefinition. The one-argument
 * constructor supplies FolderDocumentObjectClientBean.CLASS_NAME, and the two-argument constructor
 * passes a given class name straight through.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class FolderDocumentObject.
 */
public class FolderDocumentObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

    public FolderDocumentObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, FolderDocumentObjectClientBean.CLASS_NAME);
    }

    public FolderDocumentObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
