/*
 * Holds one portal sub-entry: a numeric id, a menu text key, an image name and two identifiers.
 * Being Serializable, it can be stored along with other serialized data.
 */
package valdator.roiwebui.portal.common;

import java.io.Serializable;

/**
 * One sub entry of a portal menu entry.
 */
public class PortalMenuEntryBean implements Serializable {

  /**
   * Primitive long, so an unset id reads as 0.
   */
  private long id = 0;
  private String menuTextKey = null;
  private String imageName = null;
  /**
   * Stored as given, without checks, like the access identifier below.
   */
  private String parameterIdentifier = null;
  private String parameterAccessIdentifier = null;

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

  public String getParameterIdentifier() {
    return parameterIdentifier;
  }

  public void setParameterIdentifier(String parameterIdentifier) {
    this.parameterIdentifier = parameterIdentifier;
  }

  public String getParameterAccessIdentifier() {
    return parameterAccessIdentifier;
  }

  public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
    this.parameterAccessIdentifier = parameterAccessIdentifier;
  }
}
