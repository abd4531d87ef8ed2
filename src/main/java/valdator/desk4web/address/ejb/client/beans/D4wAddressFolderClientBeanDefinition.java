/*
 * Folder definition fixed to D4wAddressFolderClientBean.CLASS_NAME; callers pass only the session
 * controller, and the class name is read when the constructor runs.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for plain folders below an address (D4WADDRESSFOLDER).
 */
public class D4wAddressFolderClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

    public D4wAddressFolderClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressFolderClientBean.CLASS_NAME);
    }
}
