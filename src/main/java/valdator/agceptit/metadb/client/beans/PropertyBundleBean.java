/*
 * Marks an element of a listing as a bundle (folder) and adds its display name to the inherited id
 * and key.
 */
package valdator.agceptit.metadb.client.beans;

/**
 * A property bundle (folder) of the meta database.
 */
public class PropertyBundleBean extends PropertyElementBean {

    private String name = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
