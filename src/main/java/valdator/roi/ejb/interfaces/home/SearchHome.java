/*
 * Lets a client obtain a SearchRemote through the no-argument create, which can fail with
 * CreateException or RemoteException.
 */
package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.SearchRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface for Search enterprise bean.
 */
public interface SearchHome extends EJBHome {

    public SearchRemote create() throws CreateException, RemoteException;
}
