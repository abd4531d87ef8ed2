package valdator.commons.cache;

/**
 * Told by a GenericCache when it drops an entry on its own (expiry or size limit).
 */
public interface CacheRemoveCallback {

    /**
     * @param key the key of the entry
     * @param object the stored object
     * @param byTimer true if the entry expired
     * @param bySize true if the entry was dropped because the cache was full
     * @return for an expired entry, false keeps it in the cache until the next check; ignored for
     *         entries dropped by size
     */
    public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception;
}
