/*
 * Wraps a name-to-value Hashtable so that configured parameters can be read and written one name
 * at a time.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.Hashtable;

/** Named parameters of a configured tab or menu entry (Parameters/Parameter/{Name,Value}). */
public class ParameterBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly, so getParameter on a fresh bean returns null instead of failing; Hashtable
     * rejects null names and values.
     */
    private Hashtable parameters = new Hashtable();

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
