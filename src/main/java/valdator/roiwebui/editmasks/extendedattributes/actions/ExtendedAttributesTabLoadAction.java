/*
 * Fills the extended-attributes tab of an edit mask before it loads. It takes the first id from
 * the form's comma-separated object ids, fetches that global object and turns each of its extended
 * attributes into an AttributeItemBean holding a display name and a formatted value. Both strings
 * come from static helpers of the view-mask class of the same name, keyed by a text prefix read
 * from the edit mask context. The resulting list goes onto the form as "extendedAttributes"; the
 * post-load step does nothing.
 */
package valdator.roiwebui.editmasks.extendedattributes.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedAttributesTabLoadAction implements
		EditMaskLoadActionInterface {
	
	/**
	 * Holds the same key that preLoadTabValues reads from the edit mask context as a literal.
	 */
	public static String EXT_ATTR_KEY_PREFIX="extendedAttributeTextPrefix";
	
	
	public ActionForward preLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {

		ActionForward actionForward = null;
		if ( actionForm.getObjectIds() != null) {
			// Context holen
			WebContext webContext=WebContext.getInstance(request);
			
			// Zuerst das Global Object holen
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			// Only the first id counts. An empty id string makes nextElement throw
			// NoSuchElementException, and a non-numeric id makes the Long constructor throw
			// NumberFormatException.
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
			// Jetzt durch die Extended Attributes des Globalen Objektes
			ArrayList attrVars=new ArrayList();
			Hashtable extAttrHash=globalObject.getAllExtendedAttributes();
			// A null attribute table leaves the list empty, but the form still receives it.
			if (extAttrHash!=null) {
				// Hashtable enumeration has no defined order, so the item order in the list need
				// not follow any attribute order.
				for (Enumeration extAttrEnum=extAttrHash.keys(); extAttrEnum.hasMoreElements();) {
					String name=(String)extAttrEnum.nextElement();
					Object value=((AttributeValue)extAttrHash.get(name)).getObject();
					
					// Text Prefix
					String keyPrefix=(String)editMaskContext.getAttribute("extendedAttributeTextPrefix");
					
					String displayName=valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction.getVariableName(webContext, keyPrefix, name);
					String valueStr=valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction.getVariableValue(webContext, keyPrefix, name, value);
					
					AttributeItemBean attr=new AttributeItemBean();
					attr.setText(displayName);
					attr.setValue(valueStr);
					attrVars.add(attr); 
				}
			}
			// Wir haben alle Extended Attributes  in ArrayList of AttributeItemBean Objected gespeichert
			actionForm.setAttribute("extendedAttributes",
					attrVars);
		}
		return actionForward;
	}

	public ActionForward postLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		return null;
	}

}
