/*
 * Holds the outcome of a single property lookup: the id that was asked for and the entry that was
 * found.
 */
package valdator.agceptit.metadb.client.beans;

import java.io.Serializable;

/**
 * Result of reading one property: the id looked up and the entry, null if not found.
 */
public class GetPropertyBean implements Serializable {

    private String id = null;
    /**
     * Null when the lookup found nothing, so callers must check it before reading the entry's name
     * or values.
     */
    private PropertyEntryBean entry = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PropertyEntryBean getEntry() {
        return entry;
    }

    public void setEntry(PropertyEntryBean entry) {
        this.entry = entry;
    }
}
