/*
 * Builds mail document objects through the file facade base, swapping in a mail-document bean
 * definition right after the base constructor runs. An ACL handed in beforehand is written as the
 * ACL attribute just before the base create runs, so setAccessControlList must be called before
 * create to take effect.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates the body and attachment documents of mails.
 */
public class MailDocumentObjectSessionFacade extends FileObjectSessionFacade {

    /**
     * Stays null unless set; while null, create leaves the ACL attribute untouched.
     */
    private AccessControlListObjectClientBean accessControlList = null;

    public MailDocumentObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new MailDocumentObjectClientBeanDefinition(sessionController));
    }

    /** The ACL of the new document. */
    public void setAccessControlList(AccessControlListObjectClientBean accessControlList) {
        this.accessControlList = accessControlList;
    }

    public GlobalObjectClientBean create() throws Exception {
        if (accessControlList != null) {
            setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, accessControlList);
        }
        return super.create();
    }
}
