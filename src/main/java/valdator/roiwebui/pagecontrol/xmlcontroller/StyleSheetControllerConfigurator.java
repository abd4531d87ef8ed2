/*
 * Parses a named stylesheet text from XML and stores it as a StyleSheetControlBean in the
 * "StyleSheetController" section. Every ${ImagePath} placeholder is replaced with the request
 * context path plus "/imageservlet". getAllStyleSheetControlBeans builds the effective style
 * table: the "default" mandator's entries, overlaid by the request mandator's entries when that
 * mandator has any.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.pagecontrol.beans.StyleSheetControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StyleSheetControllerConfigurator implements
		XmlConfiguratorInterface {

	private String userName=null;
	private SessionController sessionController=null;
	private StringUtils stringUtils=new StringUtils();
	private XmlController xmlController=null;
	private String mandatorIdent=null;
	private WebContext webContext=null;
	private String actualMandator=null;	
	private boolean isStatic=false;
	private String imagePath=null;
	
	public static Hashtable pathIdHash=new Hashtable();

	public StyleSheetControllerConfigurator() {		
	}
	
	public StyleSheetControllerConfigurator(HttpServletRequest request) throws Exception {
		xmlController=XmlController.getInstance(request);
		isStatic=xmlController.getIsStatic(this);		

		webContext=WebContext.getInstance(request);	
		if (webContext.getLocale()!=null) {
			actualMandator=webContext.getLocale().getVariant();	
			actualMandator=actualMandator==null?"":actualMandator;
		}	
	}	
	
	/**
	 * Parsing only runs when the request reports a context path, because imagePath is built from
	 * it; otherwise nothing is stored.
	 */
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic=isStatic;
		webContext=WebContext.getInstance(request);	
		this.mandatorIdent=mandatorIdent;
		sessionController = (SessionController) WebSessionHelper.getSessionController(request);
		userName=sessionController.getLoginUser().getName();
		this.xmlController=xmlController;
		if (request.getContextPath()!=null) {
			// For example, context path "/app" gives "/app/imageservlet".
			imagePath=new StringBuffer().append(request.getContextPath()).append("/imageservlet").toString();
			parseStyleSheet(xmlDoc);		
		}
	}
	
	private void parseStyleSheet(Node subNode) {
		try {
			XMLUtils xu=new XMLUtils();
			StyleSheetControlBean styleSheetControlBean=new StyleSheetControlBean();
			String name=null;
			StringBuffer styleSheet=null;
			NodeList nodeList=subNode.getChildNodes();
			int len=nodeList.getLength();
			for(int i=0;i<len;i++) {
				Node xmeSub=nodeList.item(i);
				if (xmeSub.getNodeName().equals("Name")) {
					name=xu.getValueFromNode(xmeSub);
					continue;
				}
				if (xmeSub.getNodeName().equals("StyleSheet")) {
					// With imagePath "/app/imageservlet", "url(${ImagePath}/x.gif)" becomes
					// "url(/app/imageservlet/x.gif)". A StyleSheet element with null text throws
					// NullPointerException, which the catch below prints, and no bean is saved.
					styleSheet=new StringBuffer(xu.getValueFromNode(xmeSub).replaceAll("\\$\\{ImagePath\\}", imagePath));
					continue;
				}								
			}		
			styleSheetControlBean.setName(name);
			styleSheetControlBean.setStyleSheet(styleSheet);
			// Without a StyleSheet element, the bean is saved with a null stylesheet.
			xmlController.saveConfig("StyleSheetController", mandatorIdent, name, styleSheetControlBean, isStatic);
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Looks up under actualMandator only, with no fallback to "default".
	 */
	public StyleSheetControlBean getStyleSheetControlBean(String name) {
		StyleSheetControlBean cbRet=null;
		cbRet=(StyleSheetControlBean)xmlController.getConfig("StyleSheetController", actualMandator, name, isStatic);
		return(cbRet);
	}
	
	
	/**
	 * With an empty or null mandator, the default table is returned without the copy step.
	 */
	public Hashtable getAllStyleSheetControlBeans() {
		Hashtable allStyles=xmlController.getConfig("StyleSheetController","default", isStatic);
		// Hole die Styles des Mandanten
		if (actualMandator!=null && actualMandator.length()>0) {
			Hashtable mandatorStyles=xmlController.getConfig("StyleSheetController", actualMandator, isStatic, true);
			// Nur falls der Mandator einschränkungen/Überschreibungen hat
			if (mandatorStyles!=null) {
				// Erst eine Kopie erzeugen
				Hashtable newAllStyles=new Hashtable();
				Enumeration keys=allStyles.keys();
				while (keys.hasMoreElements()) {
					String key=(String)keys.nextElement();
					newAllStyles.put(key, allStyles.get(key));
				}
				allStyles=newAllStyles;
				// Übernehme die ggf. geänderten Werte
				keys=mandatorStyles.keys();
				while (keys.hasMoreElements()) {
					String key=(String)keys.nextElement();
					allStyles.remove(key);
					allStyles.put(key, mandatorStyles.get(key));
				}
			}
		}
		return allStyles;
	}


	public void performPostTask() {
				
	}	
}
