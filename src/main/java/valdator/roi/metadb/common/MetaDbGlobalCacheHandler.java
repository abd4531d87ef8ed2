/*
 * Keeps one process-wide map from trimmed property key to MetaDb bean, shared through getInstance
 * by every MetaDbUtils and accessor, and every method that touches the map or the counter
 * synchronizes on that single instance. Each invalidation removes entries and raises changeCount,
 * which accessors compare with the count they saw last in order to tell clients to reload.
 * checkForChanges compares a fingerprint of the MetaDb rows with the one from the previous look
 * and clears the whole map when they differ.
 */
package valdator.roi.metadb.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;

/**
 * The JVM-wide cache of MetaDb objects by property key. Every invalidation counts as a change,
 * which the MetaDb clients ask for through the accessor (getChangeCount); changes of MetaDb
 * objects that no callback reports (e.g. an entry's value) are found by checkForChanges.
 */
public class MetaDbGlobalCacheHandler {

    /** Milliseconds between two looks at the MetaDb objects in the database. */
    private static final long CHECK_INTERVAL = 2000;

    private static MetaDbGlobalCacheHandler instance = null;

    private Hashtable cache = new Hashtable();

    private long changeCount = 0;

    private long lastCheckTime = 0;

    /** Number and summed UPDATEDATE of the MetaDb objects at the last look. */
    private String lastState = null;

    /**
     * Creates the instance on first use; the method is synchronized so that two first callers
     * cannot create two instances.
     */
    public static synchronized MetaDbGlobalCacheHandler getInstance() {
        if (instance == null)
            instance = new MetaDbGlobalCacheHandler();
        return instance;
    }

    /** The cached object of that key, or null. */
    public synchronized MetaDbPropertyBean get(String propertyKey) {
        return (MetaDbPropertyBean) cache.get(propertyKey);
    }

    public synchronized void put(String propertyKey, MetaDbPropertyBean bean) {
        cache.put(propertyKey, bean);
    }

    /** Removes the cached objects with that object id. */
    public synchronized void invalidate(String objectId) {
        // Keys are collected first and removed afterwards, so the map is not changed while its key
        // enumeration is running.
        Vector keysToRemove = new Vector();
        for (Enumeration keys = cache.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            MetaDbPropertyBean bean = (MetaDbPropertyBean) cache.get(key);
            if (bean.getId() != null && bean.getId().toString().equals(objectId))
                keysToRemove.add(key);
        }
        for (int i = 0; i < keysToRemove.size(); i++)
            cache.remove(keysToRemove.get(i));
        // Raised even when no key matched the id, so clients reload anyway.
        changeCount++;
    }

    public synchronized void invalidateCompleteCache() {
        cache.clear();
        changeCount++;
    }

    /** Grows with every change; a client that saw another count has to read again. */
    public synchronized long getChangeCount() {
        return changeCount;
    }

    /**
     * Looks (at most every CHECK_INTERVAL ms) whether MetaDb objects were created, changed or
     * removed in the database; if so, the whole cache is invalidated.
     */
    public void checkForChanges(SessionController sessionController) throws Exception {
        synchronized (this) {
            // Claims the time slot before querying, so callers within 2000 ms of the last look
            // return at once without a query, even while that look is still running or after it
            // has failed.
            if (System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL)
                return;
            lastCheckTime = System.currentTimeMillis();
        }
        // The query runs outside the lock, so cache reads are not held up by the database.
        String state = null;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement("select count(*), sum(UPDATEDATE) from GLOBALOBJECT where CLASSID in (?, ?, ?)");
            try {
                ps.setLong(1, sessionController.getClassObject(MetaDbPropertyBundleObjectClientBean.CLASS_NAME).getId().longValue());
                ps.setLong(2, sessionController.getClassObject(MetaDbPropertyGroupObjectClientBean.CLASS_NAME).getId().longValue());
                ps.setLong(3, sessionController.getClassObject(MetaDbPropertyEntryObjectClientBean.CLASS_NAME).getId().longValue());
                ResultSet rs = ps.executeQuery();
                // The fingerprint is the count and the sum joined by a slash: a created or removed
                // object changes the count, and a changed UPDATEDATE changes the sum. With no
                // matching rows the sum is SQL NULL and the state reads "0/null".
                if (rs.next())
                    state = rs.getLong(1) + "/" + rs.getString(2);
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        synchronized (this) {
            // The first look only records the state; a null state after a non-null one also clears
            // the cache.
            if (lastState != null && !lastState.equals(state))
                invalidateCompleteCache();
            lastState = state;
        }
    }
}
