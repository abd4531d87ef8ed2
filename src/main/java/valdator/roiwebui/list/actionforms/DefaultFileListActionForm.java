/*
 * Session state of the folder list that DefaultFileListLoadAction fills and reads from one request
 * to the next. All fields start null, and the setters replace them whole without copying or
 * checks.
 */
package valdator.roiwebui.list.actionforms;

import java.util.ArrayList;

/** Session form of a folder list: the folder, its start folder and the path navigation. */
public class DefaultFileListActionForm extends BaseListActionForm
{
    private String folderId = null;
    private String startFolderId = null;
    /**
     * Raw list of breadcrumb steps, rebuilt by PathHelper on each load; the action sets it to a
     * new empty list when no folder is found, so a previous folder's path is dropped.
     */
    private ArrayList pathNavigation = null;

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getStartFolderId()
    {
        return startFolderId;
    }

    public void setStartFolderId(String startFolderId)
    {
        this.startFolderId = startFolderId;
    }

    public ArrayList getPathNavigation()
    {
        return pathNavigation;
    }

    public void setPathNavigation(ArrayList pathNavigation)
    {
        this.pathNavigation = pathNavigation;
    }
}
