/*
 * Keeps one SessionContext per session, portal tab and window in a shared GenericCache. A static
 * index by session id lets all contexts of a session be listed. getSessionContext creates or
 * reuses a context and records it in the index, and the cache's remove callback takes it out
 * again. Both structures change only while the contextsBySession lock is held; the same lock
 * guards the one-time creation of the cache.
 */
package valdator.roiwebui.editmasks.common;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.commons.cache.GenericCache;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.actionforms.SessionContext;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Access to the SessionContexts of the open edit masks of a session. They are kept in the
 * GenericCache CACHE_NAME under "session id||portal tab||window id" and expire after
 * TIMEOUT without use; then the SessionContext's callback decides whether it may go.
 */
public class GenericEditMaskUtils
{
    public static final String CACHE_NAME = "RoiWebUI.GenericEditMaskSessionContextCache";

    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1800000.
     */
    private static final long TIMEOUT = 30L * 60L * 1000L;

    /** session id -> (cache key -> AccessOrderHashEntry) of the contexts in the cache */
    private static final Hashtable contextsBySession = new Hashtable();

    private static GenericCache cache = null;

    private static GenericCache getCache()
    {
        synchronized (contextsBySession)
        {
            // Created once and reused; every later call returns the same instance.
            if (cache != null)
            {
                return cache;
            }
            cache = GenericCache.getInstance(CACHE_NAME, 10000, 60L * 1000L, TIMEOUT);
            cache.setCacheRemoveCallback(new CacheRemoveCallback() {
                public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception
                {
                    boolean remove = true;
                    if (object instanceof SessionContext && ((SessionContext) object).getCallBack() != null)
                    {
                        // A callback can keep a context only when the removal comes from the
                        // timer. A removal for size always goes ahead because of "|| bySize".
                        remove = ((SessionContext) object).getCallBack().removeCallback(key, object, byTimer, bySize) || bySize;
                    }
                    if (remove)
                    {
                        // Keeps the session index in step with the cache, so getAllSessionContext
                        // stops listing a context once the cache has dropped it.
                        forget((String) key);
                    }
                    return remove;
                }
            });
            return cache;
        }
    }

    private static void forget(String key)
    {
        synchronized (contextsBySession)
        {
            // The session id is the text before the first "||", so "42||3||w1" gives "42". The
            // session entry itself goes when its last context is removed.
            Hashtable contexts = (Hashtable) contextsBySession.get(key.substring(0, key.indexOf("||")));
            if (contexts != null)
            {
                contexts.remove(key);
                if (contexts.isEmpty())
                {
                    contextsBySession.remove(key.substring(0, key.indexOf("||")));
                }
            }
        }
    }

    /**
     * Returns the SessionContext of the mask the form belongs to, creating it on first use.
     */
    public SessionContext getSessionContext(GenericEditMaskActionForm actionForm, SessionController sessionController)
            throws Exception
    {
        String sessionKey = String.valueOf(sessionController.getSessionId());
        // For example, session 42, portal tab 3 and window w1 give the key "42||3||w1".
        String key = sessionKey + "||" + actionForm.getPortalTabNumber() + "||" + actionForm.getWindowId();
        GenericCache cache = getCache();
        synchronized (contextsBySession)
        {
            SessionContext sessionContext = (SessionContext) cache.get(key);
            if (sessionContext == null)
            {
                sessionContext = new SessionContext();
                // A context missing from the cache, for instance after it expired, is replaced by
                // a fresh empty one.
                cache.put(key, sessionContext);
            }
            Hashtable contexts = (Hashtable) contextsBySession.get(sessionKey);
            if (contexts == null)
            {
                contexts = new Hashtable();
                contextsBySession.put(sessionKey, contexts);
            }
            AccessOrderHashEntry entry = (AccessOrderHashEntry) contexts.get(key);
            // The index entry is rebuilt when the cached context was replaced, so it never points
            // at an old object; otherwise touch records the access.
            if (entry == null || entry.getStoredObject() != sessionContext)
            {
                contexts.put(key, new AccessOrderHashEntry(key, sessionContext));
            }
            else
            {
                entry.touch();
            }
            return sessionContext;
        }
    }

    /**
     * Returns the cache entries (AccessOrderHashEntry) of all SessionContexts of the session.
     */
    public ArrayList getAllSessionContext(SessionController sessionController) throws Exception
    {
        synchronized (contextsBySession)
        {
            Hashtable contexts = (Hashtable) contextsBySession.get(String.valueOf(sessionController.getSessionId()));
            // Returns a copy, so the caller can iterate it while other requests change the index.
            return contexts == null ? new ArrayList() : new ArrayList(contexts.values());
        }
    }
}
