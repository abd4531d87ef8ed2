/*
 * Struts form bean holding the three inputs of a mail flag change; objectId and flagName stay null
 * when the request leaves them out.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input for setting a flag of a mail: the mail's object id, the flag name and its new status.
 */
public class SetMailFlagActionForm extends ActionForm {

  private Long objectId = null;

  private String flagName = null;

  /**
   * A primitive, so an absent parameter reads as false; an unset status looks the same as an
   * explicit false.
   */
  private boolean flagStatus = false;

  public Long getObjectId() {
    return this.objectId;
  }

  public void setObjectId(Long objectId) {
    this.objectId = objectId;
  }

  public String getFlagName() {
    return this.flagName;
  }

  public void setFlagName(String flagName) {
    this.flagName = flagName;
  }

  public boolean getFlagStatus() {
    return this.flagStatus;
  }

  public void setFlagStatus(boolean flagStatus) {
    this.flagStatus = flagStatus;
  }
}
