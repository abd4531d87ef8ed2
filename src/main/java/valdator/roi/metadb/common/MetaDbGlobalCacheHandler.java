package valdator.roi.metadb.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import valdator.roi.metadb.beans.MetaDbPropertyBean;

/**
 * The JVM-wide cache of MetaDb objects by property key.
 */
public class MetaDbGlobalCacheHandler {

    private static MetaDbGlobalCacheHandler instance = null;

    private Hashtable cache = new Hashtable();

    public static synchronized MetaDbGlobalCacheHandler getInstance() {
        if (instance == null)
            instance = new MetaDbGlobalCacheHandler();
        return instance;
    }

    /** Removes the cached objects with that object id. */
    public synchronized void invalidate(String objectId) {
        Vector keysToRemove = new Vector();
        for (Enumeration keys = cache.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            MetaDbPropertyBean bean = (MetaDbPropertyBean) cache.get(key);
            if (bean.getId() != null && bean.getId().toString().equals(objectId))
                keysToRemove.add(key);
        }
        for (int i = 0; i < keysToRemove.size(); i++)
            cache.remove(keysToRemove.get(i));
    }

    public synchronized void invalidateCompleteCache() {
        cache.clear();
    }
}
