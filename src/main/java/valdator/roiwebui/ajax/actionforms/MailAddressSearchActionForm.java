/*
 * Struts form bean that carries the single typed text of the address lookup; the field stays null
 * until request population sets it.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input for the mail address lookup: field is the typed address text.
 */
public class MailAddressSearchActionForm extends ActionForm {

  private String field = null;

  public String getField() {
    return this.field;
  }

  public void setField(String field) {
    this.field = field;
  }
}
