/*
 * Wraps the generic create and update so that the object's content is written right after them,
 * inside the same handler bracket. The stream is kept in a field, so it must be set before the
 * call, and writeContent uses it again for every later create or update on this facade.
 */
package valdator.roi.sessionfacade.beans;

import java.io.InputStream;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates files and their content.
 */
public class FileObjectSessionFacade extends GlobalObjectSessionFacade {

    /**
     * Null means create and update leave the content alone.
     */
    private InputStream contentStream = null;

    public FileObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FileObjectClientBeanDefinition(sessionController));
    }

    /** The content written to the object by create() and update(). */
    public void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }

    /** Creates the file and writes the content stream, if one is set, in the same transaction. */
    public GlobalObjectClientBean create() throws Exception {
        GlobalObjectClientBean bean = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // When withTransaction is set, super.create opens a second handler of its own inside
            // this one, since both levels call getRoiTransactionHandler.
            bean = super.create();
            writeContent(bean);
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        return bean;
    }

    /** Updates the file and writes the content stream, if one is set, in the same transaction. */
    public GlobalObjectClientBean update() throws Exception {
        GlobalObjectClientBean bean = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            bean = super.update();
            writeContent(bean);
            rth = completeTransaction(rth);
        } finally {
            rth = abortTransaction(rth);
        }
        return bean;
    }

    private void writeContent(GlobalObjectClientBean bean) throws Exception {
        // Content is written only to FileObjectClientBean results; a bean of another type gets no
        // content even when a stream is set.
        if (contentStream != null && bean instanceof FileObjectClientBean) {
            ((FileObjectClientBean) bean).setContent(contentStream);
        }
    }
}
