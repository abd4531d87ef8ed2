package valdator.roi.interfaces.adminsync;

import java.util.Hashtable;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Stand-in for the caller of the admin synchronisation service, an outside service that passes
 * changes of directory objects (e.g. group memberships) on to other directory servers. That
 * service is not part of this program: the stand-in only logs each change it is handed.
 */
public class AdminSyncServiceCaller {

    /**
     * Reports the change of an object; eventName names the hook it happened in (e.g.
     * "executeAfterItemAdded"). The three objects after it are not set by the current callers.
     */
    public void syncObject(SessionController sessionController, GlobalObjectClientBean object, Object leftObject, Object rightObject,
            Object definition, boolean delete, Hashtable systemOptions, String eventName) throws Exception {
        System.out.println("AdminSync: " + eventName + " " + object.getId() + (delete ? " (delete)" : ""));
    }
}
