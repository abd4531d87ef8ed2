/*
 * Lets a client obtain an EventAgentRemote through the no-argument create, which can fail with
 * CreateException or RemoteException.
 */
package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.EventAgentRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface for EventAgent enterprise bean.
 */
public interface EventAgentHome extends EJBHome {

    public EventAgentRemote create() throws CreateException, RemoteException;
}
