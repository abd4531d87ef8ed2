/*
 * Plain holder of one extended attribute's display text and value, both null until set.
 */
package valdator.roiwebui.viewmasks.extendedattributes.beans;

/**
 * One extended attribute as shown: its text and its value.
 */
public class AttributeItemBean
{
  private String text = null;
  private String value = null;

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
