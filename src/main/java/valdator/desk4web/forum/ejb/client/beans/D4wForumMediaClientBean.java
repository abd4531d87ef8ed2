/*
 * Client bean for media attached to forum entries, under class D4WFORUMMEDIA. It adds no
 * attributes of its own, and getNewDefinition builds a generic file-object definition for its
 * class name.
 */
package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Media file attached to a forum entry.
 */
public class D4wForumMediaClientBean extends FileObjectClientBean implements Serializable {

    /**
     * Class name passed to the generic definition in getNewDefinition.
     */
    public static String CLASS_NAME = "D4WFORUMMEDIA";

    /**
     * Builds a new definition on each call, bound to the given session controller.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FileObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }
}
