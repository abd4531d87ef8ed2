package valdator.roiwebui.viewmasks.actionforms;

import valdator.roiwebui.editmasks.actionforms.EditMaskActionForm;
import valdator.roiwebui.editmasks.beans.TabInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Form bean for one view mask. It holds the mask name, the selected object ids, the visible tabs,
 * the tiles and the access flags that GenericViewMaskLoadAction fills in.
 */
public class GenericViewMaskActionForm extends EditMaskActionForm
{
  // used as a field for basic configuration facilities
  private Hashtable attributes = new Hashtable();

  private String viewMaskName = null;
  private ArrayList tabs = new ArrayList();
  private String mainTile = null;
  /**
   * Comma-separated list of ids. The load action reads only the first one.
   */
  private String objectIds = null;
  private String openTabName = null;
  private String buttonTile = null;

  /**
   * All flags default to false, and the load action only ever sets them to true.
   */
  private boolean hasWriteAccess = false;
  private boolean hasProtectedAccess = false;
  private boolean hasFullAccess = false;

  public GenericViewMaskActionForm()
  {
    super();
  }

  /**
   * Add a new Tab to the ViewMaskActionForm
   * 
   * @param tabBean Tab to be added
   */
  public void addTab(TabInfoBean tabBean)
  {
    // The tab is recorded both here and in the superclass. setTabs replaces only this list.
    tabs.add(tabBean);
    super.addTab(tabBean);
  }
  /**
   * @return Object
   * @param String key
   * Method to get a value for the given key from the attributes Hashtable
   */
  public Object getAttribute(String key)
  {
    // Hashtable rejects a null key, so a null key throws NullPointerException here and in
    // setAttribute.
    return attributes.get(key);
  }

  /**
   * @return void
   * @param String key
   * @param Object value
   * Method to set the value with the given key to the attributes Hashtable
   */
  public void setAttribute(String key, Object value)
  {
    // A null value is ignored, so an existing entry for the key is kept and cannot be cleared
    // through this method.
    if (value != null)
    {
      if (attributes.containsKey(key))
      {
        attributes.remove(key);
      }
      attributes.put(key, value);
    }
  }

  public String getViewMaskName()
  {
    return viewMaskName;
  }

  public void setViewMaskName(String viewMaskName)
  {
    this.viewMaskName = viewMaskName;
  }

  /**
   * @return Returns the tabs.
   */
  public ArrayList getTabs()
  {
    // Returns the live list, so changes made by callers show up in the form.
    return tabs;
  }

  /**
   * @param tabs The tabs to set.
   */
  public void setTabs(ArrayList tabs)
  {
    this.tabs = tabs;
  }

  /**
   * @return Returns the attributes.
   */
  public Hashtable getAttributes()
  {
    return attributes;
  }

  /**
   * @param attributes The attributes to set.
   */
  public void setAttributes(Hashtable attributes)
  {
    this.attributes = attributes;
  }

  /**
   * @return Returns the mainTile.
   */
  public String getMainTile()
  {
    return mainTile;
  }

  /**
   * @param mainTile The mainTile to set.
   */
  public void setMainTile(String mainTile)
  {
    this.mainTile = mainTile;
  }

  /**
   * @return Returns the objectIds.
   */
  public String getObjectIds()
  {
    return objectIds;
  }

  /**
   * @param objectIds The objectIds to set.
   */
  public void setObjectIds(String objectIds)
  {
    this.objectIds = objectIds;
  }

  public boolean getHasWriteAccess()
  {
    return hasWriteAccess;
  }

  public void setHasWriteAccess(boolean hasWriteAccess)
  {
    this.hasWriteAccess = hasWriteAccess;
  }

  public boolean getHasProtectedAccess()
  {
    return hasProtectedAccess;
  }

  public void setHasProtectedAccess(boolean hasProtectedAccess)
  {
    this.hasProtectedAccess = hasProtectedAccess;
  }

  public boolean getHasFullAccess()
  {
    return hasFullAccess;
  }

  public void setHasFullAccess(boolean hasFullAccess)
  {
    this.hasFullAccess = hasFullAccess;
  }

  /**
   * @return Returns the openTabName.
   */
  public String getOpenTabName()
  {
    return openTabName;
  }

  /**
   * @param openTabName The openTabName to set.
   */
  public void setOpenTabName(String openTabName)
  {
    this.openTabName = openTabName;
  }

  /**
   * @return Returns the buttonTile.
   */
  public String getButtonTile()
  {
    return buttonTile;
  }

  /**
   * @param buttonTile The buttonTile to set.
   */
  public void setButtonTile(String buttonTile)
  {
    this.buttonTile = buttonTile;
  }
}
