/*
 * Finds the list holder of a window inside one session-wide table. The constructor fixes the
 * session. getWindowForm creates both the table and a window's holder on first need, under the
 * session lock. Nothing here removes a holder, so a window id keeps the same holder for as long as
 * the session keeps the table.
 */
package valdator.webcomponents.filelist.common;

import valdator.webcomponents.common.WebSessionHelper;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the ListHolder of each open browser window (by window id) in the HTTP session.
 */
public class ListHolderHelper {

    /**
     * Session attribute under which the Hashtable from window id to ListHolder is stored.
     */
    private static final String SESSION_KEY = "ListHolders";

    private HttpSession session = null;

    public ListHolderHelper(HttpServletRequest request) {
        // Every later getWindowForm call uses the session fetched here.
        session = WebSessionHelper.getSession(request);
    }

    /**
     * Returns the holder of the window; a missing one is created when create is true, otherwise
     * null is returned.
     */
    public ListHolder getWindowForm(String windowId, boolean create) {
        // The lock stops two requests of the session from each creating a table, or two holders
        // for the same window id.
        synchronized (session) {
            Hashtable holders = (Hashtable) session.getAttribute(SESSION_KEY);
            if (holders == null) {
                holders = new Hashtable();
                session.setAttribute(SESSION_KEY, holders);
            }
            // A null windowId makes Hashtable throw NullPointerException.
            ListHolder listHolder = (ListHolder) holders.get(windowId);
            // With create false, a missing holder yields null and nothing is stored. With create
            // true, a new empty holder is stored and returned, and later calls return that same
            // holder.
            if (listHolder == null && create) {
                listHolder = new ListHolder();
                holders.put(windowId, listHolder);
            }
            return listHolder;
        }
    }
}
