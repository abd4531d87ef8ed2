package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DocumentTextRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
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

    /** Creates the text with the parent's ACL and main object and links it to the parent. */
    public GlobalObjectClientBean create() throws Exception {
        GlobalObjectClientBean text = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            inheritFromParent();
            text = super.create();
            if (parentObject != null) {
                parentObject.addRelationship(text, new DocumentTextRelationObjectClientBeanDefinition(getSessionController()));
            }
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        return text;
    }

    /** Updates the text; it keeps the parent's ACL and main object. */
    public GlobalObjectClientBean update() throws Exception {
        inheritFromParent();
        return super.update();
    }

    private void inheritFromParent() throws Exception {
        if (parentObject != null) {
            setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
            setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE));
        }
    }
}
