/*
 * Reads one configured element's ClassName, Action, Url, ParameterIdentifier, Parameters and
 * TransParameters children into a ClassNameActionControlBean and saves it in the XmlController
 * under the key CLASSNAME_Action. It then serves lookups by that same key. configure fills the
 * fields and parses. An instance built from a request instead takes the controller, the static
 * flag and the mandator from that request, and is used for lookups. Parameters and TransParameters
 * use the same Parameter/Name/Value parsing but fill separate Hashtables.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ClassNameActionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassNameActionControllerConfigurator implements XmlConfiguratorInterface {
	private XmlController xmlController = null;
	private String mandatorIdent = null;
	private WebContext webContext = null;
	/**
	 * Locale variant of the request, used as the mandator when looking entries up, while saved
	 * entries use mandatorIdent. Only the request constructor sets it, and it stays null when the
	 * request has no locale.
	 */
	private String actualMandator = null;
	private boolean isStatic = false;
		
	public ClassNameActionControllerConfigurator() {}
	
	public ClassNameActionControllerConfigurator(HttpServletRequest request) throws Exception {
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
	 * The arguments are stored before parsing because parseAction reads xmlController,
	 * mandatorIdent and isStatic when it saves the bean.
	 */
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
	    webContext = WebContext.getInstance(request);
		this.isStatic = isStatic;
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parseAction(xmlDoc);
	}


	private void parseAction(Node subNode){
		XMLUtils xu = new XMLUtils();
		ClassNameActionControlBean acb = new ClassNameActionControlBean();
		String name = null;
		String action = null;

		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("ClassName")) {
				name = xu.getValueFromNode(xmeSub);
				acb.setClassName(name.toUpperCase());
			} else if (xmeSub.getNodeName().equals("Action")) {
				action = xu.getValueFromNode(xmeSub);
				acb.setAction(action);
			} else if (xmeSub.getNodeName().equals("Url")) {
				acb.setUrl(xu.getValueFromNode(xmeSub));
			} else if (xmeSub.getNodeName().equals("ParameterIdentifier")) {
				acb.setParameterIdentifier(xu.getValueFromNode(xmeSub));
			} else if (xmeSub.getNodeName().equals("Parameters")) {
				Hashtable parameters = new Hashtable();
				parseParameters(xmeSub, parameters);
				acb.setParameters(parameters);
			} else if (xmeSub.getNodeName().equals("TransParameters")) {
				Hashtable parameters = new Hashtable();
				parseTransParameters(xmeSub, parameters);
				acb.setTransParameters(parameters);
			}
		}
		// The class name is upper-cased but the action is not, so a lookup matches the class name
		// in any case and the action only exactly. For example, ClassName "Order" and Action
		// "edit" give the key "ORDER_edit". A missing element turns into the text "null" in the
		// key, as in "null_edit" or "ORDER_null".
		xmlController.saveConfig("ClassNameActionController", mandatorIdent, (name==null ? name : name.toUpperCase())+"_"+action, acb, isStatic);
	}

	private void parseTransParameters(Node subNode, Hashtable params){
		XMLUtils xu = new XMLUtils();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Parameter")) {
				parseParameter(xmeSub, params);
			}
		}
	}

	private void parseParameters(Node subNode, Hashtable params){
		XMLUtils xu = new XMLUtils();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Parameter")) {
				parseParameter(xmeSub, params);
			}
		}
	}

	private void parseParameter(Node subNode, Hashtable params){
		XMLUtils xu = new XMLUtils();
		String name=null;
		String value=null;
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Name")) {
				name = xu.getValueFromNode(xmeSub);
			} else if (xmeSub.getNodeName().equals("Value")) {
				value = xu.getValueFromNode(xmeSub);
			}
		}
		// If Name or Value is repeated, the last one wins. Hashtable rejects a null key or value
		// with NullPointerException, so each Parameter needs both a Name and a Value child.
		params.put(name, value);
	}

	/**
	 * Builds the same key as parseAction from className and action. className must not be null
	 * because it is upper-cased here.
	 */
	public ClassNameActionControlBean getClassNameActionControlBean(String className, String action) {
		return (ClassNameActionControlBean) xmlController.getConfig("ClassNameActionController", actualMandator, className.toUpperCase()+"_"+action ,isStatic);
	}

	public void performPostTask() {
	}
}
