/*
 * Exercises GenericCache through timing: each test builds a named instance, fills it, sleeps, and
 * checks which entries remain and what the remove callback was told.
 */
package valdator.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class GenericCacheTest {

    @Test
    public void expiredEntriesAreRemovedAndReported() throws Exception {
        GenericCache cache = GenericCache.getInstance("GenericCacheTest.expiry", Integer.MAX_VALUE, 50, 200);
        final Vector removed = new Vector();
        cache.setCacheRemoveCallback(new CacheRemoveCallback() {
            // The return value decides removal: the asserts below expect "keep", for which it
            // returns false, to remain.
            public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) {
                removed.add(key + "=" + object + "," + byTimer + "," + bySize);
                // "keep" refuses to go
                return !"keep".equals(key);
            }
        });
        cache.put("a", "1");
        cache.put("keep", "2");
        assertTrue(cache.contains("a"));
        // After 600 ms without access, "a" must be gone and reported as removed by the timer, not
        // by size, while "keep" survives.
        Thread.sleep(600);
        assertFalse(cache.contains("a"));
        assertTrue(cache.contains("keep"));
        assertTrue(removed.contains("a=1,true,false"));
    }

    @Test
    public void readingKeepsAnEntryAlive() throws Exception {
        GenericCache cache = GenericCache.getInstance("GenericCacheTest.access", Integer.MAX_VALUE, 50, 400);
        cache.put("k", "v");
        // Eight reads 100 ms apart span about 800 ms, twice the 400 given at construction; the
        // entry must survive them all and then vanish after 700 ms without reads.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            assertEquals("v", cache.get("k"));
        }
        Thread.sleep(700);
        assertFalse(cache.contains("k"));
    }

    @Test
    public void sizeLimitDropsLeastRecentlyUsed() {
        GenericCache cache = GenericCache.getInstance("GenericCacheTest.size", 2, 60000, 60000);
        final Vector removed = new Vector();
        cache.setCacheRemoveCallback(new CacheRemoveCallback() {
            public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) {
                removed.add(key + "," + byTimer + "," + bySize);
                return true;
            }
        });
        cache.put("a", "1");
        cache.put("b", "2");
        // Reading "a" makes "b" the least recently used entry, so adding "c" beyond the size of 2
        // given above must evict "b", reported with bySize true.
        cache.get("a");
        cache.put("c", "3");
        assertTrue(cache.contains("a"));
        assertFalse(cache.contains("b"));
        assertEquals("[b,false,true]", removed.toString());
    }
}
