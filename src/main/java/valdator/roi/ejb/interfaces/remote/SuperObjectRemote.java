package valdator.roi.ejb.interfaces.remote;

import javax.ejb.EJBObject;

/**
 * Base of the remote interfaces of the repository class beans.
 */
public interface SuperObjectRemote extends EJBObject {
}
