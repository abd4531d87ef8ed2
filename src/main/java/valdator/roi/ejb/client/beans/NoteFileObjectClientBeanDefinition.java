/*
 * Definition for NoteFileObject, built on FileObjectClientBeanDefinition, so it inherits the
 * content stream. It defaults to NoteFileObjectClientBean.CLASS_NAME or forwards a given class
 * name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class NoteFileObject.
 */
public class NoteFileObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public NoteFileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, NoteFileObjectClientBean.CLASS_NAME);
    }

    public NoteFileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
