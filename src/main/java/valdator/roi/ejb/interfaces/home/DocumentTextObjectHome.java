package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.DocumentTextObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface for DocumentTextObject enterprise bean.
 */
public interface DocumentTextObjectHome extends EJBHome {
	/**
	 * The container throws CreateException if it cannot create the bean, and RemoteException if
	 * the call fails.
	 */
	public DocumentTextObjectRemote create()  throws CreateException, RemoteException;
}
