/*
 * Struts form bean carrying the typed search text and the id of the CSV file object that
 * CSVSearchAction parses and searches.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

public class CSVSearchActionForm extends ActionForm {

  private String field = null;
  
  private String csvId = null;
  
  public String getCsvId() {
    return this.csvId;
  }
  
  public void setCsvId(String csvId0) {
    this.csvId = csvId0;
  }
  
  public String getField() {
    return this.field;
  }
  
  public void setField(String value) {
    this.field = value;
  }
}
