/*
 * Extends the default row with last modifier, size, version creator and version creation date, and
 * marks itself as not a folder in the constructor. It declares its own isFile and overrides
 * getIsFile and setIsFile, so those accessors use this field and never touch the inherited one.
 */
package valdator.roiwebui.list.entrybeans;

import java.util.Date;

public class HistoryObjectEntryBean extends DefaultEntryBean
{
    private String lastModifier = null;
    
    /**
     * Starts at -1 rather than 0 and stays there until setSize is called.
     */
    private long size = -1;
    /**
     * Separate from DefaultEntryBean's private isFile; because of the override, code holding this
     * object as a DefaultEntryBean still reads this field through getIsFile.
     */
    private boolean isFile = false;

    private String versionCreator;

    private Date versionCreateDate;
    
    public HistoryObjectEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
        setIsFolder(false);
    }
    
    public String getLastModifier()
    {
        return lastModifier;
    }
    
    public void setLastModifier(String newLastModifier)
    {
        lastModifier = newLastModifier;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long newSize)
    {
        size = newSize;
    }
    
    public boolean getIsFile()
    {
        return isFile;
    }
    
    public void setIsFile(boolean newIsFile)
    {
        isFile = newIsFile;
    }

    public void setVersionCreator(String newVersionCreator) 
    {
        this.versionCreator = newVersionCreator;
    }

    public String getVersionCreator() 
    {
        return versionCreator;
    }

    public Date getVersionCreateDate()
    {
        return versionCreateDate;
    }

    public void setVersionCreateDate(Date newVersionCreateDate) 
    {
        this.versionCreateDate = newVersionCreateDate;
    }
}
