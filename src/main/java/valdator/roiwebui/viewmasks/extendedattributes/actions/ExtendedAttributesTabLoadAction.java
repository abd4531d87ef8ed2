/*
 * Prepares the extended attributes of an object for display. loadTabValues fetches the first
 * object in the form's id list and reads an optional key prefix from the view mask context. It
 * hands both to the ExtendedAttributesTabInterface instance from DesignedAttributesTabGateway and
 * stores the grouped list on the form. The two static methods turn one attribute's raw name and
 * value into localized text, looking up resources through WebResourcesProperties with the request
 * locale; ExtendedAttributesTabHelper calls them once per attribute.
 */
package valdator.roiwebui.viewmasks.extendedattributes.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabGateway;
import valdator.roiwebui.ejb.designedattributestab.ExtendedAttributesTabInterface;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedAttributesTabLoadAction implements ViewMaskLoadActionInterface {

  /**
   * Same string that loadTabValues uses, written as a literal, as the context attribute name for
   * the key prefix.
   */
  public static String EXT_ATTR_KEY_PREFIX = "extendedAttributeTextPrefix";

  public ExtendedAttributesTabLoadAction() {
  }

  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
    HttpServletRequest request, SessionController controller, ActionMapping mapping) throws Exception {
    ActionForward actionForward = null;
    if(actionForm.getObjectIds() != null) {
      // Get the first objectId in the objectIds list
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // Only the first id in the comma-separated list is used; an empty list string throws
      // NoSuchElementException here.
      String objectId = st.nextElement().toString();
      // Get the object from the server by the objectId
      GlobalObjectClientBean globalObject = controller.getGlobalObjectById(new Long(objectId));
      // Read the key prefix from the view mask context
      String keyPrefix = (String) viewMaskContext.getAttribute("extendedAttributeTextPrefix");

      // Load ExtendedAttributesTabInterface Instance through the DesignedAttributesTabGateway
      ExtendedAttributesTabInterface eaTabLoader =
          DesignedAttributesTabGateway.getExtendedAttributesTabInstance();
      // build the grouped attribute list for the object
      ArrayList eaGroups = eaTabLoader.getExtendedAttributesGroupList(globalObject, keyPrefix,
          controller, request);
      // The list is stored even when empty; a null prefix from the context is passed on and turns
      // off the prefixed lookups in the static methods.
      actionForm.setAttribute("extendedAttributes", eaGroups);
    }
    return actionForward;
  }

  /**
   * Returns the value of an extended attribute as a formated string.
   *
   * @param webContext WebContext to get the ResourceBundle and Locale object for the translation
   * @param keyPrefix  prefix of the attribute name
   * @param name       the attribute name
   * @param value      the value
   * @return the extended attributes value as a formated string
   * @throws Exception
   */
  public static String getVariableValue(WebContext webContext, String keyPrefix, String name, Object value)
    throws Exception {
    WebResourcesProperties wrp = WebResourcesProperties.getInstance();
    String valueStr = null;
    // A null value leaves valueStr null, skips formatting and, further down, also skips the
    // translation lookup.
    if(value != null) {
      if(value instanceof Date) {
        // A Date at epoch millisecond zero renders as an empty string; other dates use the
        // locale's date-time pattern from the resources.
        if(((Date) value).getTime() == 0) {
          valueStr = "";
        } else {
          String format = wrp.getText(webContext.getLocale(), "VALDATOR.ROIWEBUI.DateTimePattern");
          java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
          valueStr = sdf.format((Date) value);
        }
      } else if(value instanceof Double) {
        String format = wrp.getText(webContext.getLocale(), "VALDATOR.ROIWEBUI.DoublePattern");
        java.text.DecimalFormat dcf = new DecimalFormat(format);
        valueStr = dcf.format((Double) value);
      } else if(value instanceof Boolean) {
        boolean bVal = ((Boolean) value).booleanValue();
        Locale locale = webContext.getLocale();
        if(bVal) {
          valueStr = wrp.getText(locale, "valdator.roiwebui.eadesigner.True");
        } else {
          valueStr = wrp.getText(locale, "valdator.roiwebui.eadesigner.False");
        }
      } else {
        valueStr = value.toString();
      }
      // Applied after formatting, so line breaks in a value of any type show as HTML breaks, e.g.
      // "a\nb" becomes "a<br>b".
      valueStr = valueStr.replaceAll("\n", "<br>");
    }
    String key = null;
    // Example: prefix "ea", name "Status", value "open": if "ea.status.IsTranslated" reads as
    // "true" in any case, the result is the text of "ea.status.open". That text replaces the
    // formatted string entirely, is keyed by value.toString() with its case kept, and gets no <br>
    // conversion.
    if(keyPrefix != null) {
      // If the attribute is marked with "<prefix>.<name>.IsTranslated", the value
      // is replaced by the text of the key "<prefix>.<name>.<value>".
      key = new StringBuffer().append(keyPrefix).append(".").append(name.toLowerCase()).append(".IsTranslated").toString();
      String isTrans = wrp.getText(webContext.getLocale(), key);
      if(isTrans != null && new Boolean(isTrans).booleanValue() && value != null) {
        key = new StringBuffer().append(keyPrefix).append(".").append(name.toLowerCase()).append(".").append(value.toString()).toString();
        valueStr = wrp.getText(webContext.getLocale(), key);
      }
    }
    return valueStr;
  }

  /**
   * Returns the display name of an extended attribute.
   *
   * @param webContext WebContext to get the ResourceBundle and Locale object for the translation
   * @param keyPrefix  prefix of the attribute name
   * @param name       the attribute name
   * @return the display name
   * @throws Exception
   */
  public static String getVariableName(WebContext webContext, String keyPrefix, String name)
    throws Exception {
    WebResourcesProperties wrp = WebResourcesProperties.getInstance();
    String key = name;
    String displayName = null;
    // Only dotted names get this direct lookup; plain names go straight to the prefixed key.
    if(key.indexOf(".") != -1) {
      // the name itself may be a resource key
      displayName = wrp.getText(webContext.getLocale(), key);
    }
    // A lookup that returns its own key is treated as missing, just like null.
    if(displayName == null || key.equals(displayName)) {
      // no translation found, try the prefixed key
      if(keyPrefix != null) {
        // Unlike getVariableValue, the name keeps its case here: prefix "ea" and name "Color" give
        // "ea.Color"; without a prefix the plain name is looked up again.
        key = new StringBuffer().append(keyPrefix).append(".").append(name).toString();
      }
      displayName = wrp.getText(webContext.getLocale(), key);
      // Only an echoed key triggers the fallback, so "Color" with no resource becomes "Color:",
      // while a null from getText is returned as is.
      if(key.equals(displayName)) {
        // fall back to the plain name, ending with a colon
        displayName = name;
        if(!displayName.endsWith(":")) {
          displayName = new StringBuffer().append(displayName).append(":").toString();
        }
      }
    }
    return displayName;
  }

}
