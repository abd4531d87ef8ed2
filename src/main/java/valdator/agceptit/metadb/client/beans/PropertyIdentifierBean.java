/*
 * Names a property to look up, optionally for one machine, and builds the string used to key
 * cached results.
 */
package valdator.agceptit.metadb.client.beans;

import java.io.Serializable;

/**
 * Names a property: its key and, for machine-specific lookups, the machine's unique id.
 */
public class PropertyIdentifierBean implements Serializable {

    private String propertyKey = null;
    private String machineUniqueId = null;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public String getMachineUniqueId() {
        return machineUniqueId;
    }

    public void setMachineUniqueId(String machineUniqueId) {
        this.machineUniqueId = machineUniqueId;
    }

    /** The cache key: the property key, followed by the machine id if one is set. */
    public String getUniqueId() {
        if (machineUniqueId == null)
            return propertyKey;
        // For example, key "a.b" with machine "m1" gives "a.b@m1", and the same key with no
        // machine gives just "a.b". A null property key with a machine set still concatenates and
        // becomes "null@m1".
        return propertyKey + "@" + machineUniqueId;
    }
}
