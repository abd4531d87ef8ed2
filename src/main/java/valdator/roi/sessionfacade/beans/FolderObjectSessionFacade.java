package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates folders.
 */
public class FolderObjectSessionFacade extends GlobalObjectSessionFacade {

    public FolderObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController));
    }
}
