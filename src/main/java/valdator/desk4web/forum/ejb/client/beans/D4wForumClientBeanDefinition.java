/*
 * Creation definition that binds the forum entry class name from D4wForumClientBean.CLASS_NAME to
 * the file-object base definition.
 */
package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for forum entries (D4WFORUM).
 */
public class D4wForumClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

    /**
     * The session controller is passed through, and the class name is fixed.
     */
    public D4wForumClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wForumClientBean.CLASS_NAME);
    }
}
