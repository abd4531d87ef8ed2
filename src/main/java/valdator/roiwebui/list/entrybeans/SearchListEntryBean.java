/*
 * Holds one search-result row: the id of a main object, its path text with folder, start folder
 * and path chain identifiers, and a path list. The constructor marks the row as not a folder;
 * every field starts null and changes only through its setter.
 */
package valdator.roiwebui.list.entrybeans;

import java.util.ArrayList;

public class SearchListEntryBean extends DefaultEntryBean
{
    private String mainObjectId = null;
    private String path = null;
    private String folderId = null;
    private String startFolderId = null;
    private String pathChainId = null;
    
    /**
     * Raw ArrayList kept by reference; setPathList does not copy it, so changes the caller makes
     * afterwards show through getPathList.
     */
    private ArrayList pathList = null;
    
    public ArrayList getPathList()
    {
        return pathList;
    }
    
    public void setPathList(ArrayList newPathList)
    {
        pathList = newPathList;
    }
    
    public SearchListEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
        setIsFolder(false);
    }
    
    public String getMainObjectId()
    {
        return mainObjectId;
    }
    
    public void setMainObjectId(String newMainObjectId)
    {
        mainObjectId = newMainObjectId;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String newPath)
    {
        path = newPath;
    }
    

    public String getFolderId()
    {
        return folderId;
    }
    
    public void setFolderId(String newFolderId)
    {
        folderId = newFolderId;
    }
    
    public String getStartFolderId()
    {
        return startFolderId;
    }
    
    public void setStartFolderId(String newStartFolderId)
    {
        startFolderId = newStartFolderId;
    }

    public String getPathChainId()
    {
        return pathChainId;
    }
    
    public void setPathChainId(String newPathChainId)
    {
        pathChainId = newPathChainId;
    }

}
