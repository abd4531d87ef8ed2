/*
 * Abstract base holding a client-side read-only flag that is false by default and changed only by
 * the setter. It is a plain field, not one of the object's attributes.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;

/**
 * Base of the address data, e-mail, link and phone entries of a container. An entry taken over
 * from a parent address is marked read-only.
 */
public abstract class D4wAddressEntryClientBean extends GlobalObjectClientBean implements Serializable {

    private boolean readOnly = false;

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
