/*
 * Reads a menu group definition from an XML node into a MenuGroupControlBean, turning its
 * MenuEntries children into an ordered list of MenuEntryBean references, and saves it in the
 * XmlController under "MenuGroupController", the mandator and the group identifier. configure sets
 * the controller, mandator and static flag before parsing, because saving and post-task
 * registration use them. When BelongsTo children are present, the object registers as a post task,
 * and performPostTask later appends a type 2 reference to the group into each menu, sub menu or
 * group it names. getMenuGroupControlBean reads saved groups back under the mandator taken from
 * the request locale.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuBelongsToBean;
import valdator.roiwebui.pagecontrol.beans.MenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryBean;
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

public class MenuGroupControllerConfigurator implements XmlConfiguratorInterface {

   /**
    * Mandator the group is saved and linked under; only configure sets it.
    */
   private String              mandatorIdent     = null;
   private WebContext          webContext        = null;
   private XmlController       xmlController     = null;
   private MenuParserHelper    menuParserHelper  = null;
   /**
    * Locale variant of the request, or "" when the variant is null; it stays null without a
    * locale. Only getMenuGroupControlBean reads with it.
    */
   private String              actualMandator    = null;
   /**
    * Group built by the last parse; performPostTask compares it with the stored bean and reads its
    * belongsTo list.
    */
   private MenuGroupControlBean menuGroupControlBean = null;
   private boolean               isStatic         = false;
   

   /**
    * constructor
    */
   public MenuGroupControllerConfigurator() {
      // The helper is needed by configure for BelongsTo parsing and for mapping element names to
      // entry types.
      this.menuParserHelper = new MenuParserHelper();
   }
   
   /**
    * Prepares the object for lookups only: the controller and static flag come from the request,
    * the mandator from the locale variant, and nothing is parsed.
    */
   public MenuGroupControllerConfigurator(HttpServletRequest request) throws Exception {
      this.xmlController  = XmlController.getInstance(request);
      this.isStatic       = this.xmlController.getIsStatic(this);
      this.webContext     = WebContext.getInstance(request);
      if(this.webContext.getLocale() != null) {
         this.actualMandator  = this.webContext.getLocale().getVariant();
         this.actualMandator  = ((this.actualMandator == null) ? (this.actualMandator = "") : this.actualMandator);
      }
   }

   public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
      this.isStatic      = isStatic;
      this.webContext     = WebContext.getInstance(request);
      if(this.webContext.getLocale() != null) {
         this.actualMandator  = this.webContext.getLocale().getVariant();
         this.actualMandator  = ((this.actualMandator == null) ? (this.actualMandator = "") : this.actualMandator);
      }
      this.mandatorIdent  = mandatorIdent;
      this.xmlController  = xmlController;
      // Parsing comes last because it saves and registers through the fields assigned above.
      parseMenuGroupController(xmlDoc);
   }
   
   /**
    * method to parse the XML document
    * 
    * @param subNode Node to parse
    */
   private void parseMenuGroupController(Node subNode) throws Exception {
      // Errors are printed and swallowed, so a failure before saveConfig leaves this group unsaved
      // while configure still returns normally.
      try {
         XMLUtils          xu             = new XMLUtils();
         // bean for group
         this.menuGroupControlBean      = new MenuGroupControlBean();
         String            identifier  = null;
         // belongsTo
         ArrayList         belongsTo   = new ArrayList();
         // child nodes
         NodeList nodeList             = subNode.getChildNodes();
         int len                       = nodeList.getLength();
         // Children are matched by name and others are ignored; a repeated Identifier or
         // MenuEntries element replaces the earlier value.
         for(int i=0;i<len;i++) {
            Node  xmeSub      = nodeList.item(i);
            // Identifier
            if(xmeSub.getNodeName().equals("Identifier")) {
               identifier = xu.getValueFromNode(xmeSub);
               this.menuGroupControlBean.setIdentifier(identifier);
            }
            // MenuEntries
            else if(xmeSub.getNodeName().equals("MenuEntries")) {
               this.menuGroupControlBean.setMenuEntries(parseMenuEntries(xmeSub));
            }
            // BelongsTo (defines where to add this group)
            else if(xmeSub.getNodeName().equals("BelongsTo")) {
               // The helper appends to belongsTo, so several BelongsTo elements merge into one
               // target list.
               this.menuParserHelper.parseBelongsTo(xmeSub, belongsTo);
            }
         }   
         // Only groups with targets are registered, which guarantees performPostTask a non-empty
         // belongsTo list.
         if(belongsTo != null && belongsTo.size() > 0) {
            this.menuGroupControlBean.setBelongsTo(belongsTo);
            this.xmlController.addToPostTasks(this);
         }
         // The group is saved whether or not it has targets; with no Identifier element the key is
         // null.
         this.xmlController.saveConfig("MenuGroupController", this.mandatorIdent, identifier, this.menuGroupControlBean, this.isStatic);
      } catch(Exception e) {
         e.printStackTrace(System.err);
      }
   }

   /**
    * method to read MenuGroup entries
    * 
    * @param subNode node holding the entries
    * @return list of MenuEntryBean
    */
   private ArrayList parseMenuEntries(Node subNode) {
      // The list is created before the try so that the caller always gets a list, even when
      // parsing stops early.
      ArrayList menuEntries = new ArrayList();
      try {
         XMLUtils    xu          = new XMLUtils();
         // child nodes
         NodeList    nodeList    = subNode.getChildNodes();
         int         len         = nodeList.getLength();
         // Children keep document order; any sortOrder attribute is stored on each bean but not
         // applied here.
         for(int i=0;i<len;i++) {
            Node  xmeSub   = nodeList.item(i);
            // represents a subMenu
            if(xmeSub.getNodeName().equals("SubMenu")
            // represents a group
            || xmeSub.getNodeName().equals("Group")
            // represents a menu entry
            || xmeSub.getNodeName().equals("Entry")
            // represents a seperator
            || xmeSub.getNodeName().equals("Seperator")
            // represents a hidden separator
            || xmeSub.getNodeName().equals("HiddenSeperator")) {
               // The sortOrder attribute is optional and is read as text.
               String sortOrderStr = ((String)xu.getNodeAttributes(xmeSub).get("sortOrder"));
               MenuEntryBean entryBean = new MenuEntryBean();
               // The element's own value is the identifier of the referenced item.
               entryBean.setIdentifier(xu.getValueFromNode(xmeSub));
               // The helper maps the element name, such as "Entry" or "Group", to the numeric
               // entry type.
               entryBean.setType(this.menuParserHelper.getType(xmeSub.getNodeName()));
               // A missing or empty attribute leaves the sort order unset. "10" becomes Integer
               // 10, while "abc" throws NumberFormatException, which the catch below absorbs:
               // entries already added are kept and later children are dropped.
               if(sortOrderStr != null && sortOrderStr.length() > 0) { entryBean.setSortOrder(new Integer(sortOrderStr)); }
               menuEntries.add(entryBean);
            }
         }
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
      // May hold fewer entries than the XML when a sortOrder value failed to parse.
      return menuEntries;
   }
   
   /**
    * Looks the group up under the request's locale variant, not under the mandator that configure
    * used.
    */
   public MenuGroupControlBean getMenuGroupControlBean(String name) {
      return (MenuGroupControlBean)this.xmlController.getConfig("MenuGroupController", this.actualMandator, name, this.isStatic);
   }
   
   /**
    * Nothing is added unless the group stored under this identifier has the same hash code as the
    * one this object parsed, so an object whose group was replaced under the same key does not
    * link it. Missing targets and types other than 0, 1 or 2 are skipped silently.
    */
   public void performPostTask() {
      // Looked up under the mandatorIdent the group was saved under.
      MenuGroupControlBean groupBeanMand  = (MenuGroupControlBean)this.xmlController.getConfig("MenuGroupController", this.mandatorIdent, this.menuGroupControlBean.getIdentifier(), this.isStatic);
      // only continue if the stored bean for the mandator is this one
      if(groupBeanMand != null && groupBeanMand.hashCode() == this.menuGroupControlBean.hashCode()) {
         // iterate belongsTo beans
         for(int i=0, len=this.menuGroupControlBean.getBelongsTo().size();i < len; i++) {
            // Type 0 targets a MenuController bean, 1 a MenuSubMenuController bean and 2 another
            // MenuGroupController bean, all under the same mandator and static flag.
            MenuBelongsToBean belongsToBean = ((MenuBelongsToBean)this.menuGroupControlBean.getBelongsTo().get(i));
            // add to menu
            if(belongsToBean.getType() == 0) {
               MenuControlBean menuBean = (MenuControlBean)this.xmlController.getConfig("MenuController", this.mandatorIdent, belongsToBean.getIdentifier(), this.isStatic);
               if(menuBean != null) {
                  MenuEntryBean newEntryBean = new MenuEntryBean();
                  newEntryBean.setIdentifier(groupBeanMand.getIdentifier());
                  // Type 2 is what this class always sets for group references, in contrast with
                  // the 5 used by MenuEntryControllerConfigurator.
                  newEntryBean.setType(2);
                  // The position comes from the BelongsTo target, so one group can be ordered
                  // differently in each parent.
                  newEntryBean.setSortOrder(belongsToBean.getSortOrder());
                  // Creates the entry list when it is null so that the add always succeeds.
                  if(menuBean.getMenuEntries() == null) { menuBean.setMenuEntries(new ArrayList()); }
                  menuBean.getMenuEntries().add(newEntryBean);
               }
            }
            // add to sub menu
            else if(belongsToBean.getType() == 1) {
               MenuSubMenuControlBean subMenuBean = (MenuSubMenuControlBean)this.xmlController.getConfig("MenuSubMenuController", this.mandatorIdent, belongsToBean.getIdentifier(), this.isStatic);
               if(subMenuBean != null) {
                  MenuEntryBean newEntryBean = new MenuEntryBean();
                  newEntryBean.setIdentifier(groupBeanMand.getIdentifier());
                  newEntryBean.setType(2);
                  newEntryBean.setSortOrder(belongsToBean.getSortOrder());
                  // Same lazy list creation, applied to the sub menu bean.
                  if(subMenuBean.getMenuEntries() == null) { subMenuBean.setMenuEntries(new ArrayList()); }
                  subMenuBean.getMenuEntries().add(newEntryBean);
               }
            }
            // add to a group
            else if(belongsToBean.getType() == 2) {
               MenuGroupControlBean groupBean = (MenuGroupControlBean)this.xmlController.getConfig("MenuGroupController", this.mandatorIdent, belongsToBean.getIdentifier(), this.isStatic);
               if(groupBean != null) {
                  MenuEntryBean newEntryBean = new MenuEntryBean();
                  newEntryBean.setIdentifier(groupBeanMand.getIdentifier());
                  newEntryBean.setType(2);
                  newEntryBean.setSortOrder(belongsToBean.getSortOrder());
                  // Same lazy list creation, applied to the parent group bean.
                  if(groupBean.getMenuEntries() == null) { groupBean.setMenuEntries(new ArrayList()); }
                  groupBean.getMenuEntries().add(newEntryBean);
               }
            }
         }
      }
   }

}
