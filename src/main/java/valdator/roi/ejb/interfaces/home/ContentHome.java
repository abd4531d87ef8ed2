/*
 * Lets a client obtain a ContentRemote through the no-argument create, which can fail with
 * CreateException or RemoteException.
 */
package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.ContentRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface for Content enterprise bean.
 */
public interface ContentHome extends EJBHome {

    public ContentRemote create() throws CreateException, RemoteException;
}
