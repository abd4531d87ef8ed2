package valdator.roi.ejb.interfaces.remote;

/**
 * This is the remote interface for FileObject enterprise bean.
 */
public interface FileObjectRemote extends GlobalObjectRemote {
}
