/*
 * Serializable holder of one item's values. Each position matches the attribute name at the same
 * index of requestAttributes.
 */
package valdator.ngos.dynawebservices.client.beans.common;

import java.io.Serializable;

/**
 * One result item: the requested attribute values in request order.
 */
public class ItemBean implements Serializable {

    private String[] attributes;

    public String[] getAttributes() {
        return attributes;
    }

    public void setAttributes(String[] attributes) {
        this.attributes = attributes;
    }
}
