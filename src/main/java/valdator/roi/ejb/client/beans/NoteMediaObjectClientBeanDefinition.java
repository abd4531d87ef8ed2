/*
 * Definition for NoteMediaObject, built on FileObjectClientBeanDefinition, so it inherits the
 * transient content stream. It uses NoteMediaObjectClientBean.CLASS_NAME by default or forwards a
 * given class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating or changing objects of class NoteMediaObject.
 */
public class NoteMediaObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    public NoteMediaObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, NoteMediaObjectClientBean.CLASS_NAME);
    }

    public NoteMediaObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }
}
