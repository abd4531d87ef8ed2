/*
 * EJB home for the answer relation bean; create returns a new remote reference or throws
 * CreateException or RemoteException.
 */
package valdator.desk4web.forum.ejb.interfaces.home;

import valdator.desk4web.forum.ejb.interfaces.remote.D4wAnswerRelationRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface D4wAnswerRelationHome extends javax.ejb.EJBHome {

    D4wAnswerRelationRemote create() throws CreateException, RemoteException;
}
