/*
 * Makes the document text follow its parent object. Before the file facade's create or update
 * runs, the parent's ACL and main object are copied into the attributes. Afterwards the text's
 * modification date is set to the parent's. create also adds a DocumentTextRelation from parent to
 * text, and all these steps share one transaction handler when withTransaction is set.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DocumentTextRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * Creates and updates the document text (extracted plain text) of objects.
 */
public class DocumentTextObjectSessionFacade extends FileObjectSessionFacade {

    /**
     * Null means a text without a parent: no ACL or main object is copied, no relation is made,
     * and the date is left as the create or update set it.
     */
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
            // Must come before super.create, because fillDefinition there copies the attributes; a
            // non-null parent ACL then replaces the destination folder's ACL in create.
            inheritFromParent();
            text = super.create();
            if (parentObject != null) {
                // The relationship needs the created text, so it can only be added after
                // super.create has returned it.
                parentObject.addRelationship(text, new DocumentTextRelationObjectClientBeanDefinition(getSessionController()));
            }
            setParentModifyDate(text);
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        return text;
    }

    /** Updates the text; it keeps the parent's ACL and main object. */
    public GlobalObjectClientBean update() throws Exception {
        GlobalObjectClientBean text = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            inheritFromParent();
            text = super.update();
            setParentModifyDate(text);
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        return text;
    }

    /**
     * The text takes the parent's (content) modification date as its own, the date
     * DocumentTextHelper compares to renew a text only when its object changed.
     */
    private void setParentModifyDate(GlobalObjectClientBean text) throws Exception {
        if (parentObject == null) {
            return;
        }
        Date date = parentObject instanceof ContentInterface ? ((ContentInterface) parentObject).getLastContentModifyDate() : parentObject.getLastModifyDate();
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) text.getNewDefinition(getSessionController());
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
        // The date change goes out as a second update on the stored text, with
        // SYSTEMOPTION_NOEVENT set to "true", separate from the create or update the caller asked
        // for.
        def.setSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT, "true");
        text.update(def);
    }

    /**
     * A null attribute on the parent removes the matching entry, so an ACL or main object set
     * earlier by the caller is dropped rather than kept.
     */
    private void inheritFromParent() throws Exception {
        if (parentObject != null) {
            setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
            setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE));
        }
    }
}
