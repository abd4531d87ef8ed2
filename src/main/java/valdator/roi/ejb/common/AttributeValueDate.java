/*
 * DATE attribute value holding a java.util.Date or null, written to XML as milliseconds.
 */
package valdator.roi.ejb.common;

import java.util.Date;

/**
 * An attribute value of data type DATE.
 */
public class AttributeValueDate extends AttributeValue {

    public AttributeValueDate(Date value) {
        super(value);
    }

    public String getDataType() {
        return "DATE";
    }

    /**
     * Milliseconds since the epoch are what newAttributeValueObject parses when no FORMAT is
     * given.
     */
    protected String getXMLValue() {
        return value == null ? null : String.valueOf(((Date) value).getTime());
    }
}
