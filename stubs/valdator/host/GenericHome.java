package valdator.host;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

/**
 * Stands in for the home the application server generated for a bean whose deployment names no
 * home interface; callers call create() reflectively.
 */
public interface GenericHome extends EJBHome {

    public EJBObject create() throws CreateException, RemoteException;
}
