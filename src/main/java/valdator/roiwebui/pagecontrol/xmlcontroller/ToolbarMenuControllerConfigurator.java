/*
 * Turns a toolbar menu XML element into a bean and saves it under an uppercase key made of object
 * name, object area and parent area joined by "||", with DEFAULT filling any empty part. Lookups
 * build candidate keys from a business object, its parent and an optional parent area name. They
 * try those keys from most to least specific until one matches, then append beans stored under ANY
 * keys. Saving uses the mandatorIdent given to configure, while every read uses the request locale
 * variant as mandator, so xmlController must be set by configure or the request constructor before
 * any lookup.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ToolbarMenuControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolbarMenuControllerConfigurator implements XmlConfiguratorInterface {

	/**
	 * Mandator under which parsed beans are saved; only configure sets it, so an instance built
	 * with the request constructor never saves.
	 */
	private String mandatorIdent = null;
	private WebContext webContext = null;
	private XmlController xmlController = null;
	private ToolbarMenuControlBean toolbarMenuControlBean = null;
	/**
	 * Mandator for every read: the request locale variant, or "" when the variant is null; it
	 * stays null when the request has no locale.
	 */
	private String actualMandator = null;
	/**
	 * Passed unchanged to saveConfig and getConfig; the request constructor asks the controller
	 * for it, while configure takes it from the caller.
	 */
	private boolean isStatic = false;

	private static final String DELIM = "||";
	/**
	 * NULL appears only in lookup keys, so it matches only entries whose XML values are the word
	 * null in any case, because saved values are uppercased.
	 */
	private static final String NULL = "NULL";
	private static final String ANY = "ANY";
	private static final String DEFAULT = "DEFAULT";
	public ToolbarMenuControllerConfigurator() {

	}

	public ToolbarMenuControllerConfigurator(HttpServletRequest request) throws Exception {
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null) {
			actualMandator = webContext.getLocale().getVariant();
			actualMandator = (actualMandator == null ? "" : actualMandator);
		}
	}

	/**
	 * Called once per toolbar menu element; each call replaces the mandator, controller and bean,
	 * so the fields always describe the last element parsed.
	 */
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null) {
			actualMandator = webContext.getLocale().getVariant();
			actualMandator = (actualMandator == null ? "" : actualMandator);
		}
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parseToolbarMenuController(xmlDoc);
	}

	/**
	 * Child elements with other names are ignored, and a repeated element overwrites the earlier
	 * value. Any exception is printed and swallowed, so a failing element is simply not saved.
	 */
	private void parseToolbarMenuController(Node subNode) throws Exception {
		try {
			XMLUtils xu = new XMLUtils();
			this.toolbarMenuControlBean = new ToolbarMenuControlBean();
			String objectName = null;
			String objectAreaName = null;
			String parentAreaName = null;
			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++) {
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("ObjectName")) {
					objectName = xu.getValueFromNode(xmeSub);
					this.toolbarMenuControlBean.setObjectName(objectName);
				} else if (xmeSub.getNodeName().equals("ObjectAreaName")) {
					objectAreaName = xu.getValueFromNode(xmeSub);
					this.toolbarMenuControlBean.setObjectAreaName(objectAreaName);
				} else if (xmeSub.getNodeName().equals("ParentAreaName")) {
					parentAreaName = xu.getValueFromNode(xmeSub);
					this.toolbarMenuControlBean.setParentAreaName(parentAreaName);
				} else if (xmeSub.getNodeName().equals("MenuName")) {
					this.toolbarMenuControlBean.setMenuName(xu.getValueFromNode(xmeSub));
				} else if (xmeSub.getNodeName().equals("ExecuteFunction")) {
					this.toolbarMenuControlBean.setExecuteFunction(xu.getValueFromNode(xmeSub));
				}
			}
			// key: OBJECTNAME||OBJECTAREANAME||PARENTAREANAME, missing parts become DEFAULT
			StringBuffer hashName = new StringBuffer();
			// Example: ObjectName "Invoice", no ObjectAreaName and ParentAreaName "main" give the
			// key "INVOICE||DEFAULT||MAIN".
			if (objectName != null && objectName.length() > 0) {
				hashName.append(objectName.toUpperCase());
			} else {
				hashName.append(DEFAULT);
			}
			hashName.append(DELIM);
			if (objectAreaName != null && objectAreaName.length() > 0) {
				hashName.append(objectAreaName.toUpperCase());
			} else {
				hashName.append(DEFAULT);
			}
			hashName.append(DELIM);
			if (parentAreaName != null && parentAreaName.length() > 0) {
				hashName.append(parentAreaName.toUpperCase());
			} else {
				hashName.append(DEFAULT);
			}
			xmlController.saveConfig("ToolbarMenuController", this.mandatorIdent, hashName.toString(), this.toolbarMenuControlBean, isStatic);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Returns a list whose first entry is the best keyed match, followed by any ANY matches. An
	 * explicit parentAreaName takes precedence over the parent object's area. All parts are
	 * uppercased so that they match the keys built at save time.
	 */
	public ArrayList getToolbarMenuControlBean(GlobalObjectClientBean object, GlobalObjectClientBean parentObject, String parentAreaName) throws Exception {
		String objectName = null;
		String objectAreaName = null;
		if (object != null) {
			objectName = object.getClassName();
			objectAreaName = object.getAreaName();
		}
		if (parentObject != null && parentAreaName == null) {
			parentAreaName = parentObject.getAreaName();
		}
		if (objectName != null) {
			objectName = objectName.toUpperCase();
		}
		if (objectAreaName != null) {
			objectAreaName = objectAreaName.toUpperCase();
		}
		if (parentAreaName != null) {
			parentAreaName = parentAreaName.toUpperCase();
		}
		StringBuffer hashName = new StringBuffer();
		ToolbarMenuControlBean controlBean = null;
		ArrayList controlBeanList = new ArrayList();

		// With no object but a known parent area, only NULL||NULL||AREA and then
		// NULL||NULL||DEFAULT are tried. The result is added even when both lookups fail, so the
		// list then holds a single null.
		if (object == null && parentAreaName != null) {
			hashName.append(NULL);
			hashName.append(DELIM);
			hashName.append(NULL);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getToolbarMenuControlBean(hashName.toString());
			if (controlBean == null) {
				hashName = new StringBuffer();
				hashName.append(NULL);
				hashName.append(DELIM);
				hashName.append(NULL);
				hashName.append(DELIM);
				hashName.append(DEFAULT);
				controlBean = getToolbarMenuControlBean(hashName.toString());
			}
			controlBeanList.add(controlBean);
			return controlBeanList;
		}

		// from the most specific key down to DEFAULT||DEFAULT||DEFAULT
		if (objectName != null && objectAreaName != null && parentAreaName != null) {
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(objectAreaName);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}

		if (controlBean == null && objectName != null && objectAreaName != null) {
			// A new buffer is needed for each key; reusing the old one would append to the
			// previous key text.
			hashName = new StringBuffer();
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(objectAreaName);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}
		if (controlBean == null && objectName != null && parentAreaName != null) {
			hashName = new StringBuffer();
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}
		if (controlBean == null && objectAreaName != null && parentAreaName != null) {
			hashName = new StringBuffer();
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(objectAreaName);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}

		if (controlBean == null && objectAreaName != null) {
			hashName = new StringBuffer();
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(objectAreaName);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}

		if (controlBean == null && parentAreaName != null) {
			hashName = new StringBuffer();
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}

		if (controlBean == null && objectName != null) {
			hashName = new StringBuffer();
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}

		// When the object and the parent area are both null, this all-DEFAULT key is the only one
		// tried.
		if (controlBean == null) {
			hashName = new StringBuffer();
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			hashName.append(DELIM);
			hashName.append(DEFAULT);
			controlBean = getToolbarMenuControlBean(hashName.toString());
		}
		// If no key matches, nothing is added here, and the list may stay empty or hold only ANY
		// matches.
		if (controlBean != null) {
			controlBeanList.add(controlBean);
		}

		// additional menus configured with ANY
		if (objectName != null) {
			// Each of the three ANY lookups runs independently of the match above, so the list can
			// hold up to four beans.
			hashName = new StringBuffer();
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(ANY);
			hashName.append(DELIM);
			hashName.append(ANY);
			ToolbarMenuControlBean controlBeanObjectAny = getToolbarMenuControlBean(hashName.toString());
			if (controlBeanObjectAny != null) {
				controlBeanList.add(controlBeanObjectAny);
			}
		}

		if (objectAreaName != null) {
			hashName = new StringBuffer();
			hashName.append(ANY);
			hashName.append(DELIM);
			hashName.append(objectAreaName);
			hashName.append(DELIM);
			hashName.append(ANY);
			ToolbarMenuControlBean controlBeanObjectAreaAny = getToolbarMenuControlBean(hashName.toString());
			if (controlBeanObjectAreaAny != null) {
				controlBeanList.add(controlBeanObjectAreaAny);
			}
		}

		if (parentAreaName != null) {
			hashName = new StringBuffer();
			hashName.append(ANY);
			hashName.append(DELIM);
			hashName.append(ANY);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			ToolbarMenuControlBean controlBeanParentObjectAreaAny = getToolbarMenuControlBean(hashName.toString());
			if (controlBeanParentObjectAreaAny != null) {
				controlBeanList.add(controlBeanParentObjectAreaAny);
			}
		}

		return controlBeanList;
	}

	/**
	 * Reads with actualMandator rather than mandatorIdent; callers treat a null result as no
	 * configuration for that key.
	 */
	public ToolbarMenuControlBean getToolbarMenuControlBean(String hashName) {
		return (ToolbarMenuControlBean) xmlController.getConfig("ToolbarMenuController", actualMandator, hashName, isStatic);
	}

	/**
	 * This configurator never registers itself with addToPostTasks, so this method has nothing to
	 * do.
	 */
	public void performPostTask() {

	}

}
