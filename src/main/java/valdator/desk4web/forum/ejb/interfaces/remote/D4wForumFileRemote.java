/*
 * Remote interface for forum files, adding nothing to the inherited object file contract.
 */
package valdator.desk4web.forum.ejb.interfaces.remote;

public interface D4wForumFileRemote extends valdator.roi.ejb.interfaces.remote.ObjectFileObjectRemote {
}
