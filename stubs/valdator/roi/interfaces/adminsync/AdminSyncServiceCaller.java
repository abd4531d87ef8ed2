package valdator.roi.interfaces.adminsync;

import java.util.Hashtable;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Passes changes of directory objects (e.g. group memberships) to the admin synchronisation.
 */
public class AdminSyncServiceCaller {

    /**
     * Reports the change of an object; eventName names the hook it happened in (e.g.
     * "executeAfterItemAdded"). The three objects after it are not set by the current callers.
     */
    public void syncObject(SessionController sessionController, GlobalObjectClientBean object, Object leftObject, Object rightObject,
            Object definition, boolean delete, Hashtable systemOptions, String eventName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
