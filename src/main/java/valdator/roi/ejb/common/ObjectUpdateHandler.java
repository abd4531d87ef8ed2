/*
 * Keeps a long update counter per object id in a named GenericCache, reached through a lazily
 * created singleton. The static methods delegate to that singleton. The instance methods are
 * synchronized, so the check-then-create and increment steps cannot interleave. An id is seeded
 * with -1 when first read through getUpdateCounter, and with 0 when first seen through
 * getUpdateCounterInit or incrementUpdateCounter.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;

public class ObjectUpdateHandler
{

    public static ObjectUpdateHandler objectUpdateHandler = null;

    private GenericCache objectHash = null;

    /**
     * Guards creation of the singleton in getInstance so that two threads cannot create two
     * instances.
     */
    public static Object syncLock = new Object();

    public ObjectUpdateHandler()
    {
        objectHash = GenericCache.getInstance("ObjectUpdateHandler", 1000000, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static ObjectUpdateHandler getInstance()
    {
        synchronized (syncLock)
        {
            if (objectUpdateHandler == null) objectUpdateHandler = new ObjectUpdateHandler();
            return objectUpdateHandler;
        }
    }

    public static long getUpdateCounterStatic(Long objectId)
    {
        return getInstance().getUpdateCounter(objectId);
    }

    public static long getUpdateCounterInitStatic(Long objectId)
    {
        return getInstance().getUpdateCounterInit(objectId);
    }

    public static long incrementUpdateCounterStatic(Long objectId)
    {
        return getInstance().incrementUpdateCounter(objectId);
    }

    public static void removeUpdateCounterStatic(Long objectId)
    {
        getInstance().removeUpdateCounter(objectId);
    }

    public synchronized long getUpdateCounter(Long objectId)
    {
        // An unseen id is stored as -1, so a later first increment returns 0.
        if (!objectHash.contains(objectId)) objectHash.put(objectId, new Long(-1));
        return ((Long) objectHash.get(objectId)).longValue();
    }

    public synchronized long getUpdateCounterInit(Long objectId)
    {
        if (!objectHash.contains(objectId)) objectHash.put(objectId, new Long(0));
        return ((Long) objectHash.get(objectId)).longValue();
    }

    public synchronized long incrementUpdateCounter(Long objectId)
    {
        // An unseen id starts from 0, so a first increment returns 1.
        if (!objectHash.contains(objectId)) objectHash.put(objectId, new Long(0));
        long uc = ((Long) objectHash.get(objectId)).longValue();
        uc++;
        objectHash.remove(objectId);
        objectHash.put(objectId, new Long(uc));
        return uc;
    }

    public synchronized void removeUpdateCounter(Long objectId)
    {
        // Unknown ids are ignored; the next read seeds them again.
        if (objectHash.contains(objectId)) objectHash.remove(objectId);
    }
    
}
