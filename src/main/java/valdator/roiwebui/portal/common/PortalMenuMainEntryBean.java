/*
 * Serializable holder for one top-level portal menu entry: a numeric id, a text key, an image
 * name, a list of sub-entries, a parameter access identifier and a selected flag. Fields start at
 * zero, null or false and change only through the setters, which neither check nor copy their
 * arguments.
 */
package valdator.roiwebui.portal.common;

import java.io.Serializable;
import java.util.ArrayList;

public class PortalMenuMainEntryBean implements Serializable {

  private long id = 0;
  private String menuTextKey = null;
  private String imageName = null;
  /**
   * Raw ArrayList whose element type this class does not fix. The getter returns the same list
   * object that was set, so callers share it.
   */
  private ArrayList subMenuEntries = null;
  private String parameterAccessIdentifier = null;
  private boolean selected = false;

  public long getId() {
    return id;
  }

  public void setId(long newId) {
    this.id = newId;
  }

  public String getMenuTextKey() {
    return menuTextKey;
  }

  public void setMenuTextKey(String newMenuTextKey) {
    this.menuTextKey = newMenuTextKey;
  }

  public String getImageName() {
	    return imageName;
  }

  public void setImageName(String imageName) {
	    this.imageName = imageName;
  }

  public ArrayList getSubMenuEntries() {
    return subMenuEntries;
  }

  public void setSubMenuEntries(ArrayList newSubMenuEntries) {
    this.subMenuEntries = newSubMenuEntries;
  }

  public String getParameterAccessIdentifier() {
    return parameterAccessIdentifier;
  }

  public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
    this.parameterAccessIdentifier = parameterAccessIdentifier;
  }

    /**
     * Boolean accessor written as getSelected rather than isSelected; JavaBeans introspection
     * accepts either form for the property "selected".
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
