/*
 * Attribute map plus a removal callback for an edit mask whose state lasts across requests.
 * Attributes behave like session attributes: setting null removes the name.
 */
package valdator.roiwebui.editmasks.actionforms;

import valdator.roiwebui.editmasks.cache.GenericSessionContextRemoveCallBack;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * State of an open edit mask that outlives one request, with the callback run when it is
 * dropped from the cache.
 */
public class SessionContext implements Serializable
{
    /**
     * Hashtable rejects null keys and values, which is why setAttribute turns a null value into a
     * removal.
     */
    private Hashtable attributes = new Hashtable();
    /**
     * Callback object stored for whoever drops this context from the cache; this class never calls
     * it.
     */
    private GenericSessionContextRemoveCallBack callBack = null;

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String name, Object value)
    {
        if (value == null)
        {
            attributes.remove(name);
        }
        else
        {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name)
    {
        attributes.remove(name);
    }

    public GenericSessionContextRemoveCallBack getCallBack()
    {
        return callBack;
    }

    public void setCallBack(GenericSessionContextRemoveCallBack callBack)
    {
        this.callBack = callBack;
    }
}
