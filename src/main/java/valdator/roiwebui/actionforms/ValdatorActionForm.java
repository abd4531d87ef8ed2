/*
 * Adds to the Struts form a name-to-value table, reachable through getAttribute and setAttribute.
 */
package valdator.roiwebui.actionforms;

import java.util.Hashtable;

import org.apache.struts.action.ActionForm;

/** Action form that also keeps the request parameters as named attributes. */
public class ValdatorActionForm extends ActionForm
{
    private Hashtable attributes = new Hashtable();

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        // Hashtable rejects null values, so a null value removes the name instead.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Hashtable getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Hashtable attributes)
    {
        // The table is kept, not copied, so later changes made by the caller show through.
        this.attributes = attributes;
    }
}
