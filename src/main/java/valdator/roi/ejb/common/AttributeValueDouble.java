/*
 * DOUBLE attribute value holding a Double or null.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type DOUBLE.
 */
public class AttributeValueDouble extends AttributeValue {

    public AttributeValueDouble(Double value) {
        super(value);
    }

    public String getDataType() {
        return "DOUBLE";
    }
}
