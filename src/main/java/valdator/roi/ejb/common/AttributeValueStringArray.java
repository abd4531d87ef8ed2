/*
 * Wraps a String array as an attribute value of type STRING_ARRAY, joins its elements into one
 * display string, and compares and hashes wrappers by array content, not by array reference.
 */
package valdator.roi.ejb.common;

/**
 * An attribute value of data type STRING_ARRAY.
 */
public class AttributeValueStringArray extends AttributeValue {

    public AttributeValueStringArray(String[] value) {
        super(value);
    }

    public String getDataType() {
        return "STRING_ARRAY";
    }

    /**
     * The strings separated by ", ".
     */
    public String getString() {
        if (value == null) {
            return null;
        }
        String[] values = (String[]) value;
        StringBuffer sb = new StringBuffer();
        // Example: {"a", "b", "c"} gives "a, b, c". A null element appends "null".
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof AttributeValueStringArray)) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal, so two wrappers of null are equal. Any
        // subclass instance also passes the instanceof check.
        return java.util.Arrays.equals((String[]) value, (String[]) ((AttributeValueStringArray) o).value);
    }

    public int hashCode() {
        // Keeps equals and hashCode consistent: equal arrays give equal hashes, and a null value
        // gives 0.
        return value == null ? 0 : java.util.Arrays.hashCode((String[]) value);
    }
}
