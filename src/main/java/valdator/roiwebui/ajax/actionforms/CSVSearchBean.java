/*
 * Holds one CSV row's searchable text and its result value; both start null and are read and
 * written only through the accessors.
 */
package valdator.roiwebui.ajax.actionforms;

/**
 * One row of a CSV file for the lookup: the joined text that is searched and the value that is
 * returned.
 */
public class CSVSearchBean {

  private String text = null;

  private String value = null;

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
