package valdator.roi.sessionfacade.beans;

import java.io.InputStream;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates files and their content.
 */
public class FileObjectSessionFacade extends GlobalObjectSessionFacade {

    private InputStream contentStream = null;

    public FileObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FileObjectClientBeanDefinition(sessionController));
    }

    /** The content written to the object by create() and update(). */
    public void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }
}
