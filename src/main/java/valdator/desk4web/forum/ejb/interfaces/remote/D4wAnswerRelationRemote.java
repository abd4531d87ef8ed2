/*
 * Remote interface for answer relations, adding nothing to the inherited allocation relation
 * contract.
 */
package valdator.desk4web.forum.ejb.interfaces.remote;

public interface D4wAnswerRelationRemote extends valdator.roi.ejb.interfaces.remote.AllocationRelationObjectRemote {
}
