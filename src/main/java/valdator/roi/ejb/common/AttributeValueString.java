/*
 * Wraps a String as an attribute value and reports its data type as STRING.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type STRING.
 */
public class AttributeValueString extends AttributeValue {

    public AttributeValueString(String value) {
        super(value);
    }

    public String getDataType() {
        return "STRING";
    }
}
