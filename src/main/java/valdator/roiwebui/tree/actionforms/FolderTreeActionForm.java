/*
 * Carries the folder tree's request parameters into FolderTreeLoadAction and the rendered tree
 * back to the page.
 */
package valdator.roiwebui.tree.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Request form of the folder tree: the start folder (id or path), the node to open or close, the
 * selected node, and the HTML of the rendered tree.
 */
public class FolderTreeActionForm extends ActionForm
{
    /**
     * FolderTreeLoadAction replaces it with the id of the resolved start folder, so the form holds
     * an id even when only a path was sent.
     */
    private String startFolderId = null;
    /**
     * Read only when startFolderId is empty.
     */
    private String path = null;
    /**
     * A PathHolder chain id, applied to the session's open nodes before rendering.
     */
    private String openClose = null;
    private String selectedChainId = null;
    private String treeHtml = null;

    public String getStartFolderId()
    {
        return startFolderId;
    }

    public void setStartFolderId(String startFolderId)
    {
        this.startFolderId = startFolderId;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getOpenClose()
    {
        return openClose;
    }

    public void setOpenClose(String openClose)
    {
        this.openClose = openClose;
    }

    public String getSelectedChainId()
    {
        return selectedChainId;
    }

    public void setSelectedChainId(String selectedChainId)
    {
        this.selectedChainId = selectedChainId;
    }

    public String getTreeHtml()
    {
        return treeHtml;
    }

    public void setTreeHtml(String treeHtml)
    {
        this.treeHtml = treeHtml;
    }
}
