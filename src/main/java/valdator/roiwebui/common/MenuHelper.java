/*
 * Turns the XML-configured menu definitions into the menus shown for an object. A context or
 * toolbar configurator picks the menu names for object, parent and area; getMenuEntries looks each
 * name up and addEntries resolves its entries recursively, sorting them, inlining groups, nesting
 * sub menus and dropping entries whose access identifier the user lacks. getContextMenu returns
 * the beans joined by separators, while getJsonMenu returns one JSON menu per toolbar bean with
 * texts resolved for the request locale.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ContextMenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuGroupControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuSubMenuControlBean;
import valdator.roiwebui.pagecontrol.beans.ToolbarMenuControlBean;
import valdator.roiwebui.pagecontrol.common.MenuParserHelper;
import valdator.roiwebui.pagecontrol.xmlcontroller.ContextMenuControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuEntryControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuGroupControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuSubMenuControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.ToolbarMenuControllerConfigurator;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds the configured context and toolbar menus of an object: the menu chosen for the object,
 * its area and the parent area, with sub menus as MenuBean, groups resolved into their entries,
 * separators, and only the entries the user's parameter access identifiers allow.
 */
public class MenuHelper
{
    private HttpServletRequest request = null;

    private ParameterAccessIdentifierHelper accessIdentHelper = null;

    private MenuControllerConfigurator menuConfigurator = null;

    private MenuSubMenuControllerConfigurator subMenuConfigurator = null;

    private MenuGroupControllerConfigurator groupConfigurator = null;

    private MenuEntryControllerConfigurator entryConfigurator = null;

    /**
     * All configurators are built once per helper from the request, so one helper serves the many
     * lookups of a recursive menu build.
     */
    public MenuHelper(HttpServletRequest request) throws Exception
    {
        this.request = request;
        this.accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
        this.menuConfigurator = new MenuControllerConfigurator(request);
        this.subMenuConfigurator = new MenuSubMenuControllerConfigurator(request);
        this.groupConfigurator = new MenuGroupControllerConfigurator(request);
        this.entryConfigurator = new MenuEntryControllerConfigurator(request);
    }

    /**
     * Context menu of the object in the parent (or parent area): MenuBean and MenuEntryBean
     * items; the menus that match are joined by separators.
     */
    public ArrayList getContextMenu(GlobalObjectClientBean object, GlobalObjectClientBean parentObject, String parentAreaName)
            throws Exception
    {
        ContextMenuControllerConfigurator configurator = new ContextMenuControllerConfigurator(request);
        // The list may hold null slots; they are skipped below.
        ArrayList controlBeans = configurator.getContextMenuControlBean(object, parentObject, parentAreaName);
        ArrayList menus = new ArrayList();
        for (int i = 0, len = controlBeans.size(); i < len; i++) {
            ContextMenuControlBean controlBean = (ContextMenuControlBean) controlBeans.get(i);
            if (controlBean == null) {
                continue;
            }
            ArrayList entries = getMenuEntries(controlBean.getMenuName());
            // Menus that resolve to nothing add neither entries nor a separator; for example menus
            // A (2 entries), B (empty) and C (1 entry) give A1, A2, separator, C1.
            if (entries.size() > 0) {
                // A separator goes only between two non-empty menus, never first or last.
                if (menus.size() > 0) {
                    MenuEntryBean seperator = new MenuEntryBean();
                    seperator.setType(MenuParserHelper.TYPE_SEPERATOR);
                    menus.add(seperator);
                }
                menus.addAll(entries);
            }
        }
        return menus;
    }

    /**
     * Toolbar menus of the object as JSON: {"menus":[{"menuName", "executeFunction",
     * "entries":[{"type", "textKey", "text", "icon", "parameterIdentifier", "multipleIds",
     * "entries"}]}]}.
     */
    public JSONObject getJsonMenu(GlobalObjectClientBean object, GlobalObjectClientBean parentObject, String parentAreaName)
            throws Exception
    {
        ToolbarMenuControllerConfigurator configurator = new ToolbarMenuControllerConfigurator(request);
        ArrayList controlBeans = configurator.getToolbarMenuControlBean(object, parentObject, parentAreaName);
        // Fetched once and passed down, so every text in the tree uses the same request locale.
        WebContext webContext = WebContext.getInstance(request);
        JSONArray jsonMenus = new JSONArray();
        for (int i = 0, len = controlBeans.size(); i < len; i++) {
            ToolbarMenuControlBean controlBean = (ToolbarMenuControlBean) controlBeans.get(i);
            if (controlBean == null) {
                continue;
            }
            JSONObject jsonMenu = new JSONObject();
            jsonMenu.put("menuName", controlBean.getMenuName());
            jsonMenu.put("executeFunction", controlBean.getExecuteFunction());
            // Unlike the context menu, a menu that resolves to nothing is kept with an empty
            // entries array, and no separators are put between menus.
            jsonMenu.put("entries", toJson(getMenuEntries(controlBean.getMenuName()), webContext));
            jsonMenus.add(jsonMenu);
        }
        JSONObject menu = new JSONObject();
        menu.put("menus", jsonMenus);
        return menu;
    }

    /** Entries of the configured menu; empty when there is no such menu. */
    private ArrayList getMenuEntries(String menuName)
    {
        // Always returns a list, never null, so callers can test its size or add it without a null
        // check.
        ArrayList result = new ArrayList();
        if (menuName != null) {
            // An unknown menu name gives null here and thus an empty result.
            MenuControlBean menuControlBean = menuConfigurator.getMenuControlBean(menuName);
            if (menuControlBean != null) {
                addEntries(menuControlBean.getMenuEntries(), result);
            }
        }
        return result;
    }

    /** Resolves the configured entries (pagecontrol MenuEntryBean) into result, by sort order. */
    private void addEntries(ArrayList configEntries, ArrayList result)
    {
        if (configEntries == null) {
            return;
        }
        // Sorts a copy, leaving the configured list untouched; Collections.sort is stable, so
        // entries with equal sortOrder keep their configured order.
        ArrayList sorted = new ArrayList(configEntries);
        Collections.sort(sorted, new SortOrderComparator());
        for (int i = 0, len = sorted.size(); i < len; i++) {
            valdator.roiwebui.pagecontrol.beans.MenuEntryBean configEntry = (valdator.roiwebui.pagecontrol.beans.MenuEntryBean) sorted.get(i);
            switch (configEntry.getType()) {
            case MenuParserHelper.TYPE_SUBMENU:
                // The sub menu is resolved into its own list first; an unknown id, or a sub menu
                // whose entries all resolve to nothing, is dropped instead of showing an empty
                // MenuBean.
                MenuSubMenuControlBean subMenuControlBean = subMenuConfigurator.getMenuSubMenuControlBean(configEntry.getIdentifier());
                if (subMenuControlBean != null) {
                    ArrayList subEntries = new ArrayList();
                    addEntries(subMenuControlBean.getMenuEntries(), subEntries);
                    if (subEntries.size() > 0) {
                        MenuBean menuBean = new MenuBean();
                        menuBean.setTextKey(subMenuControlBean.getTextKey());
                        menuBean.setIcon(subMenuControlBean.getIcon());
                        menuBean.setMenuEntries(subEntries);
                        result.add(menuBean);
                    }
                }
                break;
            case MenuParserHelper.TYPE_GROUP:
                // A group has no node of its own: its entries, sorted by their own order, go
                // straight into the current result at the group's position.
                MenuGroupControlBean groupControlBean = groupConfigurator.getMenuGroupControlBean(configEntry.getIdentifier());
                if (groupControlBean != null) {
                    addEntries(groupControlBean.getMenuEntries(), result);
                }
                break;
            case MenuParserHelper.TYPE_SEPERATOR:
                // Configured separators are kept as they are, even first, last or next to another
                // one.
                MenuEntryBean seperator = new MenuEntryBean();
                seperator.setType(MenuParserHelper.TYPE_SEPERATOR);
                result.add(seperator);
                break;
            case MenuParserHelper.TYPE_ENTRY:
                MenuEntryControlBean entryControlBean = entryConfigurator.getMenuEntryControlBean(configEntry.getIdentifier());
                // An entry appears only when it exists in the entry configuration and the user
                // holds its access identifier.
                if (entryControlBean != null && hasAccess(entryControlBean.getParameterAccessIdentifier())) {
                    // Copies text key, icon, multi-selection flag, parameter identifier and
                    // parameters; the JSON form later leaves the parameters out.
                    MenuEntryBean entryBean = new MenuEntryBean();
                    entryBean.setType(MenuParserHelper.TYPE_ENTRY);
                    entryBean.setTextKey(entryControlBean.getTextKey());
                    entryBean.setIcon(entryControlBean.getIcon());
                    entryBean.setMultipleIds(entryControlBean.getMultipleIds());
                    entryBean.setParameterIdentifier(entryControlBean.getParameterIdentifier());
                    entryBean.setParameters(entryControlBean.getParameterBean());
                    result.add(entryBean);
                }
                break;
            default:
                // hidden separators and unknown types are not shown
                break;
            }
        }
    }

    private boolean hasAccess(String parameterAccessIdentifier)
    {
        // Null, empty or whitespace-only identifiers mean no restriction.
        if (parameterAccessIdentifier == null || parameterAccessIdentifier.trim().length() == 0) {
            return true;
        }
        // Without an access helper every restricted entry is hidden rather than shown.
        return accessIdentHelper != null && accessIdentHelper.getHasIdentifier(parameterAccessIdentifier);
    }

    private JSONArray toJson(ArrayList entries, WebContext webContext)
    {
        // Sub menus recurse with the same locale; separators and other non-entry types carry only
        // their type, so the client tells them apart by type alone.
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();
        JSONArray jsonEntries = new JSONArray();
        for (int i = 0, len = entries.size(); i < len; i++) {
            Object entry = entries.get(i);
            JSONObject jsonEntry = new JSONObject();
            if (entry instanceof MenuBean) {
                MenuBean menuBean = (MenuBean) entry;
                // A MenuBean has no type field, so TYPE_SUBMENU is written for it here.
                jsonEntry.put("type", new Integer(MenuParserHelper.TYPE_SUBMENU));
                jsonEntry.put("textKey", menuBean.getTextKey());
                // text is the label resolved for the request locale; textKey keeps the raw key
                // next to it.
                jsonEntry.put("text", wrp.getText(webContext.getLocale(), menuBean.getTextKey()));
                jsonEntry.put("icon", menuBean.getIcon());
                jsonEntry.put("entries", toJson(menuBean.getMenuEntries(), webContext));
            } else {
                MenuEntryBean entryBean = (MenuEntryBean) entry;
                jsonEntry.put("type", new Integer(entryBean.getType()));
                if (entryBean.getType() == MenuParserHelper.TYPE_ENTRY) {
                    jsonEntry.put("textKey", entryBean.getTextKey());
                    jsonEntry.put("text", wrp.getText(webContext.getLocale(), entryBean.getTextKey()));
                    jsonEntry.put("icon", entryBean.getIcon());
                    jsonEntry.put("parameterIdentifier", entryBean.getParameterIdentifier());
                    jsonEntry.put("multipleIds", Boolean.valueOf(entryBean.isMultipleIds()));
                }
            }
            jsonEntries.add(jsonEntry);
        }
        return jsonEntries;
    }

    /** Orders configured entries by sortOrder; entries without one keep their place at the end. */
    private static class SortOrderComparator implements Comparator
    {
        /**
         * A missing sortOrder counts as Integer.MAX_VALUE; for example orders 5, null, 2 sort to
         * 2, 5, null. Values are compared rather than subtracted, so orders near the int limits
         * cannot overflow.
         */
        public int compare(Object o1, Object o2)
        {
            Integer s1 = ((valdator.roiwebui.pagecontrol.beans.MenuEntryBean) o1).getSortOrder();
            Integer s2 = ((valdator.roiwebui.pagecontrol.beans.MenuEntryBean) o2).getSortOrder();
            int v1 = s1 == null ? Integer.MAX_VALUE : s1.intValue();
            int v2 = s2 == null ? Integer.MAX_VALUE : s2.intValue();
            // An explicit Integer.MAX_VALUE ties with a missing order, so such entries stay in
            // their configured order among those without one.
            return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
        }
    }
}
