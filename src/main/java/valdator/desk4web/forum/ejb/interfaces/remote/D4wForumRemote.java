/*
 * Remote interface for forum entries, adding nothing to the inherited file object contract.
 */
package valdator.desk4web.forum.ejb.interfaces.remote;

public interface D4wForumRemote extends valdator.roi.ejb.interfaces.remote.FileObjectRemote {
}
