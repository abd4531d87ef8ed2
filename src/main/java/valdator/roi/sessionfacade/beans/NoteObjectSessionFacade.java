/*
 * Configures a session facade for note objects and, when a parent object is set, makes each
 * created or updated note take over the parent's ACL, scope ACLs and main object. The constructor
 * plugs note-specific object, file, media and link definitions, plus the shared relation
 * definitions and class names, into the inherited machinery. As a result, create and update only
 * add the parent handling around super.create and super.update, each inside its own begin and
 * complete transaction pair. Call setParentObject before create or update; the parent stays in the
 * field for every later call on the same facade.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteFileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteLinkObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteMediaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class NoteObjectSessionFacade extends AllocationFileObjectSessionFacade {

    /**
     * Optional parent; while it is null, create and update leave ACL, scope ACLs and main object
     * as the caller set them, and no note is attached to a parent.
     */
    private GlobalObjectClientBean parentObject = null;
    
    public NoteObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new NoteObjectClientBeanDefinition(sessionController));
        setFileRelationDefinition(new FileRelationObjectClientBeanDefinition(sessionController));
        setMediaRelationDefinition(new MediaRelationObjectClientBeanDefinition(sessionController));
        setLinkRelationDefinition(new LinkRelationObjectClientBeanDefinition(sessionController));        

        // The file, media and link definitions are note-specific, while the relation definitions
        // set above are the shared relation types.
        setFileDefinition(new NoteFileObjectClientBeanDefinition(sessionController));
        setMediaDefinition(new NoteMediaObjectClientBeanDefinition(sessionController));
        setLinkDefinition(new NoteLinkObjectClientBeanDefinition(sessionController));        
        
        setLinkRelationClassName(LinkRelationObjectClientBean.CLASS_NAME);
        setFileRelationClassName(FileRelationObjectClientBean.CLASS_NAME);
        setMediaRelationClassName(MediaRelationObjectClientBean.CLASS_NAME);
    }

    public GlobalObjectClientBean create() throws Exception {
        NoteObjectClientBean nocb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // The parent's values are copied before super.create, so the inherited create stores
            // the note with them already in place.
            if (parentObject != null) {
                setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
                setScopeACLs(parentObject.getScopeAcls());
                setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
            }
            nocb = (NoteObjectClientBean) super.create();
            if (parentObject != null) {
                // Attaching the note to its parent happens before completeTransaction, so it is
                // part of the same transaction as the creation.
                parentObject.setNote(nocb);
            }
            // rth is replaced by what completeTransaction returns, and that value is what the
            // finally block hands to abortTransaction; if an exception skips this line,
            // abortTransaction gets the handler begun above.
            rth = completeTransaction(rth);
        } catch (Exception e) {
            // If super.create failed, nocb is still null here, so null is returned unless
            // handleException throws.
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return nocb;
    }

    public GlobalObjectClientBean update() throws Exception {
        NoteObjectClientBean nocb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // Update copies the parent's values the same way as create, but it does not call
            // setNote, so the parent's note link is not changed.
            if (parentObject != null) {
                setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
                setScopeACLs(parentObject.getScopeAcls());
                setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
            }
            nocb = (NoteObjectClientBean) super.update();
            rth = completeTransaction(rth);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return nocb;
    }

    /**
     * Call this before create or update; passing null switches off the parent handling for later
     * calls.
     */
    public void setParentObject(GlobalObjectClientBean parentObject) {
        this.parentObject = parentObject;
    }

}
