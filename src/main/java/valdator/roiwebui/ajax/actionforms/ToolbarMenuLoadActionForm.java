/*
 * Struts form bean carrying the inputs of a toolbar menu load; all three values arrive as strings,
 * so the object and folder ids are not parsed here and are null when absent.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Input for loading a toolbar menu: the selected object, its folder and the parent area name.
 */
public class ToolbarMenuLoadActionForm extends ActionForm {

  private String objectId = null;

  private String folderId = null;

  private String parentAreaName = null;

  public String getObjectId() {
    return this.objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public String getFolderId() {
    return this.folderId;
  }

  public void setFolderId(String folderId) {
    this.folderId = folderId;
  }

  public String getParentAreaName() {
    return this.parentAreaName;
  }

  public void setParentAreaName(String parentAreaName) {
    this.parentAreaName = parentAreaName;
  }
}
