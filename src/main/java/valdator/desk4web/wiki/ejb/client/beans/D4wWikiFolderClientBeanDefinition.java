/*
 * Binds the folder creation definition to the wiki folder class, so folders created through it get
 * the class D4WWIKIFOLDER.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Creation definition for wiki folders (D4WWIKIFOLDER).
 */
public class D4wWikiFolderClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

    public D4wWikiFolderClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wWikiFolderClientBean.CLASS_NAME);
    }
}
