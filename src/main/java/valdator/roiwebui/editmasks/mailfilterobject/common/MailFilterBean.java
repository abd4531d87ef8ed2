/*
 * Holds one filter condition as three strings, all null until set. value and displayValue are kept
 * apart so the shown text can differ from the stored one.
 */
package valdator.roiwebui.editmasks.mailfilterobject.common;

/**
 * One condition of a mail filter: the attribute, the stored value and the value as displayed.
 */
public class MailFilterBean
{
    private String attribute = null;
    private String value = null;
    private String displayValue = null;

    public String getAttribute()
    {
        return attribute;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDisplayValue()
    {
        return displayValue;
    }

    public void setDisplayValue(String displayValue)
    {
        this.displayValue = displayValue;
    }
}
