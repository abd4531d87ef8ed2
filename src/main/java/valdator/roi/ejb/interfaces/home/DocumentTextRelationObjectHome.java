package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.DocumentTextRelationObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the home interface for DocumentTextRelationObject enterprise bean.
 */
public interface DocumentTextRelationObjectHome extends EJBHome {

    /**
     * The container throws CreateException if it cannot create the bean, and RemoteException if
     * the remote call fails.
     */
    public DocumentTextRelationObjectRemote create()
        throws CreateException, RemoteException;
}
