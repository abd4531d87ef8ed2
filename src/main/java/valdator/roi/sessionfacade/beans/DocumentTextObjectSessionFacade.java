package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates the document text (extracted plain text) of objects.
 */
public class DocumentTextObjectSessionFacade extends FileObjectSessionFacade {

    private GlobalObjectClientBean parentObject = null;

    public DocumentTextObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new DocumentTextObjectClientBeanDefinition(sessionController));
    }

    /** The object whose text this is; create() links the text to it. */
    public void setParentObject(GlobalObjectClientBean parentObject) {
        this.parentObject = parentObject;
    }
}
