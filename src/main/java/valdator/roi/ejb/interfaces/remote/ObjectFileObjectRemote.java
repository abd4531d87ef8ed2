package valdator.roi.ejb.interfaces.remote;

/**
 * This is the remote interface for ObjectFileObject enterprise bean.
 */
public interface ObjectFileObjectRemote extends GlobalObjectRemote {
}
