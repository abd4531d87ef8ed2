/*
 * EJB home for forum file beans; create returns a new remote reference or throws CreateException
 * or RemoteException.
 */
package valdator.desk4web.forum.ejb.interfaces.home;

import valdator.desk4web.forum.ejb.interfaces.remote.D4wForumFileRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface D4wForumFileHome extends javax.ejb.EJBHome {

    D4wForumFileRemote create() throws CreateException, RemoteException;
}
