package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates folder documents.
 */
public class FolderDocumentObjectSessionFacade extends FolderObjectSessionFacade {

    public FolderDocumentObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FolderDocumentObjectClientBeanDefinition(sessionController));
    }
}
