/*
 * A property entry that adds a name and its values to the inherited id and key.
 */
package valdator.agceptit.metadb.client.beans;

/**
 * A property entry of the meta database with its values.
 */
public class PropertyEntryBean extends PropertyElementBean {

    private String name = null;
    /**
     * Held as an array, so one entry can carry several values; it is null until set.
     */
    private String[] value = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
