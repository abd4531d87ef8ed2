/*
 * INTERNALOBJECT attribute value storing only the referenced internal object's id.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type INTERNALOBJECT: the id of the referenced internal object.
 */
public class AttributeValueInternalObjectClientBean extends AttributeValue {

    public AttributeValueInternalObjectClientBean(Long id) {
        super(id);
    }

    public String getDataType() {
        return "INTERNALOBJECT";
    }
}
