/*
 * Builds a named set of quick-action references from XML. Each QuickAction child becomes a
 * QuickActionDefBean holding a sort order and an identifier, and these are collected into a list
 * on a QuickActionSetBean registered under "QuickActionSet". If a set is already stored under
 * actualMandator for the parsed Identifier, parsing modifies that stored bean in place and saves
 * nothing new. getQuickActionSetBean sorts a set's list by sort order the first time it is read. A
 * class-wide lock together with the bean's sorted flag makes that sort happen once per bean.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.QuickActionControlBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionDefBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionSetBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuickActionSetConfigurator implements
		XmlConfiguratorInterface {

	private XmlController xmlController=null;
	private String mandatorIdent=null;
	private WebContext webContext=null;
	private String actualMandator=null;
	private boolean isStatic=false;
		
	public QuickActionSetConfigurator() {
		
	}
		
	public QuickActionSetConfigurator(HttpServletRequest request) throws Exception {
		xmlController=XmlController.getInstance(request);
		isStatic=xmlController.getIsStatic(this);		

		webContext=WebContext.getInstance(request);	
		if (webContext.getLocale()!=null) {
			actualMandator=webContext.getLocale().getVariant();			
			actualMandator=actualMandator==null?"":actualMandator;
		}		
	}
	
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic=isStatic;
		webContext=WebContext.getInstance(request);	
		this.mandatorIdent=mandatorIdent;
		this.xmlController=xmlController;
		parseQuickActionSetEntry(xmlDoc);
	}

	
	/**
	 * The lookup and the swap to an existing bean happen when Identifier is read. Identifier must
	 * therefore precede QuickActions for the list to reach a previously stored set; otherwise the
	 * list lands on the fresh bean, which is then dropped.
	 */
	private void parseQuickActionSetEntry(Node subNode) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();
		QuickActionSetBean controlBean=new QuickActionSetBean();	
		// Objekt namen herausfinden und als key verwenden.
		String identifier=null;
		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		boolean alreadyDefined=false;
		
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("Identifier")) {
				identifier=xu.getValueFromNode(xmeSub);
				QuickActionSetBean qasb=(QuickActionSetBean) xmlController.getConfig("QuickActionSet",actualMandator,identifier, isStatic);
				if (qasb!=null) {
					alreadyDefined=true;
					controlBean=qasb;				
				}	
				controlBean.setIdentifier(identifier);	
				continue;
			}
			if (xmeSub.getNodeName().equals("QuickActions")) {
				ArrayList quickActions=new ArrayList();
				parseQuickActions(xmeSub, quickActions);
				controlBean.setQuickActions(quickActions);
				continue;
			}		
		}

		// An existing bean was changed in place, so only a newly built set is saved.
		if (!alreadyDefined){
			xmlController.saveConfig("QuickActionSet", mandatorIdent, identifier, controlBean, isStatic);	
		}
	}

	
	public void storeConfig(QuickActionControlBean controlBean) {
		xmlController.saveConfig("QuickActionSet", actualMandator, controlBean.getIdentifier(), controlBean, isStatic);	
	}
	
	private void parseQuickActions(Node subNode, ArrayList params) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();

		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("QuickAction")) {
				parseQuickAction(xmeSub, params);
				continue;
			}
		}
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on a missing or non-numeric SortOrder, and
	 * that exception leaves configure. A QuickAction with neither field is still added to the
	 * list.
	 */
	private void parseQuickAction(Node subNode, ArrayList params) {
		// Nodes des DOMS abarbeiten
		XMLUtils xu=new XMLUtils();

		NodeList nodeList=subNode.getChildNodes();
		int len=nodeList.getLength();
		QuickActionDefBean qadb=new QuickActionDefBean();
		for(int i=0;i<len;i++) {
			Node xmeSub=nodeList.item(i);	
			if (xmeSub.getNodeName().equals("SortOrder")) {
				qadb.setSortOrder(Integer.parseInt(xu.getValueFromNode(xmeSub)));
				continue;
			}	
			if (xmeSub.getNodeName().equals("Identifier")) {
				qadb.setIdentifier(xu.getValueFromNode(xmeSub));	
				continue;
			}				
		}		
		params.add(qadb);
	}
	
	/**
	 * The lock is static, so it is shared by every instance and every request that sorts a stored
	 * set.
	 */
	private static Object sortSync=new Object();
	
	/**
	 * The sorted flag is checked and set under the lock before sorting, so two concurrent readers
	 * cannot both sort the same shared list.
	 */
	public QuickActionSetBean getQuickActionSetBean(String name) {
		QuickActionSetBean qasb=(QuickActionSetBean) xmlController.getConfig("QuickActionSet", actualMandator, name, isStatic);
		synchronized (sortSync) {
			// A name with no stored set leaves qasb null, and null is returned.
			if (qasb!=null && !qasb.isSorted()){
				qasb.setSorted(true);
				QuickActionSetSortComparator qassc=new QuickActionSetSortComparator();
				Collections.sort(qasb.getQuickActions(),qassc);
			}
		}
		return qasb;
	}
	
	public void performPostTask() {
		
	}
	
	/**
	 * Orders entries ascending by sort order. For example, 3 against 1 gives 2, so 1 comes first.
	 * Collections.sort is stable, so equal sort orders keep their XML order.
	 */
	private class QuickActionSetSortComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			int iRet=0;
			QuickActionDefBean si1=(QuickActionDefBean) o1;
			QuickActionDefBean si2=(QuickActionDefBean) o2;			
			iRet=si1.getSortOrder()-si2.getSortOrder();

			return iRet;
		}	
		
	}	
}
