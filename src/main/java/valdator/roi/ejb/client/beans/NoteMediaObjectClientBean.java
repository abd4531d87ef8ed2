/*
 * Client bean for NOTEMEDIAOBJECT, derived from the file bean. getNewDefinition returns
 * NoteMediaObjectClientBeanDefinition, whose one-argument constructor sets this CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Media file attached to a note.
 */
public class NoteMediaObjectClientBean extends FileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "NOTEMEDIAOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new NoteMediaObjectClientBeanDefinition(sessionController);
    }
}
