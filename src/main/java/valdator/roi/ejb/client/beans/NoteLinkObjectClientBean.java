/*
 * Client bean for NOTELINKOBJECT, derived from the file bean. Its new definitions come from
 * NoteLinkObjectClientBeanDefinition, which fills in this CLASS_NAME.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Link attached to a note.
 */
public class NoteLinkObjectClientBean extends FileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "NOTELINKOBJECT";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new NoteLinkObjectClientBeanDefinition(sessionController);
    }
}
