/*
 * Represents one mail filter in a list: isFirst, isLast and index give its position, and the other
 * fields hold the filter's parameter identifier, action and options as Strings. The constructor
 * marks the row as not a folder. Nothing here derives position: the three are set separately by
 * the list builder, and changing one leaves the others as they were.
 */
package valdator.roiwebui.list.entrybeans;

public class MailFilterEntryBean extends DefaultEntryBean
{
    private boolean isFirst = false;
    private boolean isLast = false;
    /**
     * Defaults to 0, the same value an explicit setIndex(0) gives, so 0 alone cannot show whether
     * setIndex was called.
     */
    private int index = 0;
    
    private String parameterIdentifier = null; 
    private String action = null;
    /**
     * allMails, global, stopFilter and active are Strings, not booleans; each getter returns the
     * text that was set, or null if none was.
     */
    private String allMails = null;
    private String global = null;
    private String stopFilter = null;
    private String active = null;
    
    public MailFilterEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
        setIsFolder(false);
    }
    
    public boolean getIsFirst()
    {
        return isFirst;
    }
    
    public void setIsFirst(boolean newIsFirst)
    {
        isFirst = newIsFirst;
    }

    public boolean getIsLast()
    {
        return isLast;
    }
    
    public void setIsLast(boolean newIsLast)
    {
        isLast = newIsLast;
    }

    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int newIndex)
    {
        index = newIndex;
    }
    
    public String getParameterIdentifier()
    {
        return parameterIdentifier;
    }

    public void setParameterIdentifier(String newParameterIdentifier)
    {
        parameterIdentifier = newParameterIdentifier;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String newAction)
    {
        action = newAction;
    }

    public String getAllMails()
    {
        return allMails;
    }

    public void setAllMails(String newAllMails)
    {
        allMails = newAllMails;
    }

    public String getGlobal()
    {
        return global;
    }

    public void setGlobal(String newGlobal)
    {
        global = newGlobal;
    }

    public String getStopFilter()
    {
        return stopFilter;
    }

    public void setStopFilter(String newStopFilter)
    {
        stopFilter = newStopFilter;
    }

    public String getActive()
    {
        return active;
    }

    public void setActive(String newActive)
    {
        active = newActive;
    }
}
