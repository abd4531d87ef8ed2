/*
 * Common base of bundles and entries, holding the database id and the full key that both kinds
 * share.
 */
package valdator.agceptit.metadb.client.beans;

import java.io.Serializable;

/**
 * An element below a property bundle: its id in the meta database and its full key.
 */
public class PropertyElementBean implements Serializable {

    private String id = null;
    private String key = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
