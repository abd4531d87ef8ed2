/*
 * Wraps a Long as an attribute value and reports its data type as LONG.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type LONG.
 */
public class AttributeValueLong extends AttributeValue {

    public AttributeValueLong(Long value) {
        super(value);
    }

    public String getDataType() {
        return "LONG";
    }
}
