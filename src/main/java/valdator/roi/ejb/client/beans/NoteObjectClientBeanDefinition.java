/*
 * Definition for NoteObject, built on FileObjectClientBeanDefinition, so it can carry a content
 * stream. The constructors supply NoteObjectClientBean.CLASS_NAME or pass an explicit class name
 * through.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class NoteObject.
 */
public class NoteObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public NoteObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, NoteObjectClientBean.CLASS_NAME);
    }

    public NoteObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
