package valdator.roi.ejb.interfaces.remote;

import javax.ejb.EJBObject;

/**
 * Remote interface of the entity behind a client bean; passed to the server on delete.
 */
public interface SuperObjectEntityRemote extends EJBObject {
}
