package valdator.roi.ejb.interfaces.remote;

/**
 * This is the remote interface for DocumentTextRelationObject enterprise bean.
 */
public interface DocumentTextRelationObjectRemote extends AllocationRelationObjectRemote{}
