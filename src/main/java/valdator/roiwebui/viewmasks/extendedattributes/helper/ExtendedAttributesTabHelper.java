/*
 * Builds the grouped extended attribute list for one object. Every entry of the object's extended
 * attribute table becomes an AttributeItemBean. Its text and value come from the static name and
 * value formatters of ExtendedAttributesTabLoadAction, using the request's web context and the
 * given key prefix. All items then go into a single GroupedAttributesBean.
 */
package valdator.roiwebui.viewmasks.extendedattributes.helper;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.designedattributestab.ExtendedAttributesTabInterface;
import valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction;
import valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean;
import valdator.roiwebui.viewmasks.extendedattributes.beans.GroupedAttributesBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to build the list of extended attributes of an object for display
 */
public class ExtendedAttributesTabHelper implements ExtendedAttributesTabInterface {

  /**
   * This Method is used to get an ArrayList with GroupedAttributeBeans
   *
   * @param globalObject     the GlobalObjectClientBean the extended attribute list belongs to
   * @param keyPrefix        the prefix of the attribute name
   * @param sessionController the SessionController
   * @param request          the HttpServletRequest
   * @return an ArrayList with GroupedAttributeBeans
   * @throws Exception
   */
  public ArrayList getExtendedAttributesGroupList(GlobalObjectClientBean globalObject, String keyPrefix,
    SessionController sessionController, HttpServletRequest request) throws Exception {
    // This list is returned even when the object has no extended attributes, so callers get an
    // empty list, never null.
    ArrayList attrGroups = new ArrayList();

    WebContext webContext = WebContext.getInstance(request);
    // Get a Hashtable with all existing extended attributes of the object
    Hashtable extAttrHash = globalObject.getAllExtendedAttributes();
    if(extAttrHash != null) {
      ArrayList attrBeans = new ArrayList();
      // Hashtable key order is unspecified, so the items come out in no defined order.
      Enumeration extAttrEnum = extAttrHash.keys();
      while(extAttrEnum.hasMoreElements()) {
        // getting the name of the attribute
        String name = (String) extAttrEnum.nextElement();

        // Loading the display name of the Attribute
        String displayName = ExtendedAttributesTabLoadAction.getVariableName(webContext, keyPrefix, name);
        // Getting the value of the Attribute
        Object value = ((AttributeValue) extAttrHash.get(name)).getObject();
        // Getting the value of the attribute as a formated string
        String valueStr = ExtendedAttributesTabLoadAction.getVariableValue(webContext, keyPrefix, name, value);
        // Text holds the localized name and value holds the formatted string, which is null when
        // the attribute value is null.
        AttributeItemBean attrBean = new AttributeItemBean();
        attrBean.setText(displayName);
        attrBean.setValue(valueStr);
        attrBeans.add(attrBean);
      }

      // Create GroupedAttributeBean and set the GroupedAttributeBean values
      // (use only one Bean for all Attributes)
      if(attrBeans != null && attrBeans.size() > 0) {
        GroupedAttributesBean groupedAttr = new GroupedAttributesBean();
        // The single bean is not a group and its display name is a resource key, not text. It is
        // added only when at least one attribute was found, so an empty table also yields an empty
        // list.
        groupedAttr.setIsGroup(false); // Attribute already in the default group
        groupedAttr.setDisplayName("valdator.roiwebui.viewmask.extendedattributestab.Attributes");
        groupedAttr.setAttributes(attrBeans);
        attrGroups.add(groupedAttr);
      }
    }
    return attrGroups;
  }
}
