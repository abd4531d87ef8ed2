/*
 * Note client bean of class D4WADDRESSNOTE. It inherits all note behaviour and only supplies a
 * note definition with this class name, built afresh on each call.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Note attached to an address container.
 */
public class D4wAddressNoteClientBean extends NoteObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSNOTE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new NoteObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
