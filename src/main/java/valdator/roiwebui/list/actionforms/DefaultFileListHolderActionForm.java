/*
 * Request parameters of one folder list load; DefaultFileListLoadAction reads navigateStartPos
 * from it directly, and its class comment gives the folder choice as folderId, then the last
 * folder of chainId, then startFolderId.
 */
package valdator.roiwebui.list.actionforms;

/** Request form of a folder list load action: page start plus the folder to show. */
public class DefaultFileListHolderActionForm extends BaseListHolderActionForm
{
    private String folderId = null;
    private String chainId = null;
    private String startFolderId = null;

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getChainId()
    {
        return chainId;
    }

    public void setChainId(String chainId)
    {
        this.chainId = chainId;
    }

    public String getStartFolderId()
    {
        return startFolderId;
    }

    public void setStartFolderId(String startFolderId)
    {
        this.startFolderId = startFolderId;
    }
}
