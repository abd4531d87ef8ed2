/*
 * Keeps a registry of named caches, each holding keys in access order, with one shared daemon
 * timer that checks every cache for expired entries. put trims the least recently used entries
 * once the size limit is passed. Each timer task calls removeExpired on its cache. Both paths
 * collect the dropped entries while holding the cache lock and run the callback only after
 * releasing it, so a callback can call back into the cache without deadlocking.
 */
package valdator.commons.cache;

import valdator.commons.utils.AccessOrderHashEntry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A named, JVM-wide cache. Entries expire when they have not been read (get) or written (put)
 * for the timeout; a timer looks for expired entries every check interval. When the cache holds
 * more than maxSize entries, the least recently used one is dropped. A CacheRemoveCallback is told
 * of entries dropped this way, but not of remove, removeAll or invalidateCache.
 */
public class GenericCache {

    /**
     * Guarded by the class lock in getInstance. Caches are never taken out of the registry, so
     * each cache and its timer task last for the life of the JVM.
     */
    private static final Hashtable instances = new Hashtable();
    /**
     * Created lazily and shared by every cache. As a daemon it does not keep the JVM alive, and
     * because it has a single thread, a slow callback delays the checks of all the other caches.
     */
    private static Timer timer = null;

    private final String name;
    /**
     * maxSize and timeout are fixed when the cache is first created.
     */
    private final int maxSize;
    private final long timeout;
    /** key to AccessOrderHashEntry, least recently used first */
    private final LinkedHashMap entries = new LinkedHashMap(16, 0.75f, true);
    private CacheRemoveCallback cacheRemoveCallback = null;

    /**
     * Private, so every cache is created through getInstance and entered in the registry.
     */
    private GenericCache(String name, int maxSize, long timeout) {
        this.name = name;
        this.maxSize = maxSize;
        this.timeout = timeout;
    }

    /**
     * Returns the cache of this name, creating it on the first call; later calls get the same
     * instance and their limits are ignored.
     *
     * @param name cache name
     * @param maxSize most entries kept
     * @param checkInterval milliseconds between two looks for expired entries
     * @param timeout milliseconds after the last get or put at which an entry expires
     */
    public static synchronized GenericCache getInstance(String name, int maxSize, long checkInterval, long timeout) {
        GenericCache cache = (GenericCache) instances.get(name);
        if (cache == null) {
            cache = new GenericCache(name, maxSize, timeout);
            instances.put(name, cache);
            if (timer == null) {
                timer = new Timer("GenericCache", true);
            }
            final GenericCache theCache = cache;
            // The period is raised to at least 100 ms, so a checkInterval of 0 becomes 100;
            // Timer.schedule throws for a period of 0 or less.
            long period = Math.max(checkInterval, 100);
            timer.schedule(new TimerTask() {
                public void run() {
                    // Catching Throwable matters because an exception escaping a TimerTask would
                    // end the shared timer thread and stop the checks for every cache.
                    try {
                        theCache.removeExpired();
                    } catch (Throwable t) {
                        t.printStackTrace(System.err);
                    }
                }
            }, period, period);
        }
        return cache;
    }

    /**
     * True if the key is in the cache; does not count as an access.
     */
    public synchronized boolean contains(Object key) {
        return entries.containsKey(key);
    }

    /**
     * The object stored for the key, or null. Counts as an access and so keeps the entry alive.
     */
    public synchronized Object get(Object key) {
        // In an access-ordered LinkedHashMap, get also moves the entry to the most recently used
        // end.
        AccessOrderHashEntry entry = (AccessOrderHashEntry) entries.get(key);
        if (entry == null) {
            return null;
        }
        entry.touch();
        return entry.getStoredObject();
    }

    /**
     * Stores the object under the key, replacing an earlier one.
     */
    public void put(Object key, Object object) {
        // Dropped entries are collected while the lock is held, and their callbacks run after it
        // is released.
        Vector dropped = new Vector();
        synchronized (this) {
            // The new entry goes to the most recent end, so the iterator below reaches the oldest
            // entries first. For example, with maxSize 2 holding A and B, putting C drops A. With
            // maxSize 0 or less, the new entry is dropped too.
            entries.put(key, new AccessOrderHashEntry(key, object));
            Iterator it = entries.values().iterator();
            while (entries.size() > maxSize && it.hasNext()) {
                dropped.addElement(it.next());
                it.remove();
            }
        }
        // The callback's return value is ignored here, because entries dropped for size are
        // already gone.
        for (int i = 0; i < dropped.size(); i++) {
            callRemoveCallback((AccessOrderHashEntry) dropped.elementAt(i), false, true);
        }
    }

    /**
     * Removes the key and returns its object, or null.
     */
    public synchronized Object remove(Object key) {
        // No callback runs when an entry is removed explicitly.
        AccessOrderHashEntry entry = (AccessOrderHashEntry) entries.remove(key);
        return entry == null ? null : entry.getStoredObject();
    }

    public synchronized void removeAll() {
        entries.clear();
    }

    /**
     * Drops all entries, so the next reads go to the source again.
     */
    public void invalidateCache() {
        removeAll();
    }

    /**
     * Not synchronized. callRemoveCallback reads the field once into a local, so its null check
     * and its call use the same callback.
     */
    public void setCacheRemoveCallback(CacheRemoveCallback cacheRemoveCallback) {
        this.cacheRemoveCallback = cacheRemoveCallback;
    }

    /**
     * Removes the expired entries. The callback runs outside the cache lock, so it may use the
     * cache; if it returns false the entry stays and is offered again at the next check.
     */
    void removeExpired() {
        // One timestamp is used for the whole scan. For example, with a timeout of 60000, an entry
        // last accessed at t expires at any check at or after t + 60000.
        long now = System.currentTimeMillis();
        Vector expired = new Vector();
        synchronized (this) {
            Iterator it = entries.values().iterator();
            while (it.hasNext()) {
                AccessOrderHashEntry entry = (AccessOrderHashEntry) it.next();
                if (now - entry.getLastAccessTime() >= timeout) {
                    expired.addElement(entry);
                }
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            AccessOrderHashEntry entry = (AccessOrderHashEntry) expired.elementAt(i);
            // A true result removes the entry, while false leaves it to be offered again at the
            // next check.
            if (callRemoveCallback(entry, true, false)) {
                synchronized (this) {
                    // only if the key was neither removed nor stored anew meanwhile
                    if (entries.get(entry.getKey()) == entry) {
                        entries.remove(entry.getKey());
                    }
                }
            }
        }
    }

    private boolean callRemoveCallback(AccessOrderHashEntry entry, boolean byTimer, boolean bySize) {
        CacheRemoveCallback callback = cacheRemoveCallback;
        // With no callback set, every expired or oversized entry is simply removed.
        if (callback == null) {
            return true;
        }
        try {
            return callback.removeFromCacheCallback(entry.getKey(), entry.getStoredObject(), byTimer, bySize);
        } catch (Exception e) {
            System.err.println("GenericCache " + name + ": remove callback failed for " + entry.getKey());
            e.printStackTrace(System.err);
            // A callback that throws counts as agreeing to the removal, so a callback that always
            // fails cannot keep entries in the cache forever.
            return true;
        }
    }
}
