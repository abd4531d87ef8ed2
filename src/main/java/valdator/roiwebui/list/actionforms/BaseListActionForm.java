/*
 * Struts form holding the state of one displayed list page: the entries, the header, the load
 * action, the sort attribute and direction, the navigation window and page links, and the menus.
 * Every field is a plain getter/setter pair with no checks or derived values. Ints start at 0,
 * objects at null and isAdmin at false.
 */
package valdator.roiwebui.list.actionforms;

import valdator.webcomponents.filelist.common.ListHeaderBean;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/** Session form of a list: entries, header, sort order, page navigation and menus. */
public class BaseListActionForm extends ActionForm
{
    /**
     * Raw ArrayList; the type of its elements is decided by whoever fills it.
     */
    private ArrayList itemList = null;
    private ListHeaderBean listHeader = null;
    private String loadAction = null;
    private String displayIdentifier = null;
    private String chainId = null;
    private String sortAttribute = null;
    private String sortDirection = null;
    /**
     * Start of the shown window; nothing in this class keeps it consistent with navigateEndPos,
     * itemCount or pageSize.
     */
    private int navigateStartPos = 0;
    /**
     * End of the shown window; stored as given, with no check against navigateStartPos or
     * itemCount.
     */
    private int navigateEndPos = 0;
    /**
     * Total number of entries as set by the caller; it is not taken from itemList.
     */
    private int itemCount = 0;
    /**
     * 0 until set; any paging arithmetic on it happens outside this form.
     */
    private int pageSize = 0;
    /**
     * Page links for navigation; null until set.
     */
    private ArrayList navigationPages = null;
    private ArrayList pullDownMenu = null;
    /**
     * Held as a single String, unlike pullDownMenu, which is a list.
     */
    private String toolbarMenu = null;
    private boolean isAdmin = false;

    public ArrayList getItemList()
    {
        return itemList;
    }

    public void setItemList(ArrayList itemList)
    {
        this.itemList = itemList;
    }

    public ListHeaderBean getListHeader()
    {
        return listHeader;
    }

    public void setListHeader(ListHeaderBean listHeader)
    {
        this.listHeader = listHeader;
    }

    public String getLoadAction()
    {
        return loadAction;
    }

    public void setLoadAction(String loadAction)
    {
        this.loadAction = loadAction;
    }

    public String getDisplayIdentifier()
    {
        return displayIdentifier;
    }

    public void setDisplayIdentifier(String displayIdentifier)
    {
        this.displayIdentifier = displayIdentifier;
    }

    public String getChainId()
    {
        return chainId;
    }

    public void setChainId(String chainId)
    {
        this.chainId = chainId;
    }

    public String getSortAttribute()
    {
        return sortAttribute;
    }

    public void setSortAttribute(String sortAttribute)
    {
        this.sortAttribute = sortAttribute;
    }

    public String getSortDirection()
    {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    public int getNavigateStartPos()
    {
        return navigateStartPos;
    }

    public void setNavigateStartPos(int navigateStartPos)
    {
        this.navigateStartPos = navigateStartPos;
    }

    public int getNavigateEndPos()
    {
        return navigateEndPos;
    }

    public void setNavigateEndPos(int navigateEndPos)
    {
        this.navigateEndPos = navigateEndPos;
    }

    public int getItemCount()
    {
        return itemCount;
    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public ArrayList getNavigationPages()
    {
        return navigationPages;
    }

    public void setNavigationPages(ArrayList navigationPages)
    {
        this.navigationPages = navigationPages;
    }

    public ArrayList getPullDownMenu()
    {
        return pullDownMenu;
    }

    public void setPullDownMenu(ArrayList pullDownMenu)
    {
        this.pullDownMenu = pullDownMenu;
    }

    public String getToolbarMenu()
    {
        return toolbarMenu;
    }

    public void setToolbarMenu(String toolbarMenu)
    {
        this.toolbarMenu = toolbarMenu;
    }

    public boolean getIsAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }
}
