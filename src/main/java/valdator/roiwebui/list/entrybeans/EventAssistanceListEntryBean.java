/*
 * Holds one row of an EventAssistance list: path text with its folder, start folder and chain
 * identifiers, a state string, the last modifier, a numeric eaId, a path list and a drawLine flag.
 * The constructor marks the row as not a folder, and all other values are set and read back
 * unchanged.
 */
package valdator.roiwebui.list.entrybeans;

import java.util.ArrayList;

public class EventAssistanceListEntryBean extends DefaultEntryBean
{
	private String path = null;
	private String state = null;
    private String folderId = null;
    private String startFolderId = null;
    private String lastModifier = null;
    private String pathChainId = null;
    
    /**
     * Primitive long defaulting to 0, so an entry whose id was never set reads as 0, not null.
     */
    private long eaId = 0;
    
    /**
     * Raw ArrayList stored by reference; later changes the caller makes to it show through
     * getPathList.
     */
    private ArrayList pathList = null;
    /**
     * False until setDrawLine(true); exposed through isDrawLine, so the bean property is drawLine.
     */
    private boolean drawLine = false;
    
	public EventAssistanceListEntryBean(Object newObjectTO)
	{
		super(newObjectTO);
		setIsFolder(false);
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

	public String getState()
	{
		return state;
	}
	
	public void setState(String newState)
	{
		state = newState;
	}

	public long getEaId() 
	{
		return eaId;
	}

	public void setEaId(long newEaId)
	{
		this.eaId = newEaId;
	}

	public String getLastModifier()
	{
		return lastModifier;
	}

	public void setLastModifier(String newLastModifier) 
	{
		this.lastModifier = newLastModifier;
	}

	public String getPathChainId() 
	{
		return pathChainId;
	}

	public void setPathChainId(String newPathChainId)
	{
		this.pathChainId = newPathChainId;
	}

	public ArrayList getPathList()
	{
		return pathList;
	}

	public void setPathList(ArrayList newPathList)
	{
		this.pathList = newPathList;
	}

	public boolean isDrawLine() 
	{
		return drawLine;
	}

	public void setDrawLine(boolean newDrawLine)
	{
		this.drawLine = newDrawLine;
	}
}
