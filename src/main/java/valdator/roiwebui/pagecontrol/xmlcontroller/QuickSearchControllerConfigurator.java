/*
 * Parses one quick-search definition (name, text key, search option, parameter access identifier
 * and numeric sort order) into a QuickSearchControlBean. The bean is stored in the
 * "QuickSearchController" section, keyed by its name under the mandatorIdent given to configure.
 * Before parsing, configure also fetches the logged-in user's name through the session controller.
 * getQuickSearchControlBeans returns the whole section for the mandator taken from the request
 * locale.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuickSearchControllerConfigurator implements
		XmlConfiguratorInterface {

	private String userName=null;
	private SessionController sessionController=null;
	private StringUtils stringUtils=new StringUtils();
	private XmlController xmlController=null;
	private String mandatorIdent=null;
	private WebContext webContext=null;
	private String actualMandator=null;	
	private boolean isStatic=false;
	
	public QuickSearchControllerConfigurator() {

	}
	
	/**
	 * actualMandator is the locale variant, with a missing variant mapped to "". It stays null
	 * when no locale is set.
	 */
	public QuickSearchControllerConfigurator(HttpServletRequest request) throws Exception {
		xmlController=XmlController.getInstance(request);
		isStatic=xmlController.getIsStatic(this);		

		webContext=WebContext.getInstance(request);	
		if (webContext.getLocale()!=null) {
			actualMandator=webContext.getLocale().getVariant();		
			actualMandator=actualMandator==null?"":actualMandator;		
		}
	}	
	
	/**
	 * getLoginUser().getName() needs a session controller with a logged-in user; any exception
	 * here propagates out of configure before parsing starts.
	 */
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic=isStatic;	
		webContext=WebContext.getInstance(request);	
		this.mandatorIdent=mandatorIdent;
		sessionController = (SessionController) WebSessionHelper.getSessionController(request);
		userName=sessionController.getLoginUser().getName();
		this.xmlController=xmlController;
		parseQuickSearch(xmlDoc, request);		
	}
	
	/**
	 * Any exception inside, for example from the Integer conversion, is caught and discarded. The
	 * entry is then not saved, and configure still returns normally.
	 */
	private void parseQuickSearch(Node subNode, HttpServletRequest request) {
		try {
			XMLUtils xu=new XMLUtils();
			QuickSearchControlBean quickSearchControlBean=new QuickSearchControlBean();
			String name=null;
			String textKey=null;
			String searchOption=null;
			String parameterAccessIdentifier=null;
			Integer sortOrder=null;
			RoiWebUIHelper rwuh=new RoiWebUIHelper();
			NodeList nodeList=subNode.getChildNodes();
			int len=nodeList.getLength();
			for(int i=0;i<len;i++) {
				Node xmeSub=nodeList.item(i);
				if (xmeSub.getNodeName().equals("Name")) {
					name=xu.getValueFromNode(xmeSub);
					continue;
				}
				if (xmeSub.getNodeName().equals("ParameterAccessIdentifier")) {
					parameterAccessIdentifier=xu.getValueFromNode(xmeSub);
					continue;
				}				
				if (xmeSub.getNodeName().equals("TextKey")) {
					textKey=xu.getValueFromNode(xmeSub);
					continue;
				}				
				if (xmeSub.getNodeName().equals("SearchOption")) {					
					searchOption=xu.getValueFromNode(xmeSub);
					continue;
				}
				if (xmeSub.getNodeName().equals("SortOrder")) {					
					// new Integer(String) throws NumberFormatException for text like "abc", which
					// skips the save below.
					sortOrder=new Integer(xu.getValueFromNode(xmeSub));
					continue;
				}
			}

			
			
			// Elements that were absent leave their setter called with null.
			quickSearchControlBean.setName(name);
			quickSearchControlBean.setTextKey(textKey);
			quickSearchControlBean.setParameterAccessIdentifier(parameterAccessIdentifier);
			quickSearchControlBean.setSortOrder(sortOrder);
			quickSearchControlBean.setSearchOption(searchOption);
			
			xmlController.saveConfig("QuickSearchController", mandatorIdent, name, quickSearchControlBean, isStatic);	
		} catch (Exception e) {	
		}
	}
	
	/**
	 * Splits on commas, and StringTokenizer drops empty tokens, so "a,,b" yields [a, b]. A null
	 * string, or one made only of commas, returns null rather than an empty list.
	 */
	private ArrayList getArrayList(String s) {
		ArrayList aList=null;
		StringTokenizer st =null;
		if (s != null) {
			st = new StringTokenizer(s, ",");
			int actionsLen = st.countTokens();
			if (actionsLen > 0) {
				aList = new ArrayList();
				for (int j = 0; j < actionsLen; j++) {
					aList.add(st.nextToken());
				}
			}
		}		
		return(aList);
	}
	
	public Hashtable getQuickSearchControlBeans() {
		Hashtable hash=xmlController.getConfig("QuickSearchController", actualMandator, isStatic);
		return(hash);
	}

	public void performPostTask() {
		
	}	
}
