/*
 * Plain holder for one option-list item; selected is kept as a string rather than a boolean, and
 * all three values stay null until set.
 */
package valdator.roiwebui.common;

/** One option of an option list: value, text and selection flag. */
public class ListInfoBean
{
    private String value = null;
    private String text = null;
    private String selected = null;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getSelected()
    {
        return selected;
    }

    public void setSelected(String selected)
    {
        this.selected = selected;
    }
}
