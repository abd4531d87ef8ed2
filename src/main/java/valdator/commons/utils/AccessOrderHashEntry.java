/*
 * Holds one cache value with its key and a last-access timestamp. Key and value are fixed at
 * construction, and the timestamp starts then and changes only through touch, so entries can be
 * aged by comparing getLastAccessTime.
 */
package valdator.commons.utils;

/**
 * An entry of an access-ordered cache: the stored object with its key and last access time.
 */
public class AccessOrderHashEntry {

    private Object key = null;
    private Object storedObject = null;
    private long lastAccessTime = 0;

    public AccessOrderHashEntry(Object key, Object storedObject) {
        this.key = key;
        this.storedObject = storedObject;
        this.lastAccessTime = System.currentTimeMillis();
    }

    public Object getKey() {
        return key;
    }

    public Object getStoredObject() {
        return storedObject;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Sets the last access time to now.
     */
    public void touch() {
        lastAccessTime = System.currentTimeMillis();
    }
}
