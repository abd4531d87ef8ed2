/*
 * Parses context-menu entries from configured elements and picks the entries that apply to an
 * object shown in a parent area. Each parsed element becomes a ContextMenuControlBean saved in the
 * XmlController under a three-part key OBJECTNAME||OBJECTAREA||PARENTAREA, with empty parts
 * written as DEFAULT. The three-argument getContextMenuControlBean builds candidate keys from the
 * object's class and area names and the parent area. It fetches each key through the single-key
 * lookup under the locale-derived mandator. It returns the most specific matching entry, followed
 * by whatever ANY entries also match.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ContextMenuControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
  Kindelemente des konfigurierten Knotens:
      <ObjectName>...</ObjectName>
      <ObjectAreaName>...</ObjectAreaName>
      <ParentAreaName>...</ParentAreaName>
      <MenuName>...</MenuName>
      <ExecuteFunction>...</ExecuteFunction>
 */
public class ContextMenuControllerConfigurator implements XmlConfiguratorInterface {

	private String mandatorIdent = null;
	private WebContext webContext = null;
	private XmlController xmlController = null;
	/**
	 * Replaced by each parse; the bean saved is always the one just built.
	 */
	private ContextMenuControlBean contextMenuControlBean = null;
	private String actualMandator = null;
	private boolean isStatic = false;
	
	/**
	 * DELIM joins the three key parts. NULL, ANY and DEFAULT are literal part values, so a
	 * configured name spelled null or any, in any case, becomes one of these markers once it is
	 * upper-cased.
	 */
	private final static String DELIM = "||";
	private final static String NULL = "NULL";
	private final static String ANY = "ANY";
	private final static String DEFAULT = "DEFAULT";

	public ContextMenuControllerConfigurator() {}
	
	public ContextMenuControllerConfigurator(HttpServletRequest request) throws Exception {
		// Prepares an instance for lookups, taking the controller, the static flag and the
		// mandator from the request.
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if(webContext.getLocale()!=null)
		{
			actualMandator = webContext.getLocale().getVariant();
			if(actualMandator==null) {
				actualMandator="";
			}
		}
	}

	/**
	 * This also sets actualMandator from the request locale, so an instance set up through
	 * configure can serve lookups too. If the locale is null, the previous mandator is kept.
	 */
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic = isStatic;
	    webContext = WebContext.getInstance(request);
		if(webContext.getLocale()!=null)
		{
			actualMandator = webContext.getLocale().getVariant();
			if(actualMandator==null) {
				actualMandator="";
			}
		}
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parseContextMenuController(xmlDoc);
	}

	private void parseContextMenuController(Node subNode) throws Exception {
		try {
			XMLUtils xu = new XMLUtils();
			contextMenuControlBean = new ContextMenuControlBean();
			String objectName = null;
			String objectAreaName = null;
			String parentAreaName = null;

			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			// MenuName and ExecuteFunction go only into the bean; the key is built from the other
			// three names.
			for (int i = 0; i < len; i++) {
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("ObjectName")) {
					objectName = xu.getValueFromNode(xmeSub);
					contextMenuControlBean.setObjectName(objectName);
				} else if (xmeSub.getNodeName().equals("ObjectAreaName")) {
					objectAreaName = xu.getValueFromNode(xmeSub);
					contextMenuControlBean.setObjectAreaName(objectAreaName);
				} else if (xmeSub.getNodeName().equals("ParentAreaName")) {
					parentAreaName = xu.getValueFromNode(xmeSub);
					contextMenuControlBean.setParentAreaName(parentAreaName);
				} else if (xmeSub.getNodeName().equals("MenuName")) {
					contextMenuControlBean.setMenuName(xu.getValueFromNode(xmeSub));
				} else if (xmeSub.getNodeName().equals("ExecuteFunction")) {
					contextMenuControlBean.setExecuteFunction(xu.getValueFromNode(xmeSub));
				}
			}
			// Each key part is upper-cased, or becomes DEFAULT when it is missing or empty. For
			// example, ObjectName "Folder", no ObjectAreaName and ParentAreaName "Archive" give
			// FOLDER||DEFAULT||ARCHIVE.
			StringBuffer hashName = new StringBuffer();
			if(objectName != null && objectName.length() > 0){
				hashName.append(objectName.toUpperCase());
			}else{
				hashName.append(DEFAULT);
			}
			hashName.append(DELIM);
			if(objectAreaName != null && objectAreaName.length() > 0){
				hashName.append(objectAreaName.toUpperCase());
			}else{
				hashName.append(DEFAULT);
			}
			hashName.append(DELIM);
			if(parentAreaName != null && parentAreaName.length() > 0){
				hashName.append(parentAreaName.toUpperCase());
			}else{
				hashName.append(DEFAULT);
			}
			xmlController.saveConfig("ContextMenuController", mandatorIdent, hashName.toString(), contextMenuControlBean, isStatic);
		} catch (Exception e) {
			// Any failure while parsing is only printed, so configure does not throw for it. No
			// entry is saved if the failure happens before saveConfig.
			e.printStackTrace(System.err);
		}
	}

	/*
	 * Für ein Objekt, Objektbereich und/oder Parent Folder vom mehreren Einträgen, die Reihenfolge:
	 * 
	 *    1  (Objektname, -Area, ParentArea)
	 *    2  (Obj., ObjArea,              DEFAULT)
	 *    3  (Obj.,                DEFAULT,  ParentA.)
	 *    4             (DEFAULT, ObjAre, ParentA.)
	 *    5             (DEFAULT, ObjAre.,  DEFAULT)
	 *    6             (DEFAULT, DEFAULT,   ParentA.)
	 *    7  (Obj.,                DEFAULT,  DEFAULT)
	 *    8             (DEFAULT, DEFAULT,   DEFAULT)  
	 *    9 	(Obj., ANY, ANY)
	 *   10 	(ANY, ObjArea, ANY)
	 *   11 	(ANY, ANY, ParentA.)
	 */
	public ArrayList getContextMenuControlBean(GlobalObjectClientBean object, GlobalObjectClientBean parentObject, String parentAreaName) throws Exception {
		// Names are upper-cased to match stored keys. Unlike parsing, an empty name is used as it
		// is here and is not turned into DEFAULT.
		String objectName = null;
		String objectAreaName = null;
		if(object != null){
			objectName = object.getClassName();
			objectAreaName = object.getAreaName();
		}
		// An explicit parentAreaName wins; the parent object's area is used only when that
		// argument is null.
		if(parentObject!=null && parentAreaName==null){
			parentAreaName = parentObject.getAreaName();
		}
		if(objectName != null){
			objectName = objectName.toUpperCase();
		}
		if(objectAreaName != null){
			objectAreaName = objectAreaName.toUpperCase();
		}
		if(parentAreaName != null){
			parentAreaName = parentAreaName.toUpperCase();
		}

		// Variablen
		StringBuffer hashName = new StringBuffer();
		ContextMenuControlBean controlBean = null;
		ArrayList controlBeanList = new ArrayList();

		// Kein Objekt: nur Eintrag für die Parent-Area (bzw. DEFAULT) liefern
		if(object == null && parentAreaName != null){
			// Without an object the lookup tries NULL||NULL||PARENTAREA and then
			// NULL||NULL||DEFAULT. It returns at most one bean and skips the ANY entries.
			hashName.append(NULL);
			hashName.append(DELIM);
			hashName.append(NULL);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getContextMenuControlBean(hashName.toString());
			if(controlBean == null){
				hashName = new StringBuffer();
				hashName.append(NULL);
				hashName.append(DELIM);
				hashName.append(NULL);
				hashName.append(DELIM);
				hashName.append(DEFAULT);
				controlBean = getContextMenuControlBean(hashName.toString());
			}
			if(controlBean != null){
				controlBeanList.add(controlBean);
			}
			return controlBeanList;
		}

		// (Objektname, -Area, ParentArea)
		if(objectName != null && objectAreaName != null && parentAreaName != null){
			// Tried only when all three names are known. Each later step runs only while no bean
			// has been found, following the order listed above the method.
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(objectAreaName);
			hashName.append(DELIM);
			hashName.append(parentAreaName);
			controlBean = getContextMenuControlBean(hashName.toString());
		}

		// Auswahl der jeweiligen Rubriken....
		// (Obj., ObjArea, DEFAULT)
		if(controlBean == null && objectName != null && objectAreaName != null){
			// Steps whose names are missing are skipped. For example, object class Document in
			// area Inbox with no parent area tries DOCUMENT||INBOX||DEFAULT,
			// DEFAULT||INBOX||DEFAULT, DOCUMENT||DEFAULT||DEFAULT and DEFAULT||DEFAULT||DEFAULT,
			// in that order.
			hashName = new StringBuffer();
			hashName.append(objectName);    // Objektname
			hashName.append(DELIM);
			hashName.append(objectAreaName);    // Objektarea
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}
		// (Objekt, DEFAULT, ParentA.)
		if(controlBean == null && objectName != null && parentAreaName != null){
			hashName = new StringBuffer();
			hashName.append(objectName);    // Objektname
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // Objektarea
			hashName.append(DELIM);
			hashName.append(parentAreaName);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}
		// (DEFAULT, ObjAre, ParentA.)
		if(controlBean == null && objectAreaName != null && parentAreaName != null){
			hashName = new StringBuffer();
			hashName.append(DEFAULT);    // Objektname
			hashName.append(DELIM);
			hashName.append(objectAreaName);   // Objektarea
			hashName.append(DELIM);
			hashName.append(parentAreaName);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}
		// (DEFAULT, ObjAre.,  DEFAULT)
		if(controlBean == null && objectAreaName != null){
			hashName = new StringBuffer();
			hashName.append(DEFAULT);    // Objektname
			hashName.append(DELIM);
			hashName.append(objectAreaName);   // Objektarea
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}
		// (DEFAULT, DEFAULT,   ParentA.)
		if(controlBean == null && parentAreaName != null){
			hashName = new StringBuffer();
			hashName.append(DEFAULT);    // Objektname
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // Objektarea
			hashName.append(DELIM);
			hashName.append(parentAreaName);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}
		// (Obj.,                DEFAULT,  DEFAULT)
		if(controlBean == null && objectName != null){
			hashName = new StringBuffer();
			hashName.append(objectName);    // Objektname
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // Objektarea
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}
		// (DEFAULT, DEFAULT, DEFAULT)
		if(controlBean == null){
			// The last fallback, tried for any input that gets this far. A null object with no
			// parent area reaches only this key.
			hashName = new StringBuffer();
			hashName.append(DEFAULT);    // Objektname
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // Objektarea
			hashName.append(DELIM);
			hashName.append(DEFAULT);   // ParentArea
			controlBean = getContextMenuControlBean(hashName.toString());
		}


		// The chosen specific entry, if any, goes first. The ANY entries below are checked whether
		// or not it was found and are appended after it, so the list holds zero to four beans.
		if(controlBean != null){
			controlBeanList.add(controlBean);
		}
		
		// Zusätzlich die ANY-Einträge für Objekt, Objekt-Area und Parent-Area prüfen
		if(objectName != null){
			// (Objekt, ANY, ANY)
			hashName = new StringBuffer();
			// Matches an entry configured for this object class with ANY in both area parts, e.g.
			// DOCUMENT||ANY||ANY.
			hashName.append(objectName);
			hashName.append(DELIM);
			hashName.append(ANY);
			hashName.append(DELIM);
			hashName.append(ANY);
			ContextMenuControlBean controlBeanObjectAny = getContextMenuControlBean(hashName.toString());
			if(controlBeanObjectAny != null){
				controlBeanList.add(controlBeanObjectAny);
			}
		}
		if(objectAreaName != null){
			// (ANY, ObjArea, ANY)
			hashName = new StringBuffer();
			// Matches ANY||OBJECTAREA||ANY, an entry for the object area alone.
			hashName.append(ANY);    // Objektname
			hashName.append(DELIM);
			hashName.append(objectAreaName);   // Objektarea
			hashName.append(DELIM);
			hashName.append(ANY);   // ParentArea
			ContextMenuControlBean controlBeanObjectAreaAny = getContextMenuControlBean(hashName.toString());
			if(controlBeanObjectAreaAny != null){
				controlBeanList.add(controlBeanObjectAreaAny);
			}
		}		
		if(parentAreaName != null){
			// (ANY, ANY, ParentA.)
			hashName = new StringBuffer();
			// Matches ANY||ANY||PARENTAREA, an entry for the parent area alone.
			hashName.append(ANY);    // Objektname
			hashName.append(DELIM);
			hashName.append(ANY);   // Objektarea
			hashName.append(DELIM);
			hashName.append(parentAreaName);   // ParentArea
			ContextMenuControlBean controlBeanParentObjectAreaAny = getContextMenuControlBean(hashName.toString());
			if(controlBeanParentObjectAreaAny != null){
				controlBeanList.add(controlBeanParentObjectAreaAny);
			}
		}
		return controlBeanList;
	}

	/**
	 * Looks up one exact key under actualMandator, and callers treat a null result as no entry for
	 * that key. actualMandator stays null if no request with a locale set it, and lookups then
	 * pass a null mandator.
	 */
	public ContextMenuControlBean getContextMenuControlBean(String hashName) {
		return (ContextMenuControlBean) xmlController.getConfig("ContextMenuController", actualMandator, hashName, isStatic);
	}

	public void performPostTask() {}

}
