/*
 * Serializable bag of named message properties held in a Hashtable.
 */
package valdator.roi.ejb.messaging.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The properties of an event message, sent to a topic as JMS message properties.
 */
public class MessageBean implements Serializable {

    private Hashtable properties = new Hashtable();

    /** Sets a property; a null value removes it. */
    public void setObjectProperty(String name, Object value) {
        // Hashtable rejects null values with a NullPointerException, so a null value is turned
        // into a removal, but a null name still throws.
        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }

    public Object getObjectProperty(String name) {
        return properties.get(name);
    }

    /** The names of all properties. */
    public Enumeration keys() {
        // The enumeration comes in no defined order.
        return properties.keys();
    }
}
