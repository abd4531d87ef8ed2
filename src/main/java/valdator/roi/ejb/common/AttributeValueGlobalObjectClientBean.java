/*
 * GLOBALOBJECT attribute value storing only the referenced object's id.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type GLOBALOBJECT: the id of the referenced object.
 */
public class AttributeValueGlobalObjectClientBean extends AttributeValue {

    public AttributeValueGlobalObjectClientBean(Long id) {
        super(id);
    }

    public String getDataType() {
        return "GLOBALOBJECT";
    }
}
