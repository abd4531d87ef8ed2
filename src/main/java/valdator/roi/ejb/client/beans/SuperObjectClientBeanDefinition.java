/*
 * Collects the attribute values and system options for one server write on objects of one class,
 * keyed by upper-case attribute name. A null value removes an entry rather than storing null. The
 * class id comes from a CLASSID attribute when the definition was taken from an existing object,
 * else from the class name given at construction. getAttributes and getAllSystemOption hand out
 * the live tables, not copies.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Attribute values and system options for creating, updating, copying or deleting an object of
 * one class. Attributes left unset are not written; system options are untyped flags for the
 * server.
 */
public class SuperObjectClientBeanDefinition implements Serializable {

    protected SessionController sessionController = null;
    /**
     * Used for the class-id lookup in getClassId and as the single key in getAttributes.
     */
    private String className = null;
    /**
     * Attribute values by upper-case attribute name.
     */
    private Hashtable attributes = new Hashtable();
    private Hashtable systemOptions = new Hashtable();

    public SuperObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        this.sessionController = sessionController;
        this.className = className;
    }

    /**
     * The id of the object, once the server has assigned one; otherwise null.
     */
    public Long getId() throws Exception {
        AttributeValue av = getAttribute(SuperObjectClientBean.ID_ATTRIBUTE);
        if (av == null || av.getAttributeValue() == null) {
            return null;
        }
        return new Long(av.getLong());
    }

    /**
     * The CLASSID attribute if one is set (a definition taken from an object), otherwise the id
     * of the class named at construction.
     */
    public Long getClassId() throws Exception {
        AttributeValue av = getAttribute(SuperObjectClientBean.CLASSID_ATTRIBUTE);
        if (av != null && av.getAttributeValue() != null) {
            return new Long(av.getLong());
        }
        return sessionController.getClassObject(className).getId();
    }

    /**
     * Returns null when no value is set under the name.
     */
    public AttributeValue getAttribute(String name) throws Exception {
        if (name == null) {
            return null;
        }
        return (AttributeValue) attributes.get(name.toUpperCase());
    }

    /**
     * A null value removes the attribute, so it is not written.
     */
    public void setAttribute(String name, AttributeValue value) throws Exception {
        // Upper-casing in both the remove and the put makes "siActive" and "SIACTIVE" the same
        // slot, so a later set replaces an earlier one whatever its case.
        attributes.remove(name.toUpperCase());
        if (value != null) {
            attributes.put(name.toUpperCase(), value);
        }
    }

    /**
     * The values grouped by class: the class name of this definition maps to a Hashtable of
     * attribute name and AttributeValue.
     */
    public Hashtable getAttributes() {
        Hashtable byClass = new Hashtable();
        // The inner table is the definition's own, so changes made through the returned map reach
        // this definition.
        byClass.put(className, attributes);
        return byClass;
    }

    public Object getSystemOption(String key) {
        return systemOptions.get(key);
    }

    /**
     * A null value removes the option.
     */
    public void setSystemOption(String key, Object value) {
        systemOptions.remove(key);
        if (value != null) {
            systemOptions.put(key, value);
        }
    }

    public Hashtable getAllSystemOption() {
        // The live table itself: changes by the caller affect what the server receives.
        return systemOptions;
    }

    /**
     * Adds every option of the table; options already set stay unless the table replaces them.
     */
    public void setAllSystemOption(Hashtable options) {
        if (options != null) {
            systemOptions.putAll(options);
        }
    }
}
