/*
 * BOOLEAN attribute value holding a Boolean or null.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type BOOLEAN.
 */
public class AttributeValueBoolean extends AttributeValue {

    /**
     * The primitive is boxed with Boolean.valueOf, so the value is never null on this path.
     */
    public AttributeValueBoolean(boolean value) {
        super(Boolean.valueOf(value));
    }

    public AttributeValueBoolean(Boolean value) {
        super(value);
    }

    public String getDataType() {
        return "BOOLEAN";
    }
}
