/*
 * Holds one display group of extended attributes: a display name, a flag telling whether it is a
 * real group, and the list of attribute entries. ExtendedAttributesTabHelper fills it, and the
 * view reads it through plain getters.
 */
package valdator.roiwebui.viewmasks.extendedattributes.beans;

import java.util.ArrayList;

/**
 * This bean represents the overall extended attributes of an object
 */
public class GroupedAttributesBean {

  /**
   * May hold a resource key rather than finished text; the helper sets a dotted key here.
   */
  private String displayName = null;
  private boolean isGroup = false;
  /**
   * Stored by reference: the setter keeps the caller's list, so later changes to that list show
   * through the getter.
   */
  private ArrayList attributes = null;

  /**
   * Returns the display name of the attribute
   *
   * @return the display name of the attribute
   */
  public String getDisplayName() {
    return this.displayName;
  }

  /**
   * Sets the display name of the attribute
   *
   * @param displayName the display name of the attribute
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * Returns if the grouped attribute is a group
   *
   * @return true if the grouped attribute is a group and otherwise false
   */
  public boolean getIsGroup() {
    return this.isGroup;
  }

  /**
   * Sets if the grouped attribute is a group
   *
   * @param isGroup true if the grouped attribute is a group and otherwise false
   */
  public void setIsGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  /**
   * Returns the AttributeItemBeans of this GroupedAttributeBean
   *
   * @return the AttributeItemBeans of this GroupedAttributeBean
   */
  public ArrayList getAttributes() {
    return this.attributes;
  }

  /**
   * Sets the AttributeItemBeans of this GroupedAttributeBean
   *
   * @param attributes the AttributeItemBeans of this GroupedAttributeBean
   */
  public void setAttributes(ArrayList attributes) {
    this.attributes = attributes;
  }
}
