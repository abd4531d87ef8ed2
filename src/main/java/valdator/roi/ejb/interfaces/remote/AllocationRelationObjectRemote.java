package valdator.roi.ejb.interfaces.remote;

/**
 * This is the remote interface for AllocationRelationObject enterprise bean.
 */
public interface AllocationRelationObjectRemote extends RelationObjectRemote {
}
