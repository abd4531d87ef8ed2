package valdator.roi.ejb.interfaces.remote;

/**
 * This is the remote interface for LinkObject enterprise bean.
 */
public interface LinkObjectRemote extends GlobalObjectRemote {
}
