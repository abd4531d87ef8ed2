/*
 * Remote interface for forum links, adding nothing to the inherited link object contract.
 */
package valdator.desk4web.forum.ejb.interfaces.remote;

public interface D4wForumLinkRemote extends valdator.roi.ejb.interfaces.remote.LinkObjectRemote {
}
