/*
 * EJB home for forum link beans; create returns a new remote reference or throws CreateException
 * or RemoteException.
 */
package valdator.desk4web.forum.ejb.interfaces.home;

import valdator.desk4web.forum.ejb.interfaces.remote.D4wForumLinkRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface D4wForumLinkHome extends javax.ejb.EJBHome {

    D4wForumLinkRemote create() throws CreateException, RemoteException;
}
