/*
 * Struts form of the generic edit mask. Request parameters fill these string properties, and the
 * mask fields travel as form attributes. The base action reads objectIds and folderId to load the
 * edited object and folder.
 */
package valdator.roiwebui.editmasks.actionforms;

/**
 * Form of a generic edit mask. The mask fields travel as attributes; the properties name the
 * edited objects, their folder, the mask's and the portal's tab, the browser window and the
 * multi-valued parameter attributeList.
 */
public class GenericEditMaskActionForm extends EditMaskActionForm
{
    /**
     * Comma-separated ids of the edited objects; null for a new object.
     */
    private String objectIds = null;
    /**
     * Empty, null or "-1" mean no folder for GenericEditMaskBaseAction.getFolder.
     */
    private String folderId = null;
    /**
     * Tab numbers are kept as the raw request strings; nothing here parses them.
     */
    private String myTabNumber = null;
    private String portalTabNumber = null;
    private String windowId = null;
    /**
     * Array from a parameter that may repeat; null when the request has none.
     */
    private String[] attributeList = null;

    public String getObjectIds()
    {
        return objectIds;
    }

    public void setObjectIds(String objectIds)
    {
        this.objectIds = objectIds;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getMyTabNumber()
    {
        return myTabNumber;
    }

    public void setMyTabNumber(String myTabNumber)
    {
        this.myTabNumber = myTabNumber;
    }

    public String getPortalTabNumber()
    {
        return portalTabNumber;
    }

    public void setPortalTabNumber(String portalTabNumber)
    {
        this.portalTabNumber = portalTabNumber;
    }

    public String getWindowId()
    {
        return windowId;
    }

    public void setWindowId(String windowId)
    {
        this.windowId = windowId;
    }

    public String[] getAttributeList()
    {
        return attributeList;
    }

    public void setAttributeList(String[] attributeList)
    {
        this.attributeList = attributeList;
    }
}
