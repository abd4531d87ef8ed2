/*
 * INTEGER attribute value holding an Integer or null.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type INTEGER.
 */
public class AttributeValueInteger extends AttributeValue {

    public AttributeValueInteger(Integer value) {
        super(value);
    }

    public String getDataType() {
        return "INTEGER";
    }
}
