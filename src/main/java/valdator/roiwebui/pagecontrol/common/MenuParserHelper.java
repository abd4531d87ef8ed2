/*
 * Maps the element names of the menu configuration to integer type codes and reads BelongsTo
 * elements into MenuBelongsToBeans. There are two separate code sets: TYPE_ values for the kind of
 * a MenuEntries child, and BELONGSTO_ values for the kind of target. Both methods are instance
 * methods but use no fields, so any instance gives the same result.
 */
package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuBelongsToBean;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Element names of the menu configuration and their types. */
public class MenuParserHelper {
    /**
     * Entry kinds start at 1, so 0 and -1 are never valid entry types.
     */
    public static final int TYPE_SUBMENU = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_SEPERATOR = 3;
    public static final int TYPE_HIDDENSEPERATOR = 4;
    public static final int TYPE_ENTRY = 5;

    /**
     * These overlap in value with TYPE_SUBMENU and TYPE_GROUP (1 and 2), so a stored int is only
     * meaningful when you know which set it belongs to.
     */
    public static final int BELONGSTO_MENU = 0;
    public static final int BELONGSTO_SUBMENU = 1;
    public static final int BELONGSTO_GROUP = 2;

    /** Type of a MenuEntries child: SubMenu, Group, Seperator, HiddenSeperator or Entry; -1 otherwise. */
    public int getType(String elementName) {
        // Comparing from the literal side means a null element name gives -1 instead of throwing.
        if ("SubMenu".equals(elementName)) {
            return TYPE_SUBMENU;
        } else if ("Group".equals(elementName)) {
            return TYPE_GROUP;
        } else if ("Seperator".equals(elementName)) {
            return TYPE_SEPERATOR;
        } else if ("HiddenSeperator".equals(elementName)) {
            return TYPE_HIDDENSEPERATOR;
        } else if ("Entry".equals(elementName)) {
            return TYPE_ENTRY;
        }
        return -1;
    }

    /**
     * Reads the targets of a BelongsTo element: children Menu, SubMenu or Group with the target
     * identifier as value and an optional sortOrder attribute.
     */
    public void parseBelongsTo(Node subNode, ArrayList belongsTo) {
        XMLUtils xu = new XMLUtils();
        NodeList nodeList = subNode.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            Node xmeSub = nodeList.item(i);
            // -1 marks children that are skipped: whitespace text nodes, comments and any element
            // other than Menu, SubMenu or Group.
            int type = -1;
            if (xmeSub.getNodeName().equals("Menu")) {
                type = BELONGSTO_MENU;
            } else if (xmeSub.getNodeName().equals("SubMenu")) {
                type = BELONGSTO_SUBMENU;
            } else if (xmeSub.getNodeName().equals("Group")) {
                type = BELONGSTO_GROUP;
            }
            if (type != -1) {
                MenuBelongsToBean belongsToBean = new MenuBelongsToBean();
                belongsToBean.setType(type);
                belongsToBean.setIdentifier(xu.getValueFromNode(xmeSub));
                // When the sortOrder attribute is missing or empty, the bean's order stays null.
                String sortOrderStr = (String) xu.getNodeAttributes(xmeSub).get("sortOrder");
                if (sortOrderStr != null && sortOrderStr.length() > 0) {
                    // The text is not trimmed, so "3" becomes 3 but " 3" or "first" throws
                    // NumberFormatException and stops the parse, leaving only the earlier targets
                    // in the list.
                    belongsToBean.setSortOrder(new Integer(sortOrderStr));
                }
                // Targets are appended in document order; nothing here sorts them.
                belongsTo.add(belongsToBean);
            }
        }
    }
}
