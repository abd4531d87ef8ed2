/*
 * DIRECTORYOBJECT attribute value storing only the referenced directory object's id, built from an
 * id or from a bean.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

/**
 * An attribute value of data type DIRECTORYOBJECT: the id of the referenced user or group.
 */
public class AttributeValueDirectoryObjectClientBean extends AttributeValue {

    public AttributeValueDirectoryObjectClientBean(Long id) {
        super(id);
    }

    /**
     * A null bean gives a null value. Otherwise its current id is taken once, at construction.
     */
    public AttributeValueDirectoryObjectClientBean(DirectoryObjectClientBean directoryObject) throws Exception {
        super(directoryObject == null ? null : directoryObject.getId());
    }

    public String getDataType() {
        return "DIRECTORYOBJECT";
    }
}
