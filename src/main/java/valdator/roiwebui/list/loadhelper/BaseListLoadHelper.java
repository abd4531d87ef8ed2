/*
 * Holds the per-request context shared by the list load actions and offers the steps of a load in
 * order. The session form comes first; item containers then become entry beans through the
 * configured entry and display controllers; the beans are sorted; page bounds are derived from the
 * item count; and the menus are attached. The webContext, the request and a ListControllerHelper
 * built from that request are fixed at construction and used for every entry built afterwards.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.MenuHelper;
import valdator.roiwebui.common.RoiWebUIProperties;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.common.ListControllerHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListItemContainer;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;

/**
 * Common steps of the list load actions: the list form kept in the session, the entry beans of
 * the items, sorting, page navigation and the list menus.
 */
public class BaseListLoadHelper {
    protected WebContext webContext = null;

    protected HttpServletRequest request = null;

    /**
     * Created once from the constructor's request and used to look up the entry and display
     * controllers of every item in getItemList.
     */
    protected ListControllerHelper controllerHelper = null;

    public BaseListLoadHelper(WebContext webContext, HttpServletRequest request) {
        this.webContext = webContext;
        this.request = request;
        this.controllerHelper = new ListControllerHelper(request);
    }

    /**
     * The list form of this class kept in the session (newForm on the first call), with the
     * non-null text values of the request form copied onto it.
     */
    public BaseListActionForm getSessionActionForm(HttpServletRequest request, BaseListActionForm newForm, ActionForm holderForm)
            throws Exception {
        // The session key is the form's class name, so each form class has one instance per
        // session, and newForm is discarded on every call after the first.
        HttpSession session = WebHelper.getSession(request);
        String key = newForm.getClass().getName();
        BaseListActionForm listForm = (BaseListActionForm) session.getAttribute(key);
        if (listForm == null) {
            listForm = newForm;
            session.setAttribute(key, listForm);
        }
        if (holderForm != null) {
            // Copies only String properties that are readable on the request form and writable as
            // String on the session form; null values are skipped, so a field the request omits
            // keeps its earlier value, while an empty string does overwrite it.
            PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(holderForm);
            for (int i = 0; i < descriptors.length; i++) {
                String name = descriptors[i].getName();
                if (descriptors[i].getPropertyType() == String.class && descriptors[i].getReadMethod() != null
                        && PropertyUtils.isWriteable(listForm, name) && PropertyUtils.getPropertyType(listForm, name) == String.class) {
                    Object value = PropertyUtils.getSimpleProperty(holderForm, name);
                    if (value != null) {
                        PropertyUtils.setSimpleProperty(listForm, name, value);
                    }
                }
            }
        }
        // Recomputed on each call from the session attribute isAdmin, which must be the String
        // true; any other value or type clears the flag.
        listForm.setIsAdmin("true".equals(session.getAttribute("isAdmin")));
        return listForm;
    }

    /** Entry beans of all items from startPos on. */
    public ArrayList getItemList(String chainId, ListItemContainer[] itemContainer, int startPos) throws Exception {
        return getItemList(chainId, itemContainer, startPos, Integer.MAX_VALUE);
    }

    /**
     * Entry beans of at most maxCount items from startPos on, each built by the entry controller
     * configured for its area, class, parent class and display identifier and filled by the
     * display controller configured with it.
     */
    public ArrayList getItemList(String chainId, ListItemContainer[] itemContainer, int startPos, int maxCount) throws Exception {
        ArrayList itemList = new ArrayList();
        if (itemContainer == null) {
            return itemList;
        }
        // Summed as long so a large maxCount cannot overflow: startPos 5 with Integer.MAX_VALUE
        // gives 2147483652, and the min with a length of 30 gives end 30.
        int end = (int) Math.min((long) itemContainer.length, (long) startPos + maxCount);
        // The loop start is clamped to 0 but end is not, so startPos -5 with maxCount 10 yields
        // items 0 to 4; a startPos at or past the length yields an empty list.
        for (int i = Math.max(startPos, 0); i < end; i++) {
            ListItemContainer container = itemContainer[i];
            // Empty slots get no bean, so the result can be shorter than the range, while unique
            // ids still follow array positions.
            if (container == null) {
                continue;
            }
            ListEntryControlBean entryControlBean = controllerHelper.getEntryControllerConfig(container.getAreaName(),
                    container.getObjectName(), container.getParentObjectName(), container.getDisplayIdentifier());
            ListEntryBean entryBean = controllerHelper.getEntryController(entryControlBean).fillEntryBean(webContext,
                    container.getObject());
            entryBean.setWebContext(webContext);
            entryBean.setDisplayController(controllerHelper.getDisplayController(entryControlBean));
            entryBean.setTileName(entryControlBean.getTileName());
            entryBean.setChainId(chainId);
            // The unique id is the index in the whole container array, not within the returned
            // page, so it stays the same on every page.
            entryBean.setUniqueId(i);
            // The display fill runs only after webContext, display controller, tile name, chain id
            // and unique id are set on the bean it receives.
            try {
                entryBean.getDisplayController().fillEntryBean(webContext, entryBean);
            } catch (Exception e) {
                // an entry the display controller cannot fill keeps what its entry controller set
            }
            itemList.add(entryBean);
        }
        return itemList;
    }

    /**
     * Sorts the entries by the form's sort attribute (a bean property of the entries), descending
     * when the sort direction is "desc"; entries without a value come last.
     */
    public void sortList(BaseListActionForm listForm) {
        ArrayList itemList = listForm.getItemList();
        String sortAttribute = listForm.getSortAttribute();
        // The form's own sort attribute wins; the header's default applies only when the form's
        // value is null, not when it is empty.
        if (sortAttribute == null && listForm.getListHeader() != null) {
            sortAttribute = listForm.getListHeader().getSortAttribute();
        }
        if (itemList == null || sortAttribute == null || sortAttribute.length() == 0) {
            return;
        }
        // Collections.sort is stable, so entries with equal values keep their load order; any
        // direction other than desc, including null, sorts ascending.
        Collections.sort(itemList, new EntryComparator(sortAttribute, "desc".equalsIgnoreCase(listForm.getSortDirection())));
    }

    /**
     * Page navigation: page size from the session setting MaxListCount, the shown range from
     * startPos and the start positions of all pages.
     */
    public void createListNavigation(int startPos, int itemCount, BaseListActionForm listForm) {
        int pageSize = getPageSize();
        // A startPos past the end moves to the start of the last page: 45 items at page size 20
        // give ((45-1)/20)*20 = 40, and zero items give 0.
        if (startPos >= itemCount) {
            startPos = itemCount == 0 ? 0 : ((itemCount - 1) / pageSize) * pageSize;
        }
        if (startPos < 0) {
            startPos = 0;
        }
        ArrayList pages = new ArrayList();
        // One start position per page: 45 items at size 20 give 0, 20 and 40, while zero items
        // give no pages.
        for (int pos = 0; pos < itemCount; pos += pageSize) {
            pages.add(new Integer(pos));
        }
        listForm.setPageSize(pageSize);
        listForm.setItemCount(itemCount);
        listForm.setNavigateStartPos(startPos);
        // Capped at itemCount, so the last page of 45 items ends at 45, not 60.
        listForm.setNavigateEndPos(Math.min(startPos + pageSize, itemCount));
        listForm.setNavigationPages(pages);
    }

    /** Context menu of the list area with no entry selected. */
    public void createPullDownMenu(HttpServletRequest request, BaseListActionForm listForm, String areaName,
            GlobalObjectClientBean folder) throws Exception {
        listForm.setPullDownMenu(new MenuHelper(request).getContextMenu(null, folder, areaName));
    }

    /** Toolbar menu (JSON) of the list area with no entry selected. */
    public void createToolbarMenu(HttpServletRequest request, BaseListActionForm listForm, String areaName,
            GlobalObjectClientBean folder) throws Exception {
        listForm.setToolbarMenu(new MenuHelper(request).getJsonMenu(null, folder, areaName).toJSONString());
    }

    /** Adds the ACL column for administrators. */
    public static void createAdminListRows(BaseListActionForm listForm, ArrayList titleBeans, ListHeaderBean headerBean) {
        if (listForm.getIsAdmin()) {
            titleBeans.add(new ListHeaderTitleBean(headerBean, "acl", "valdator.roiwebui.list.header.Acl", true, "200", "left", false));
        }
    }

    private int getPageSize() {
        try {
            // A missing attribute, a non-String value, text that is not a number, or a value of
            // zero or less all fall through to the configured default.
            int pageSize = Integer.parseInt(((String) webContext.getHttpSession().getAttribute("MaxListCount")).trim());
            if (pageSize > 0) {
                return pageSize;
            }
        } catch (Exception e) {
            // no or no valid setting in the session
        }
        // The configured default is parsed on every call, and a NumberFormatException from it is
        // not caught here.
        return Integer.parseInt(new RoiWebUIProperties().getMaxListCount());
    }

    /** Compares entry beans by one bean property. */
    private static class EntryComparator implements Comparator {
        private String attribute = null;

        private boolean descending = false;

        EntryComparator(String attribute, boolean descending) {
            this.attribute = attribute;
            this.descending = descending;
        }

        public int compare(Object o1, Object o2) {
            Object v1 = getValue(o1);
            Object v2 = getValue(o2);
            if (v1 == null || v2 == null) {
                // Missing values sort last in both directions because this return comes before the
                // descending flip: null against a value gives 1, a value against null gives -1.
                return v1 == null ? (v2 == null ? 0 : 1) : -1;
            }
            int result;
            // Other Comparables are compared directly only when the second value is an instance of
            // the first's class, so the Integers 9 and 10 compare as numbers, while an Integer
            // against a Long compares as the texts 9 and 10 and puts 10 first.
            if (v1 instanceof String && v2 instanceof String) {
                result = ((String) v1).compareToIgnoreCase((String) v2);
            } else if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
                result = ((Comparable) v1).compareTo(v2);
            } else {
                result = v1.toString().compareToIgnoreCase(v2.toString());
            }
            return descending ? -result : result;
        }

        private Object getValue(Object entry) {
            try {
                // PropertyUtils also resolves nested names such as owner.name; any lookup failure
                // counts as a missing value, which sorts last.
                return PropertyUtils.getProperty(entry, attribute);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
