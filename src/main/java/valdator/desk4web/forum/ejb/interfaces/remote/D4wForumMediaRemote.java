/*
 * Remote interface for forum media, adding nothing to the inherited object file contract.
 */
package valdator.desk4web.forum.ejb.interfaces.remote;

public interface D4wForumMediaRemote extends valdator.roi.ejb.interfaces.remote.ObjectFileObjectRemote {
}
