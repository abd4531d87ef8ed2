/*
 * Keeps the session controller and the content interface of one stored object's content, both set
 * once in the constructor.
 */
package valdator.roi.ejb.common;

/**
 * Random access to the content of a stored object.
 */
public class DbRandomAccessFile {

    private SessionController sessionController = null;
    private ContentInterface contentInterface = null;

    public DbRandomAccessFile(SessionController sessionController, ContentInterface contentInterface) {
        this.sessionController = sessionController;
        this.contentInterface = contentInterface;
    }
}
