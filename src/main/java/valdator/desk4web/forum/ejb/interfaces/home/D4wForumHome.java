/*
 * EJB home for forum entry beans; create returns a new remote reference or throws CreateException
 * or RemoteException.
 */
package valdator.desk4web.forum.ejb.interfaces.home;

import valdator.desk4web.forum.ejb.interfaces.remote.D4wForumRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface D4wForumHome extends javax.ejb.EJBHome {

    D4wForumRemote create() throws CreateException, RemoteException;
}
