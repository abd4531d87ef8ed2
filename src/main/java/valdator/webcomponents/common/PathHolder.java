/*
 * Gives folder paths short ids within one HTTP session. getInstance keeps one holder in the
 * session, getPathChainId maps a vector of ids to a chain id, and getChainIdsFromChainId maps
 * back. Both lookups are synchronized because requests of one session can run at the same time.
 */
package valdator.webcomponents.common;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session registry of folder paths: each distinct vector of folder ids gets a short chain id, and
 * the chain id gives the vector back.
 */
public class PathHolder {

    private static final String SESSION_KEY = "PathHolder";

    /** chain id -> Vector of folder ids */
    private Hashtable chains = new Hashtable();
    /** folder ids joined by "," -> chain id */
    private Hashtable chainIdsByPath = new Hashtable();
    /**
     * Counter behind the chain ids; it only grows, so an id is never reused within a holder.
     */
    private int lastChainId = 0;

    public static PathHolder getInstance(HttpServletRequest request) {
        return getInstance(WebSessionHelper.getSession(request));
    }

    public static PathHolder getInstance(HttpSession session) {
        PathHolder pathHolder = (PathHolder) session.getAttribute(SESSION_KEY);
        if (pathHolder == null) {
            pathHolder = new PathHolder();
            session.setAttribute(SESSION_KEY, pathHolder);
        }
        return pathHolder;
    }

    /**
     * Returns the chain id of the given folder ids, registering a copy of them under a new id
     * the first time this path is seen.
     */
    public synchronized String getPathChainId(Vector folderIds) {
        // The key is the ids' string forms joined by commas, so [7, 9] gives "7,9". In a fresh
        // holder the first such path gets "c1" and the next new one "c2".
        StringBuffer path = new StringBuffer();
        int len = folderIds.size();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                path.append(",");
            }
            path.append(folderIds.elementAt(i));
        }
        String chainId = (String) chainIdsByPath.get(path.toString());
        if (chainId == null) {
            chainId = "c" + (++lastChainId);
            chainIdsByPath.put(path.toString(), chainId);
            // A copy is stored, so later changes to the caller's vector cannot alter the
            // registered path.
            chains.put(chainId, new Vector(folderIds));
        }
        return chainId;
    }

    /**
     * Returns the registered folder ids (the holder's own vector), or null for an unknown or null
     * chain id.
     */
    public synchronized Vector getChainIdsFromChainId(String chainId) {
        if (chainId == null) {
            return null;
        }
        return (Vector) chains.get(chainId);
    }
}
