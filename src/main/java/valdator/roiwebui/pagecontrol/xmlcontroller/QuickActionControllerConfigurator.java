/*
 * Reads one quick-action definition from an XML node into a QuickActionControlBean and registers
 * it with the XmlController in the "QuickActionController" section, keyed by mandator and
 * identifier. On the XML path, configure sets the shared fields and then calls
 * parseQuickActionControllerEntry. That method hands Parameters and TransParameters children to
 * their own walkers, and both walkers send each Parameter through parseParameter into a Hashtable.
 * Parsing stores under the mandatorIdent given to configure. Lookups and storeConfig use
 * actualMandator instead, which only the request constructor fills in.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.QuickActionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuickActionControllerConfigurator implements
		XmlConfiguratorInterface {

	private XmlController xmlController=null;
	private String mandatorIdent=null;
	private WebContext webContext=null;
	private String actualMandator=null;
	private boolean isStatic=false;
		
	public QuickActionControllerConfigurator() {
		
	}
		
	/**
	 * Takes the controller and the static flag from the request. actualMandator becomes the locale
	 * variant, with a missing variant mapped to "", and it stays null when the context has no
	 * locale.
	 */
	public QuickActionControllerConfigurator(HttpServletRequest request) throws Exception {
		xmlController=XmlController.getInstance(request);
		isStatic=xmlController.getIsStatic(this);		

		webContext=WebContext.getInstance(request);	
		if (webContext.getLocale()!=null) {
			actualMandator=webContext.getLocale().getVariant();	
			actualMandator=actualMandator==null?"":actualMandator;
		}	
	}
	
	/**
	 * The fields must be assigned before parsing, because the final saveConfig call reads
	 * xmlController, mandatorIdent and isStatic.
	 */
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic=isStatic;
		webContext=WebContext.getInstance(request);	
		this.mandatorIdent=mandatorIdent;
		this.xmlController=xmlController;
		parseQuickActionControllerEntry(xmlDoc);
	}

	
	/**
	 * Child elements are matched by exact name, and unknown ones such as whitespace text nodes are
	 * skipped. When a name repeats, the last occurrence wins. Identifier and access identifier are
	 * set only after the loop, so their position among the children does not matter. With no
	 * Identifier child, null is passed as the storage key.
	 */
	private void parseQuickActionControllerEntry(Node subNode) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();
		QuickActionControlBean controlBean=new QuickActionControlBean();	
		// Objekt namen herausfinden und als key verwenden.
		String identifier=null;
		String accessIdentifier=null;
		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("Action")) {
				controlBean.setAction(xu.getValueFromNode(xmeSub));
				continue;
			}
			if (xmeSub.getNodeName().equals("Identifier")) {
				identifier=xu.getValueFromNode(xmeSub);
				continue;
			}
			if (xmeSub.getNodeName().equals("ParameterAccessIdentifier")) {
				accessIdentifier=xu.getValueFromNode(xmeSub);
				continue;
			}
			if (xmeSub.getNodeName().equals("ObjectAccess")) {
				controlBean.setObjectAccess(xu.getValueFromNode(xmeSub));
				continue;
			}
			if (xmeSub.getNodeName().equals("IconImage")) {
				controlBean.setIconImage(xu.getValueFromNode(xmeSub));
				continue;
			}			
			if (xmeSub.getNodeName().equals("Text")) {
				controlBean.setText(xu.getValueFromNode(xmeSub));
				continue;
			}
			if (xmeSub.getNodeName().equals("NeedsObjectId")) {
				// new Boolean(String) is true only for "true" in any letter case, so "TRUE" gives
				// true while "yes", "1" or null give false.
				controlBean.setNeedsObjectId(new Boolean(xu.getValueFromNode(xmeSub)));
				continue;
			}
			if (xmeSub.getNodeName().equals("Parameters")) {
				// Each Parameters element gets a fresh table, so a second Parameters element
				// replaces the first one's entries instead of merging with them.
				Hashtable parameters=new Hashtable();
				parseParameters(xmeSub, parameters);
				controlBean.setParameters(parameters);
				continue;
			}
			if (xmeSub.getNodeName().equals("TransParameters")) {
				Hashtable parameters=new Hashtable();
				parseTransParameters(xmeSub, parameters);
				controlBean.setTransParameters(parameters);
				continue;
			}			
		}
		
		controlBean.setIdentifier(identifier);
		controlBean.setParameterAccessIdentifier(accessIdentifier);
		xmlController.saveConfig("QuickActionController", mandatorIdent, identifier, controlBean, isStatic);	
	}

			

	
	/**
	 * Stores under the request mandator and the bean's own identifier, not under the mandatorIdent
	 * used during parsing.
	 */
	public void storeConfig(QuickActionControlBean controlBean) {
		xmlController.saveConfig("QuickActionController", actualMandator, controlBean.getIdentifier(), controlBean, isStatic);	
	}

	
	
	private void parseParameters(Node subNode, Hashtable params) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();

		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("Parameter")) {
				parseParameter(xmeSub, params);
				continue;
			}
		}
	}
	
	/**
	 * Hashtable.put throws NullPointerException on a null key or value. A Parameter lacking Name
	 * or Value therefore aborts the whole entry, and the exception propagates out of configure. A
	 * repeated Name overwrites the earlier value.
	 */
	private void parseParameter(Node subNode, Hashtable params) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();
		String name=null;
		String value=null;
		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("Name")) {
				name=xu.getValueFromNode(xmeSub);
				continue;
			}	
			if (xmeSub.getNodeName().equals("Value")) {
				value=xu.getValueFromNode(xmeSub);
				continue;
			}	
		}		
		params.put(name,value);
	}
	
	/**
	 * Works the same as parseParameters, but the resulting table ends up as the bean's
	 * transParameters.
	 */
	private void parseTransParameters(Node subNode, Hashtable params) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();

		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("Parameter")) {
				parseParameter(xmeSub, params);
				continue;
			}
		}
	}
	
	/**
	 * Reads with actualMandator, so it depends on the request constructor having run.
	 */
	public QuickActionControlBean getQuickActionControlBean(String name) {
		return (QuickActionControlBean) xmlController.getConfig("QuickActionController", actualMandator, name, isStatic);
	}

	public void performPostTask() {
		
	}

}
