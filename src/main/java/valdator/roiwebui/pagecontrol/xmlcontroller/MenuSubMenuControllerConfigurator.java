/*
 * Parses one MenuSubMenu XML element into a MenuSubMenuControlBean, saves it through the
 * XmlController under "MenuSubMenuController" for the mandatorIdent given to configure, and later
 * links it into the parents named in its BelongsTo elements. configure must run first, because it
 * sets the controller, mandator ident and static flag that parsing and saving read. When BelongsTo
 * entries exist, the configurator registers itself with addToPostTasks, and performPostTask then
 * appends an entry for this submenu to each parent menu, submenu or group it finds. Lookups
 * through getMenuSubMenuControlBean use the request's locale variant as mandator, not the
 * mandatorIdent.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuBelongsToBean;
import valdator.roiwebui.pagecontrol.beans.MenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuGroupControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuSubMenuControlBean;
import valdator.roiwebui.pagecontrol.common.MenuParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuSubMenuControllerConfigurator implements XmlConfiguratorInterface 
{
		private	String 							mandatorIdent	=	null;
		private WebContext						webContext		=	null;
		private XmlController 					xmlController	=	null;
		private MenuParserHelper				menuParserHelper=	null;
		/**
		 * Locale variant taken as the mandator for reads; it stays null when the request has no
		 * locale.
		 */
		private	String							actualMandator	=	null;
		/**
		 * Bean built by the most recent parse; performPostTask works on it, so a second configure
		 * on the same instance replaces the bean it will link.
		 */
		private	MenuSubMenuControlBean			subMenuControlBean	=	null;
		private	boolean			isStatic	=	false;
		
		/**
		 * Parsing constructor: it creates the helper that parseMenuSubMenuController uses for
		 * BelongsTo and parseMenuEntries uses for entry types.
		 */
		public MenuSubMenuControllerConfigurator()
		{
			menuParserHelper	= new MenuParserHelper();
		}
		
		/**
		 * Lookup constructor: it takes the controller, static flag and mandator from the request
		 * so getMenuSubMenuControlBean can read saved beans.
		 */
		public MenuSubMenuControllerConfigurator(HttpServletRequest request) throws Exception 
		{
			xmlController		= XmlController.getInstance(request);
			isStatic			= xmlController.getIsStatic(this);
			webContext			= WebContext.getInstance(request);
			// A null variant becomes the empty string; a null locale leaves actualMandator
			// unchanged.
			if(webContext.getLocale()!=null)
				actualMandator	= (webContext.getLocale().getVariant()==null ? (actualMandator=""): (actualMandator=webContext.getLocale().getVariant()));
		}

		/**
		 * Parsed beans are saved under the passed mandatorIdent, and the lookups in performPostTask
		 * use it too.
		 */
		public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception 
		{
			this.isStatic		= isStatic;
			this.webContext		= WebContext.getInstance(request);
			if(webContext.getLocale()!=null)
				actualMandator	= (webContext.getLocale().getVariant()==null ? (actualMandator=""): (actualMandator=webContext.getLocale().getVariant()));
			this.mandatorIdent	=mandatorIdent;
			this.xmlController	= xmlController;
			// Parsing runs last because saving and post-task registration read the fields set
			// above.
			parseMenuSubMenuController(xmlDoc);
		}
		
		
		/* 
		 * <MenuSubMenu>
		 *             <Identifier></Identifier>
		 *             <TextKey></TextKey>
		 *             <Icon></Icon>
		 *             <MenuEntries>
		 *             	<SubMenu></SubMenu>
		 *             	<Group></Group>
		 *             	<Entry></Entry>
		 *             	<Seperator></Seperator>
		 *             </MenuEntries>
		 *             <BelongsTo></BelongsTo>
		 *
		 *         </MenuSubMenu>
		 */
		private void parseMenuSubMenuController(Node subNode) throws Exception
		{
			try
			{
		        XMLUtils 			xu					= new XMLUtils();
		        subMenuControlBean						= new 	MenuSubMenuControlBean();
		        String				identifier			= null;
		        // Collects the entries of every BelongsTo element, so several BelongsTo elements
		        // add up instead of replacing each other.
		        ArrayList			belongsTo			= new ArrayList();
		        
		        NodeList nodeList = subNode.getChildNodes();
		        int len = nodeList.getLength();
		        // Children with other names, such as whitespace text nodes, are skipped; a
		        // repeated Identifier, TextKey, Icon or MenuEntries element overwrites the earlier
		        // value.
		        for (int i = 0; i < len; i++) /* für jeden Eintrag...*/
		        {
		            Node xmeSub = nodeList.item(i); /* den Knoten (Node) auslesen */
		            
		            if(xmeSub.getNodeName().equals("Identifier")) 
		            {
		            	identifier	= xu.getValueFromNode(xmeSub);
		            	subMenuControlBean.setIdentifier(identifier);
		            }
		            else if(xmeSub.getNodeName().equals("TextKey")) 
		            	subMenuControlBean.setTextKey(xu.getValueFromNode(xmeSub));
		            else if(xmeSub.getNodeName().equals("Icon")) 
		            	subMenuControlBean.setIcon(xu.getValueFromNode(xmeSub));
		            else if(xmeSub.getNodeName().equals("MenuEntries")) 
		            	subMenuControlBean.setMenuEntries(parseMenuEntries(xmeSub));
	            	else if(xmeSub.getNodeName().equals("BelongsTo")) 
		       			menuParserHelper.parseBelongsTo(xmeSub, belongsTo);
		        }
		        // Only a submenu with at least one parent is registered for the post task; without
		        // one it is just saved.
		        if(belongsTo!=null && belongsTo.size()>0)
		        {
		        	subMenuControlBean.setBelongsTo(belongsTo);
		        	xmlController.addToPostTasks(this);
		        }
		        // Saved under the Identifier text; with no Identifier element the key is null.
		        xmlController.saveConfig("MenuSubMenuController", mandatorIdent, identifier, subMenuControlBean, isStatic);
			}
			catch (Exception e) {
				// Any exception is printed and swallowed, so configure returns normally; a failure
				// before saveConfig leaves nothing saved for this element.
				e.printStackTrace(System.err);
			}
		}

		/*
		 *  <MenuEntries>
		 *             	<SubMenu></SubMenu>
		 *             	<Group></Group>
		 *             	<Entry></Entry>
		 *             	<Seperator></Seperator>
		 *             </MenuEntries>
		 */
		
		private ArrayList parseMenuEntries(Node subNode)
		{
			// Entries keep document order; when an exception stops the loop, the entries collected
			// so far are still returned.
			ArrayList 				menuEntries	= new ArrayList();
			
			try
			{
				XMLUtils 			xu			= new XMLUtils();
		        NodeList 			nodeList 	= subNode.getChildNodes();
		        int 				len 		= nodeList.getLength();
		        for (int i = 0; i < len; i++) /* für jeden Eintrag...*/
		        {
		            Node xmeSub = nodeList.item(i); /* den Knoten (Node) auslesen */
		            // HiddenSeperator is accepted too; any other child name is ignored.
		            if(		xmeSub.getNodeName().equals("SubMenu") 	|| 	xmeSub.getNodeName().equals("Group") || xmeSub.getNodeName().equals("Entry") ||
		            		xmeSub.getNodeName().equals("Seperator") || xmeSub.getNodeName().equals("HiddenSeperator"))
		            {
		            	String 				sortOrderStr=	(String)xu.getNodeAttributes(xmeSub).get("sortOrder");
		            	MenuEntryBean		entryBean	=	new MenuEntryBean();
		            	entryBean.setIdentifier(xu.getValueFromNode(xmeSub));
		            	entryBean.setType(menuParserHelper.getType(xmeSub.getNodeName()));
		            	// A missing or empty sortOrder leaves the bean's default; sortOrder="10"
		            	// becomes Integer 10, while a non-numeric value throws
		            	// NumberFormatException, which ends the loop in the catch below.
		            	if(sortOrderStr!=null && sortOrderStr.length()>0)
		            		entryBean.setSortOrder(new Integer(sortOrderStr));
		            	menuEntries.add(entryBean);
		            }
		        }
			}
			catch (Exception e) {
				e.printStackTrace(System.err);
			}
			return menuEntries;
		}
		
		

		/**
		 * Reads with actualMandator, so it finds beans only when that variant equals the
		 * mandatorIdent they were saved under.
		 */
		public MenuSubMenuControlBean getMenuSubMenuControlBean(String name)
		{
			return(MenuSubMenuControlBean)(xmlController.getConfig("MenuSubMenuController", actualMandator, name, isStatic));
		}

		public void performPostTask()
		{
			// Reads back what is stored for this identifier; its identifier and parameter bean are
			// copied into the new parent entries.
			MenuEntryControlBean	subMenuBeanMand	=	(MenuEntryControlBean)(xmlController.getConfig("MenuSubMenuController", mandatorIdent, subMenuControlBean.getIdentifier(), isStatic));
			// Links are only added when the bean currently stored for this identifier under the
			// mandatorIdent has the same hashCode as the bean parsed here.
			if(	subMenuBeanMand!=null &&
				subMenuBeanMand.hashCode()==subMenuControlBean.hashCode())
			{
				// BelongsTo type 0 targets a MenuController config, 1 a MenuSubMenuController
				// config and 2 a MenuGroupController config; other types and parents not found are
				// skipped.
				int	len	=subMenuControlBean.getBelongsTo().size();
				for(int i=0; i<len; i++)
				{
					MenuBelongsToBean 	belongsToBean	= 	(MenuBelongsToBean)(subMenuControlBean.getBelongsTo().get(i));
					if(belongsToBean.getType()==0)
					{
						MenuControlBean menuBean	=	(MenuControlBean)(xmlController.getConfig("MenuController", mandatorIdent, belongsToBean.getIdentifier(), isStatic));
						if(menuBean!=null)
						{
							MenuEntryBean newEntryBean	= new MenuEntryBean();
							newEntryBean.setIdentifier(subMenuBeanMand.getIdentifier());
							// Every branch adds the entry with type 1 and the sort order given in
							// BelongsTo.
							newEntryBean.setType(1);
							newEntryBean.setSortOrder(belongsToBean.getSortOrder());
							// Only entries added to a top-level menu carry the parameter bean; the
							// submenu and group branches leave it unset.
							newEntryBean.setParameters(subMenuBeanMand.getParameterBean());
							// Creates the parent's list on first use so the add below cannot meet
							// a null list.
							if(menuBean.getMenuEntries()==null)
								menuBean.setMenuEntries(new ArrayList());
							// Appends without checking for an existing entry, so each run of
							// performPostTask adds another one.
							menuBean.getMenuEntries().add(newEntryBean);
						}
					}
					else if(belongsToBean.getType()==1)
					{
						MenuSubMenuControlBean subMenuBean	=	(MenuSubMenuControlBean)(xmlController.getConfig("MenuSubMenuController", mandatorIdent, belongsToBean.getIdentifier(), isStatic));
						if(subMenuBean!=null)
						{
							MenuEntryBean newEntryBean	= new MenuEntryBean();
							newEntryBean.setIdentifier(subMenuBeanMand.getIdentifier());
							newEntryBean.setType(1);
							newEntryBean.setSortOrder(belongsToBean.getSortOrder());
							if(subMenuBean.getMenuEntries()==null)
								subMenuBean.setMenuEntries(new ArrayList());
							subMenuBean.getMenuEntries().add(newEntryBean);
						}
					}
					else if(belongsToBean.getType()==2)
					{
						MenuGroupControlBean groupBean	=	(MenuGroupControlBean)(xmlController.getConfig("MenuGroupController", mandatorIdent, belongsToBean.getIdentifier(), isStatic));
						if(groupBean!=null)
						{
							MenuEntryBean newEntryBean	= new MenuEntryBean();
							newEntryBean.setIdentifier(subMenuBeanMand.getIdentifier());
							newEntryBean.setType(1);
							newEntryBean.setSortOrder(belongsToBean.getSortOrder());
							if(groupBean.getMenuEntries()==null)
								groupBean.setMenuEntries(new ArrayList());
							groupBean.getMenuEntries().add(newEntryBean);
						}
					}
				}
			}
		}
		
	}
