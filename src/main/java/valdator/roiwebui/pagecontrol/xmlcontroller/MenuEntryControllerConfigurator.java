/*
 * Reads a menu entry definition from an XML node into a MenuEntryControlBean and saves it in the
 * XmlController under the key "MenuEntryController", the mandator and the entry identifier, then
 * later links the entry into its target menus. configure must run first, because it sets the
 * controller, mandator and static flag that parsing and saving use. When the definition has
 * BelongsTo children, parsing registers this object as a post task, and performPostTask then
 * appends a type 5 MenuEntryBean to each named menu, sub menu or group it can find.
 * getMenuEntryControlBean reads saved beans back under the mandator taken from the request locale.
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
import valdator.roiwebui.pagecontrol.common.ParameterParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuEntryControllerConfigurator implements XmlConfiguratorInterface {

   /**
    * Mandator the bean is saved and linked under; only configure sets it.
    */
   private String              mandatorIdent     = null;
   private WebContext          webContext        = null;
   private XmlController       xmlController     = null;
   private MenuParserHelper    menuParserHelper  = null;
   /**
    * Locale variant of the request, or "" when the variant is null; it stays null when the request
    * has no locale. Only reads use it, so a bean saved under mandatorIdent "x" is found only when
    * the variant is also "x".
    */
   private String              actualMandator    = null;
   /**
    * Bean built by the last parse; performPostTask compares it with the stored bean and walks its
    * belongsTo list.
    */
   private MenuEntryControlBean menuEntryControlBean = null;
   private boolean               isStatic         = false;
   

   /**
    * constructor
    */
   public MenuEntryControllerConfigurator() {
      // The helper parses the BelongsTo elements during configure.
      this.menuParserHelper = new MenuParserHelper();
   }
   
   /**
    * Prepares the object for lookups without parsing anything: the controller and static flag come
    * from the request, and the mandator comes from the locale variant.
    */
   public MenuEntryControllerConfigurator(HttpServletRequest request) throws Exception {
      this.xmlController  = XmlController.getInstance(request);
      this.isStatic       = this.xmlController.getIsStatic(this);
      this.webContext     = WebContext.getInstance(request);
      if(this.webContext.getLocale() != null) {
         this.actualMandator  = this.webContext.getLocale().getVariant();
         // A null variant is stored as "" so that lookups get a non-null mandator key.
         this.actualMandator  = ((this.actualMandator == null) ? (this.actualMandator = "") : this.actualMandator);
      }
   }

   public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
      this.isStatic       = isStatic;
      this.webContext     = WebContext.getInstance(request);
      if(this.webContext.getLocale() != null) {
         this.actualMandator  = this.webContext.getLocale().getVariant();
         this.actualMandator  = ((this.actualMandator == null) ? (this.actualMandator = "") : this.actualMandator);
      }
      this.mandatorIdent  = mandatorIdent;
      this.xmlController  = xmlController;
      // Parsing runs last because it saves and registers through the controller and mandator
      // assigned just above.
      parseMenuEntryController(xmlDoc);
   }
   
   /**
    * method to parse the XML document
    * 
    * @param subNode Node to parse
    */
   private void parseMenuEntryController(Node subNode) throws Exception {
      // Any failure while parsing is printed and swallowed, so a bad element leaves this
      // definition unsaved instead of making configure throw.
      try {
         // xml utils       
         XMLUtils          xu             = new XMLUtils();
         // bean for menu entry
         this.menuEntryControlBean      = new MenuEntryControlBean();
         String            identifier  = null;
         ArrayList         belongsTo   = new ArrayList();
         // child nodes
         NodeList nodeList             = subNode.getChildNodes();
         int len                       = nodeList.getLength();
         // Child elements are matched by name, and text nodes and unknown names fall through. A
         // repeated element overwrites the earlier value; for example, with two Identifier
         // elements the second one wins.
         for(int i=0;i<len;i++) {
            Node              xmeSub      = nodeList.item(i);
            // Identifier
            if(xmeSub.getNodeName().equals("Identifier")) {
               identifier = xu.getValueFromNode(xmeSub);
               this.menuEntryControlBean.setIdentifier(identifier);
            }
            // ParameterIdentifier
            else if(xmeSub.getNodeName().equals("ParameterIdentifier")) {
               this.menuEntryControlBean.setParameterIdentifier(xu.getValueFromNode(xmeSub));
            }
            // ParameterAccessIdentifier
            else if(xmeSub.getNodeName().equals("ParameterAccessIdentifier")) {
               this.menuEntryControlBean.setParameterAccessIdentifier(xu.getValueFromNode(xmeSub));
            }
            // TextKey
            else if(xmeSub.getNodeName().equals("TextKey")) {
               this.menuEntryControlBean.setTextKey(xu.getValueFromNode(xmeSub));
            }
            // Icon
            else if(xmeSub.getNodeName().equals("Icon")) {
               this.menuEntryControlBean.setIcon(xu.getValueFromNode(xmeSub));
            }
            // MultipleIds
            else if(xmeSub.getNodeName().equals("MultipleIds")) {
               // new Boolean(String) gives true only for "true" in any letter case, so "yes", "1"
               // or an empty value all give false.
               this.menuEntryControlBean.setMultipleIds(new Boolean(xu.getValueFromNode(xmeSub)));
            }
            // BelongsTo (defines where to add this menu entry)
            else if(xmeSub.getNodeName().equals("BelongsTo")) {
               // The helper appends the parsed targets to belongsTo, so several BelongsTo elements
               // accumulate into one list.
               this.menuParserHelper.parseBelongsTo(xmeSub, belongsTo);
            }
            // Parameters
            else if(xmeSub.getNodeName().equals("Parameters")) {
               this.menuEntryControlBean.setParameterBean(ParameterParserHelper.processParameters(xmeSub)); 
            }
         }   
         // Only entries with at least one target are registered, so performPostTask can rely on
         // belongsTo being set and non-empty.
         if(belongsTo != null && belongsTo.size() > 0) {
            this.menuEntryControlBean.setBelongsTo(belongsTo);
            // Registers this object so that the controller calls performPostTask later; the
            // targets are looked up only at that point.
            this.xmlController.addToPostTasks(this);
         }
         // The bean is saved even when it has no targets; without an Identifier element the key is
         // null.
         this.xmlController.saveConfig("MenuEntryController", this.mandatorIdent, identifier, this.menuEntryControlBean, this.isStatic);
      } catch(Exception e) {
         e.printStackTrace(System.err);
      }
   }
   
   /**
    * Looks the bean up under actualMandator, the request's locale variant, and not under the
    * mandator that configure used.
    */
   public MenuEntryControlBean getMenuEntryControlBean(String name) {
      return (MenuEntryControlBean)this.xmlController.getConfig("MenuEntryController", this.actualMandator, name, this.isStatic);
   }
   
   /**
    * Nothing is added unless the bean stored under this identifier has the same hash code as the
    * one this object parsed, which keeps an object whose bean was replaced under the same key from
    * linking it. Targets are skipped without error when they are missing under the same mandator
    * and static flag, or when their type is not 0, 1 or 2.
    */
   public void performPostTask() {
      // Looked up under the mandatorIdent the bean was saved under.
      MenuEntryControlBean entryBeanMand  = (MenuEntryControlBean)this.xmlController.getConfig("MenuEntryController", this.mandatorIdent, this.menuEntryControlBean.getIdentifier(), this.isStatic);
      // only continue if the stored bean for the mandator is this one
      if(entryBeanMand != null && entryBeanMand.hashCode() == this.menuEntryControlBean.hashCode()) {
         // iterate belongsTo beans
         for(int i=0, len=this.menuEntryControlBean.getBelongsTo().size();i < len; i++) {
            // Type 0 names a MenuController bean, 1 a MenuSubMenuController bean and 2 a
            // MenuGroupController bean, each looked up with the same mandator and static flag.
            MenuBelongsToBean belongsToBean = ((MenuBelongsToBean)this.menuEntryControlBean.getBelongsTo().get(i));
            // add to menu
            if(belongsToBean.getType() == 0) {
               MenuControlBean menuBean = (MenuControlBean)this.xmlController.getConfig("MenuController", this.mandatorIdent, belongsToBean.getIdentifier(), this.isStatic);
               if(menuBean != null) {
                  MenuEntryBean newEntryBean = new MenuEntryBean();
                  newEntryBean.setIdentifier(entryBeanMand.getIdentifier());
                  // Entries placed by this class always get type 5, while
                  // MenuGroupControllerConfigurator uses 2 for the groups it places.
                  newEntryBean.setType(5);
                  // The sort order comes from the BelongsTo target, so one entry can sit at
                  // different positions in different menus.
                  newEntryBean.setSortOrder(belongsToBean.getSortOrder());
                  // Only top-level menus receive the entry's parameters; the sub menu and group
                  // references below carry only identifier, type and sort order.
                  newEntryBean.setParameters(entryBeanMand.getParameterBean());
                  // The entry list is created when it is null, so the add below always has a list
                  // to append to.
                  if(menuBean.getMenuEntries() == null) { menuBean.setMenuEntries(new ArrayList()); }
                  menuBean.getMenuEntries().add(newEntryBean);
               }
            }
            // add to sub menu
            else if(belongsToBean.getType() == 1) {
               MenuSubMenuControlBean subMenuBean = (MenuSubMenuControlBean)this.xmlController.getConfig("MenuSubMenuController", this.mandatorIdent, belongsToBean.getIdentifier(), this.isStatic);
               if(subMenuBean != null) {
                  MenuEntryBean newEntryBean = new MenuEntryBean();
                  newEntryBean.setIdentifier(entryBeanMand.getIdentifier());
                  newEntryBean.setType(5);
                  newEntryBean.setSortOrder(belongsToBean.getSortOrder());
                  // Same lazy list creation as for menus, applied to the sub menu bean.
                  if(subMenuBean.getMenuEntries() == null) { subMenuBean.setMenuEntries(new ArrayList()); }
                  subMenuBean.getMenuEntries().add(newEntryBean);
               }
            }
            // add to a group
            else if(belongsToBean.getType() == 2) {
               MenuGroupControlBean groupBean = (MenuGroupControlBean)this.xmlController.getConfig("MenuGroupController", this.mandatorIdent, belongsToBean.getIdentifier(), this.isStatic);
               if(groupBean != null) {
                  MenuEntryBean newEntryBean = new MenuEntryBean();
                  newEntryBean.setIdentifier(entryBeanMand.getIdentifier());
                  newEntryBean.setType(5);
                  newEntryBean.setSortOrder(belongsToBean.getSortOrder());
                  // Same lazy list creation, applied to the target group bean.
                  if(groupBean.getMenuEntries() == null) { groupBean.setMenuEntries(new ArrayList()); }
                  groupBean.getMenuEntries().add(newEntryBean);
               }
            }
         }
      }
   }

}
