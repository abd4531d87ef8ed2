package valdator.roi.ejb.interfaces.remote;

/**
 * This is the remote interface for DocumentTextObject enterprise bean.
 */
public interface DocumentTextObjectRemote extends FileObjectRemote {
}
