/*
 * Definition for FileObject and, through the two-argument constructor, for its subclasses. Besides
 * the inherited attribute data, it carries an optional content stream that is set with
 * setContentStream and read with getContentStream. The field is transient, so serializing the
 * definition drops it, and it reads back as null.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Definition for creating or changing objects of class FileObject.
 */
public class FileObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    public FileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, FileObjectClientBean.CLASS_NAME);
    }

    public FileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    /**
     * Content to write with the object; not sent with the attributes.
     */
    private transient InputStream contentStream = null;

    public InputStream getContentStream() {
        return contentStream;
    }

    /**
     * Only the reference is stored; the stream is neither read nor closed here.
     */
    public void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }
}
