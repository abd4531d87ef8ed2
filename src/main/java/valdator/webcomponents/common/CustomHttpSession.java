/*
 * Stands in for a container session: attributes live in a Hashtable, and the id and ServletContext
 * are fixed at construction. lastAccessedTime and the inactive interval are stored and returned as
 * they are. Nothing here expires the session or notifies bound objects.
 */
package valdator.webcomponents.common;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * In-memory HttpSession for web-service calls, which carry their own session id instead of a
 * servlet container session.
 */
public class CustomHttpSession implements HttpSession {

    private final String id;
    private final ServletContext servletContext;
    private final long creationTime = System.currentTimeMillis();
    private long lastAccessedTime = creationTime;
    /**
     * Starts at -1, the servlet API's value for no timeout; it is only stored and returned.
     */
    private int maxInactiveInterval = -1;
    private boolean isNew = true;
    private Hashtable attributes = new Hashtable();

    public CustomHttpSession(String id, ServletContext servletContext) {
        this.id = id;
        this.servletContext = servletContext;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getId() {
        return id;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setMaxInactiveInterval(int interval) {
        maxInactiveInterval = interval;
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    /**
     * @deprecated as in the servlet API; always null.
     */
    public HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getAttribute(String name) {
        // Reading an attribute counts as an access and ends the new state; the other getters and
        // removal change neither.
        lastAccessedTime = System.currentTimeMillis();
        isNew = false;
        return attributes.get(name);
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public Enumeration<String> getAttributeNames() {
        // Enumerates a snapshot copy, so callers may change attributes while iterating.
        return new Hashtable<String, Object>(attributes).keys();
    }

    public String[] getValueNames() {
        // Also a snapshot: the keys are copied into a new array.
        return (String[]) attributes.keySet().toArray(new String[0]);
    }

    /**
     * A null value removes the attribute, as the servlet API demands.
     */
    public void setAttribute(String name, Object value) {
        lastAccessedTime = System.currentTimeMillis();
        // Writing updates the access time but, unlike a read, leaves isNew as it is.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void invalidate() {
        // Only drops the attributes; the object stays usable with the same id afterwards.
        attributes.clear();
    }

    public boolean isNew() {
        return isNew;
    }
}
