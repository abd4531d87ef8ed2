/*
 * Folder client bean whose definition factory returns D4wAddressFolderClientBeanDefinition. That
 * definition already carries this class name, so the name for creation is set in one place.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Plain folder below an address.
 */
public class D4wAddressFolderClientBean extends FolderObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSFOLDER";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressFolderClientBeanDefinition(sessionController);
    }
}
