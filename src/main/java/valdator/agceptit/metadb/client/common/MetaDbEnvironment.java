/*
 * Carries the session key and a map of named parameters that are passed to the accessor with each
 * call.
 */
package valdator.agceptit.metadb.client.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Connection environment of a MetaDb: the session key and named parameters for the accessor.
 */
public class MetaDbEnvironment implements Serializable {

    private String sessionKey = null;
    /**
     * Because a Hashtable rejects null values, setParameter turns a null value into a removal. A
     * null name fails in get, put and remove alike. Values must be Serializable for the
     * environment itself to serialize.
     */
    private Hashtable parameters = new Hashtable();

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** Returns the parameter of that name, or null. */
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    /** Sets a parameter; a null value removes it. */
    public void setParameter(String name, Object value) {
        if (value == null)
            parameters.remove(name);
        else
            parameters.put(name, value);
    }
}
