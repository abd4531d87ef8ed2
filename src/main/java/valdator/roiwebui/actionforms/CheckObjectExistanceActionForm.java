/*
 * Struts form bean for a name-clash check. The request fills objectId, folderId, name and
 * className. CheckObjectExistanceAction reads them, writes its answer back through setIsExistant
 * and then forwards, so the result travels to the next page on this same form.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

public class CheckObjectExistanceActionForm extends ActionForm
{
  private String objectId = null;
  private String folderId = null;
  private String name = null;
  private boolean isExistant = false;
  private String className = null;  
  
  public CheckObjectExistanceActionForm()
  {
      super();
  }
  
  public String getObjectId()
  {
    return objectId;
  }
  public void setObjectId(String objectId)
  {
    this.objectId = objectId;
  }
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  /**
   * Named getIsExistant, so the bean property is isExistant. It stays false until the action sets
   * it.
   */
  public boolean getIsExistant()
  {
    return isExistant;
  }
  public void setIsExistant(boolean isExistant)
  {
    this.isExistant = isExistant;
  }

public String getClassName() {
	return className;
}

public void setClassName(String className) {
	this.className = className;
}

public void setFolderId(String folderId) {
	this.folderId = folderId;
}

public String getFolderId() {
	return folderId;
}
  
  
}
