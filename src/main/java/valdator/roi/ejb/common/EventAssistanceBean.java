/*
 * Plain serializable record for one event assistance entry. The ids, event type and class name are
 * set by whoever builds the entry, and the loaded GlobalObjectClientBean is attached later through
 * setGlobalObject. No field is checked or derived, and each starts as null.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;

/**
 * One event assistance entry: the object id, an optional sub-entry id, the event type and the
 * class name; the list code attaches the loaded object.
 */
public class EventAssistanceBean implements Serializable {

    private Long id = null;
    /**
     * Stays null for an entry that has no sub-entry.
     */
    private Long subId = null;
    private String type = null;
    private String className = null;
    /**
     * Filled by the list code after loading, not by this class.
     */
    private GlobalObjectClientBean globalObject = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSubId() {
        return subId;
    }

    public void setSubId(Long subId) {
        this.subId = subId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public GlobalObjectClientBean getGlobalObject() {
        return globalObject;
    }

    public void setGlobalObject(GlobalObjectClientBean globalObject) {
        this.globalObject = globalObject;
    }
}
