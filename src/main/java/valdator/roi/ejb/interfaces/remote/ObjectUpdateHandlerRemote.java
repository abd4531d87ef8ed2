/*
 * Declares three remote calls on a counter kept for each object id: two reads and an increment.
 */
package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is the remote interface for ObjectUpdateHandler enterprise bean.
 */
public interface ObjectUpdateHandlerRemote extends EJBObject {

    public long getUpdateCounter(java.lang.Long objId) throws RemoteException, java.lang.Exception;

    /**
     * A read separate from getUpdateCounter; both take a Long id and return a primitive long.
     */
    public long getUpdateCounterInit(java.lang.Long objId) throws RemoteException, java.lang.Exception;

    public void incrementUpdateCounter(java.lang.Long objId) throws RemoteException, java.lang.Exception;
}
