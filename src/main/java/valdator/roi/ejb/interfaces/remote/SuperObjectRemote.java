package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Base of the remote interfaces of the repository class beans: the generic object operations.
 */
public interface SuperObjectRemote extends EJBObject {

    /**
     * Creates an object of the definition's class and returns it.
     */
    public SuperObjectClientBean create(SessionController sessionController, SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

    /**
     * The object with this id, or null if there is none.
     */
    public SuperObjectClientBean load(SessionController sessionController, Long id) throws RemoteException, Exception;

    /**
     * Writes the attributes of the definition to the object and returns the object as stored.
     */
    public SuperObjectClientBean update(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

    /**
     * Creates a new object from the definition (usually the attributes of bean) and returns it.
     */
    public SuperObjectClientBean copy(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws RemoteException, Exception;

    /**
     * Takes the definition as well as the bean, as update and copy do, and returns nothing, so the
     * client receives no bean for the deleted object.
     */
    public void delete(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws RemoteException, Exception;
}
