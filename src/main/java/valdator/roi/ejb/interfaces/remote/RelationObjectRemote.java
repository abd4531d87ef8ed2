package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * This is the remote interface for RelationObject enterprise bean.
 */
public interface RelationObjectRemote extends SuperObjectRemote {

    /**
     * Copies the right object of the relation and links the copy to newLeftObject.
     */
    public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws java.rmi.RemoteException, java.lang.Exception;
}
