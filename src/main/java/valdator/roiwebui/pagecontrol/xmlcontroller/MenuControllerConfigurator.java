/*
 * Turns a menu definition node into a MenuControlBean holding an identifier and its entries, and
 * stores it with the XmlController under "MenuController", keyed by the mandator identifier passed
 * to configure and the Identifier value. The request constructor prepares lookups through
 * getMenuControlBean, which key on the request's locale variant. It registers no post task, so
 * performPostTask has nothing to do.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryBean;
import valdator.roiwebui.pagecontrol.common.MenuParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuControllerConfigurator implements XmlConfiguratorInterface {
    private String mandatorIdent = null;
    private WebContext webContext = null;
    private XmlController xmlController = null;
    /**
     * Created only in the no-argument constructor; parseMenuEntries uses it to map element names
     * to entry types.
     */
    private MenuParserHelper menuParserHelper = null;
    /**
     * Locale variant of the request with null mapped to "", and null when the context has no
     * locale; used as the lookup key.
     */
    private String actualMandator = null;
    private MenuControlBean menuControlBean = null;
    private boolean isStatic = false;

    public MenuControllerConfigurator() {
        menuParserHelper = new MenuParserHelper();
    }

    /**
     * Lookup constructor: it reads the controller, static flag and mandator from the request but
     * creates no menuParserHelper.
     */
    public MenuControllerConfigurator(HttpServletRequest request) throws Exception {
        xmlController = XmlController.getInstance(request);
        isStatic = xmlController.getIsStatic(this);
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = (actualMandator == null ? "" : actualMandator);
        }
    }

    /**
     * Process a xml DOM tree (valdator xml/Webdesign/controller.xml)
     * 
     * @param xmlDoc
     *            The DOM tree of the xml source file
     * @param xmlController
     *            The XMLController singelton
     * @param request
     *            The http request (to read context info)
     * @param mandatorIdent
     *            The identifier for the present mandator (language etc...)
     * @throws Exception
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
        this.parseMenuController(xmlDoc);
    }

    /**
     * Parse the MenuController part
     * 
     * @param subNode
     * @throws Exception
     */
    private void parseMenuController( Node subNode ) throws Exception {
        NodeList nodeList;
        Node xmeSub;
        XMLUtils xu;
        try {
            xu = new XMLUtils();
            menuControlBean = new MenuControlBean();
            String identifier = null;
            nodeList = subNode.getChildNodes();
            int len = nodeList.getLength();
            for( int i = 0; i < len; i++ ) {
                xmeSub = nodeList.item(i);
                if( xmeSub.getNodeName().equals("Identifier") ) {
                    identifier = xu.getValueFromNode(xmeSub);
                    // Set at once, so a later Identifier element overwrites both the bean and the
                    // save key.
                    menuControlBean.setIdentifier(identifier);
                } else if( xmeSub.getNodeName().equals("MenuEntries") ) {
                    // A second MenuEntries element replaces the earlier entry list.
                    menuControlBean.setMenuEntries(this.parseMenuEntries(xmeSub));
                }

            }
            xmlController.saveConfig("MenuController", mandatorIdent, identifier, menuControlBean,isStatic);
        } catch( Exception e ) {
            e.printStackTrace(System.err);
        }

    }

    private ArrayList parseMenuEntries( Node subNode ) {
        ArrayList menuEntries = new ArrayList();
        try {
            XMLUtils xu = new XMLUtils();
            NodeList nodeList = subNode.getChildNodes();
            Node xmeSub;
            int len = nodeList.getLength();
            for( int i = 0; i < len; i++ ) {
                xmeSub = nodeList.item(i);
                // Only these five element names become entries, matched exactly, including the
                // spelling "Seperator"; other children are skipped.
                if( xmeSub.getNodeName().equals("SubMenu") || xmeSub.getNodeName().equals("Group") || xmeSub.getNodeName().equals("Entry")
                        || xmeSub.getNodeName().equals("Seperator") || xmeSub.getNodeName().equals("HiddenSeperator") ) {
                    // The sortOrder attribute is optional, and an empty or missing value leaves
                    // the bean's default order.
                    String sortOrderStr = (String) xu.getNodeAttributes(xmeSub).get("sortOrder");
                    MenuEntryBean entryBean = new MenuEntryBean();
                    // The entry's identifier is the element's text value.
                    entryBean.setIdentifier(xu.getValueFromNode(xmeSub));
                    entryBean.setType(menuParserHelper.getType(xmeSub.getNodeName()));
                    if( sortOrderStr != null && sortOrderStr.length() > 0 ) {
                        // A value that is not a number throws NumberFormatException, which the
                        // catch below handles, so the entries read so far are returned;
                        // sortOrder="abc" on the third entry gives a list of the first two.
                        entryBean.setSortOrder(new Integer(sortOrderStr));
                    }
                    menuEntries.add(entryBean);
                }
            }
        } catch( Exception e ) {
            e.printStackTrace(System.err);
        }
        return menuEntries;
    }

    /**
     * Return an MenuControlBean (with all properties) for a given name.
     * 
     * @param name
     * @return
     */
    public MenuControlBean getMenuControlBean( String name ) {
        return (MenuControlBean) xmlController.getConfig("MenuController", actualMandator, name,isStatic);
    }

    /**
     * Empty, since this configurator never registers a post task.
     */
    public void performPostTask() {

    }

}
