/*
 * EJB home for forum media beans; create returns a new remote reference or throws CreateException
 * or RemoteException.
 */
package valdator.desk4web.forum.ejb.interfaces.home;

import valdator.desk4web.forum.ejb.interfaces.remote.D4wForumMediaRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface D4wForumMediaHome extends javax.ejb.EJBHome {

    D4wForumMediaRemote create() throws CreateException, RemoteException;
}
