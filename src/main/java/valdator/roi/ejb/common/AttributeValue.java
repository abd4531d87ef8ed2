/*
 * Typed value of one repository attribute. Subclasses store a Boolean, Integer, Long, Double,
 * Date, String or String array, or a Long id for object references, and name their data type. The
 * typed getters cast the stored object and return a neutral value when it is null. The factory
 * methods choose the subclass from a Java type, or, for XML input, from a data type name and text.
 * getXMLTag writes an element that the XML factory can read back.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringUtils;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The value of one attribute of a repository object. Subclasses fix the data type; object
 * references hold the id of the referenced object.
 */
public abstract class AttributeValue implements Serializable {

    /**
     * Null means "no value". Reference subclasses store the referenced object's id here, not the
     * object itself.
     */
    protected Object value = null;

    protected AttributeValue(Object value) {
        this.value = value;
    }

    /**
     * The data type as named in ATTRIBUTEOBJECT.DATATYPE and in the XML (e.g. STRING, LONG).
     */
    public abstract String getDataType();

    /**
     * The stored value (for object references: the id).
     */
    public Object getAttributeValue() {
        return value;
    }

    public Object getObject() {
        return value;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    /**
     * 0 if there is no value.
     */
    public long getLong() {
        // Requires a numeric value. A String or Date stored here fails the Number cast.
        return value == null ? 0 : ((Number) value).longValue();
    }

    /**
     * 0 if there is no value.
     */
    public int getInteger() {
        return value == null ? 0 : ((Number) value).intValue();
    }

    /**
     * 0 if there is no value.
     */
    public double getDouble() {
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    /**
     * false if there is no value.
     */
    public boolean getBoolean() {
        // Requires a Boolean value; any other non-null type fails the cast.
        return value == null ? false : ((Boolean) value).booleanValue();
    }

    /**
     * Date(0) if there is no value.
     */
    public Date getDate() {
        // A missing value gives the epoch, not null, so callers cannot tell "unset" from a stored
        // epoch date.
        return value == null ? new Date(0) : (Date) value;
    }

    public String[] getStringArrayObject(SessionController sessionController) {
        return (String[]) value;
    }

    /**
     * The referenced object, loaded through the session; null if there is no reference.
     */
    public GlobalObjectClientBean getGlobalObjectClientBean(SessionController sessionController) throws Exception {
        if (value == null) {
            return null;
        }
        // The id is reloaded through the session on every call; no bean is cached in the value.
        return sessionController.getGlobalObjectById(new Long(getLong()));
    }

    public DirectoryObjectClientBean getDirectoryObjectClientBean(SessionController sessionController) throws Exception {
        // The referenced object must be a directory object, or the cast fails.
        return (DirectoryObjectClientBean) getGlobalObjectClientBean(sessionController);
    }

    public InternalObjectClientBean getInternalObjectClientBean(SessionController sessionController) throws Exception {
        if (value == null) {
            return null;
        }
        return sessionController.getInternalObjectById(new Long(getLong()));
    }

    /**
     * The value as XML text (dates as milliseconds, references as ids).
     */
    protected String getXMLValue() {
        return getString();
    }

    /**
     * The attribute as an XML element: &lt;name DATATYPE="..."&gt;value&lt;/name&gt;, readable by
     * newAttributeValueObject(sessionController, name, DATATYPE, FORMAT, text).
     */
    public String getXMLTag(SessionController sessionController, String name, boolean globalObjectOnly) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(name).append(" DATATYPE=\"").append(getDataType()).append("\"");
        // Only date values get these two extra attributes. They are formatted in the JVM's default
        // time zone, while the element text stays milliseconds.
        if (value instanceof Date) {
            // the day and the time of a date for the text index's DateDate and DateTime fields
            sb.append(" DateValue=\"").append(new SimpleDateFormat("yyyyMMdd").format((Date) value))
                .append("\" TimeValue=\"").append(new SimpleDateFormat("yyyyMMddHHmmss").format((Date) value)).append("\"");
        }
        sb.append(">");
        String text = getXMLValue();
        // A null value gives an empty element. The text is escaped so that characters such as "<"
        // or "&" do not break the XML.
        if (text != null) {
            sb.append(encodeXml(text));
        }
        sb.append("</").append(name).append(">");
        return sb.toString();
    }

    public String toString() {
        String s = getString();
        return s == null ? "" : s;
    }

    public String toString(SessionController sessionController) throws Exception {
        return toString();
    }

    /**
     * Only the stored objects are compared, not the data type, so a LONG and a GLOBALOBJECT
     * holding the same id are equal. hashCode follows the same rule.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AttributeValue)) {
            return false;
        }
        Object other = ((AttributeValue) o).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    private static String encodeXml(String text) {
        return new StringUtils().encodeHtml(text);
    }

    /*
     * Factory
     */

    public static AttributeValue newAttributeValueObject(String value) {
        return new AttributeValueString(value);
    }

    public static AttributeValue newAttributeValueObject(String[] value) {
        return new AttributeValueStringArray(value);
    }

    public static AttributeValue newAttributeValueObject(boolean value) {
        return new AttributeValueBoolean(value);
    }

    public static AttributeValue newAttributeValueObject(Boolean value) {
        return new AttributeValueBoolean(value);
    }

    public static AttributeValue newAttributeValueObject(int value) {
        return new AttributeValueInteger(new Integer(value));
    }

    public static AttributeValue newAttributeValueObject(Integer value) {
        return new AttributeValueInteger(value);
    }

    public static AttributeValue newAttributeValueObject(long value) {
        return new AttributeValueLong(new Long(value));
    }

    public static AttributeValue newAttributeValueObject(Long value) {
        return new AttributeValueLong(value);
    }

    public static AttributeValue newAttributeValueObject(Date value) {
        return new AttributeValueDate(value);
    }

    public static AttributeValue newAttributeValueObject(GlobalObjectClientBean value) throws Exception {
        // The bean's id is stored, so the value carries no loaded object; a null bean gives a null
        // value.
        return new AttributeValueGlobalObjectClientBean(value == null ? null : value.getId());
    }

    public static AttributeValue newAttributeValueObject(DirectoryObjectClientBean value) throws Exception {
        return new AttributeValueDirectoryObjectClientBean(value);
    }

    public static AttributeValue newAttributeValueObject(InternalObjectClientBean value) throws Exception {
        return new AttributeValueInternalObjectClientBean(value == null ? null : value.getId());
    }

    /**
     * The value of an XML element written by getXMLTag (or by hand). Dates are milliseconds or,
     * with a FORMAT, text in that SimpleDateFormat pattern; doubles with a FORMAT use that
     * DecimalFormat pattern. Unknown data types give a string value.
     */
    public static AttributeValue newAttributeValueObject(SessionController sessionController, String name, String dataType, String format, String text) throws Exception {
        // A missing data type is read as STRING.
        String type = dataType == null ? "STRING" : dataType.toUpperCase();
        // Blank text gives a null value for every non-string type. The string case keeps the text
        // unchanged.
        boolean empty = text == null || text.trim().length() == 0;
        boolean hasFormat = format != null && format.length() > 0;
        // DATABASEOBJECT text is read as a plain LONG.
        if (type.equals("LONG") || type.equals("DATABASEOBJECT")) {
            return new AttributeValueLong(empty ? null : new Long(text.trim()));
        } else if (type.equals("INTEGER")) {
            return new AttributeValueInteger(empty ? null : new Integer(text.trim()));
        } else if (type.equals("BOOLEAN")) {
            return new AttributeValueBoolean(empty ? null : Boolean.valueOf(text.trim()));
        } else if (type.equals("DOUBLE")) {
            if (empty) {
                return new AttributeValueDouble(null);
            }
            if (hasFormat) {
                // DecimalFormat.parse reads the leading number of the text. With format "#,##0.00"
                // and an English-style locale, "1,234.50" gives 1234.5.
                return new AttributeValueDouble(new Double(new DecimalFormat(format).parse(text.trim()).doubleValue()));
            }
            return new AttributeValueDouble(new Double(text.trim()));
        } else if (type.equals("DATE")) {
            if (empty) {
                return new AttributeValueDate(null);
            }
            if (hasFormat) {
                return new AttributeValueDate(new SimpleDateFormat(format).parse(text.trim()));
            }
            // Without a FORMAT the text must be milliseconds, the form AttributeValueDate writes,
            // so output of getXMLTag reads back unchanged.
            return new AttributeValueDate(new Date(Long.parseLong(text.trim())));
        } else if (type.equals("GLOBALOBJECT")) {
            return new AttributeValueGlobalObjectClientBean(empty ? null : new Long(text.trim()));
        } else if (type.equals("DIRECTORYOBJECT")) {
            return new AttributeValueDirectoryObjectClientBean(empty ? null : new Long(text.trim()));
        } else if (type.equals("INTERNALOBJECT")) {
            return new AttributeValueInternalObjectClientBean(empty ? null : new Long(text.trim()));
        }
        // Unknown data types fall through here, and the text is kept untrimmed.
        return new AttributeValueString(text);
    }

    /*
     * Formatting for sortable text (index, highlighting)
     */

    /**
     * The value in the DecimalFormat pattern with the decimal separator, e.g.
     * ("000.00", '.', 1.5) gives "001.50".
     */
    public static String setDoubleValue(String format, char decimalSeparator, Double value) {
        if (value == null) {
            return null;
        }
        // Only the decimal separator is forced. Other symbols, such as grouping, still come from
        // the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        return new DecimalFormat(format, symbols).format(value.doubleValue());
    }

    /**
     * The value in the DecimalFormat pattern, e.g. ("0000", 42) gives "0042".
     */
    public static String setIntegerValue(String format, Integer value) {
        if (value == null) {
            return null;
        }
        return new DecimalFormat(format).format(value.intValue());
    }
}
