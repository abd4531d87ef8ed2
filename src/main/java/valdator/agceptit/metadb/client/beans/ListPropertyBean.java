/*
 * Holds the result of listing one property bundle: the bundle's id and the elements found below
 * it.
 */
package valdator.agceptit.metadb.client.beans;

import java.io.Serializable;

/**
 * Result of listing a property bundle: the bundle's id and its elements.
 */
public class ListPropertyBean implements Serializable {

    private String id = null;
    /**
     * Typed as the common base class, so it can hold both PropertyBundleBean and PropertyEntryBean
     * objects; callers tell them apart with instanceof.
     */
    private PropertyElementBean[] elements = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PropertyElementBean[] getElements() {
        return elements;
    }

    public void setElements(PropertyElementBean[] elements) {
        this.elements = elements;
    }
}
