/*
 * Client bean for NOTEFILEOBJECT, a file bean. getNewDefinition returns the dedicated
 * NoteFileObjectClientBeanDefinition, which supplies this CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * File attached to a note.
 */
public class NoteFileObjectClientBean extends FileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "NOTEFILEOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new NoteFileObjectClientBeanDefinition(sessionController);
    }
}
