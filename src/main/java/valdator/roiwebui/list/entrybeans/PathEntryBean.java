/*
 * Plain holder for one path element: the path text and its chain, path chain, start folder and
 * folder identifiers. It does not extend DefaultEntryBean, so it has no constructor argument and
 * all fields start null.
 */
package valdator.roiwebui.list.entrybeans;

public class PathEntryBean
{
    /**
     * Package-private rather than private, so other classes in this package can read and write
     * these fields without using the setters.
     */
    String path = null;
    String chainId = null;
    String pathChainId = null;
    String startFolderId = null;
    String folderId = null;
    
    public String getFolderId()
    {
        return folderId;
    }
    
    public void setFolderId(String newFolderId)
    {
        folderId = newFolderId;
    }

    public String getPath()
    {
        return path;
    }
    
    public void setPath(String newPath)
    {
        path = newPath;
    }
    
    public String getChainId()
    {
        return chainId;
    }
    
    public void setChainId(String newChainId)
    {
        chainId = newChainId;
    }
    
    public String getPathChainId()
    {
    	return pathChainId;
    }
    
    public void setPathChainId(String newPathChainId)
    {
    	pathChainId = newPathChainId;
    }

    public String getStartFolderId()
    {
        return startFolderId;
    }
    
    public void setStartFolderId(String newStartFolderId)
    {
        startFolderId = newStartFolderId;
    }
}
