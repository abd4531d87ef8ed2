/*
 * Holds the display state of one row in a file list, adding to FileListEntryBean a name,
 * description, dates, access-control identifiers and flags for links, attachments, notes, read
 * status and the kind of object. The constructor passes the wrapped object to the superclass and
 * derives one flag from its runtime type. Every other field is filled only through setters by
 * whoever builds the list, and read back through getters. Subclasses in this package add fields on
 * top of these, and ObjectInfoPathEntryBean combines the file, folder and mail flags into one
 * answer.
 */
package valdator.roiwebui.list.entrybeans;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.webcomponents.filelist.entrybeans.FileListEntryBean;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fields start null or false, except hasUserRead, so a freshly built entry has no name, no dates
 * and no ACL data until the builder sets them.
 */
public class DefaultEntryBean extends FileListEntryBean
{
    /**
     * The acl string and its folder, start folder and chain identifiers are four independent
     * fields; no method here checks that they belong together or are set as a group.
     */
    private String acl = null;
    private String aclFolderId = null;
    private String aclStartFolderId = null;
    private String aclChainId = null;
    /**
     * Raw ArrayList with no fixed element type. setScopeACLs stores the caller's reference without
     * copying, so later changes to that list show through getScopeACLs.
     */
    private ArrayList scopeACLs = null;
    
    private boolean supportsHighlighting = false;
    private boolean hasPreview = false;
    
    private String name = null;
    private String description = null;
    private Date date = null;
    private Date updateDate = null;
    private boolean isLink = false;
    private boolean isRelated = false;
    private boolean hasAttachments = false;
    private boolean hasOwnAttachments = false;
    private boolean hasNotes = false;
    private boolean hasNewNotes = false;
    
    /**
     * Defaults to true, unlike every other flag here, so an entry counts as read until
     * setHasUserRead(false) is called.
     */
    private boolean hasUserRead = true;
    
    private String wsSessionId = null;
    
    private String aclFieldCssSuffix = null;
    
    /**
     * Typed as Object, so callers must cast what getParentObject returns; null until
     * setParentObject runs.
     */
    private Object parentObject = null;

    /**
     * Protected rather than private, so subclasses can change it directly without going through
     * setIsNameFilled.
     */
    protected boolean isNameFilled = false;
    
    private boolean isDocument = false;

    private boolean isMailObject = false;

    private boolean isFile = false;
    
    /**
     * newObjectTO goes to FileListEntryBean first, then the mail flag is set from its runtime
     * type. A null argument fails the instanceof test and leaves isMailObject false. For example,
     * passing a MailObjectClientBean gives getIsMailObject() == true without any setter call.
     */
    public DefaultEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
        if(newObjectTO instanceof MailObjectClientBean)
        {
            setIsMailObject(true);
        }
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String newName)
    {
        name = newName;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String newDescription)
    {
        description = newDescription;
    }

    public Date getDate()
    {
        return date;
    }
    
    public void setDate(Date newDate)
    {
        date = newDate;
    }

    public boolean getIsLink()
    {
        return isLink;
    }
    
    public void setIsLink(boolean newIsLink)
    {
        isLink = newIsLink;
    }
    
    public boolean getIsRelated()
    {
        return isRelated;
    }

    public void setIsRelated(boolean newIsRelated)
    {
        isRelated = newIsRelated;
    }

    public boolean getHasAttachments()
    {
        return hasAttachments;
    }
    
    public void setHasAttachments(boolean newHasAttachments)
    {
        hasAttachments = newHasAttachments;
    }
    
    public boolean getHasOwnAttachments()
    {
        return hasOwnAttachments;
    }
    
    public void setHasOwnAttachments(boolean newHasOwnAttachments)
    {
        hasOwnAttachments = newHasOwnAttachments;
    }

    public boolean getHasUserRead()
    {
        return hasUserRead;
    }
    
    public void setHasUserRead(boolean newHasUserRead)
    {
        hasUserRead = newHasUserRead;
    }
    
    public String getWsSessionId()
    {
        return wsSessionId;
    }

    public void setWsSessionId(String newWsSessionId)
    {
        wsSessionId = newWsSessionId;
    }

    public String getAclFieldCssSuffix()
    {
        return aclFieldCssSuffix;
    }

    public void setAclFieldCssSuffix(String newAclFieldCssSuffix)
    {
        aclFieldCssSuffix = newAclFieldCssSuffix;
    }

    public String getAcl()
    {
        return acl;
    }

    public void setAcl(String newAcl)
    {
        acl = newAcl;
    }

    public String getAclFolderId()
    {
        return aclFolderId;
    }

    public void setAclFolderId(String newAclFolderId)
    {
        aclFolderId = newAclFolderId;
    }

    public String getAclStartFolderId()
    {
        return aclStartFolderId;
    }
    
    public void setAclStartFolderId(String newAclStartFolderId)
    {
        aclStartFolderId = newAclStartFolderId;
    }    

    public String getAclChainId()
    {
        return aclChainId;
    }

    public void setAclChainId(String newAclChainId)
    {
        aclChainId = newAclChainId;
    }

    public Object getParentObject()
    {
        return parentObject;
    }

    public void setParentObject(Object newParentObject)
    {
        parentObject = newParentObject;
    }
    
    public boolean getIsNameFilled()
    {
        return isNameFilled;
    }
    
    public void setIsNameFilled(boolean newIsNameFilled)
    {
        isNameFilled = newIsNameFilled;
    }
    

    public boolean getIsDocument()
    {
        return isDocument;
    }
    public void setIsDocument(boolean newIsDocument)
    {
        isDocument = newIsDocument;
    }

    /**
     * Also true when the constructor saw a MailObjectClientBean; a later setIsMailObject(false)
     * replaces that value.
     */
    public boolean getIsMailObject() 
    {
    		return isMailObject;
    }
    public void setIsMailObject(boolean newIsMailObject) 
    {
    		isMailObject = newIsMailObject;
    }

    /**
     * HistoryObjectEntryBean overrides this pair with its own field, so for that subclass this
     * field is never written through these methods and stays false.
     */
    public boolean getIsFile() 
    {
    		return isFile;
    }
    
    public void setIsFile(boolean isFile) 
    {
    		this.isFile = isFile;
    }

    /**
     * Kept apart from date; neither setter touches the other field.
     */
    public Date getUpdateDate()
    {
        return updateDate;
    }
    
    public void setUpdateDate(Date newUpdateDate)
    {
        updateDate = newUpdateDate;
    }

	public boolean getHasNotes() 
	{
		return hasNotes;
	}

	public void setHasNotes(boolean newHasNotes)
	{
		this.hasNotes = newHasNotes;
	}

	public boolean getHasNewNotes() 
	{
		return hasNewNotes;
	}

	public void setHasNewNotes(boolean newHasNewNotes)
	{
		this.hasNewNotes = newHasNewNotes;
	}

	public ArrayList getScopeACLs() 
	{
		return scopeACLs;
	}

	public void setScopeACLs(ArrayList newScopeACLs) 
	{
		this.scopeACLs = newScopeACLs;
	}

	/**
	 * These two flags use is-prefixed getters, unlike the get-prefixed ones above, so their bean
	 * property names are supportsHighlighting and hasPreview rather than isX.
	 */
	public boolean isSupportsHighlighting() 
	{
		return supportsHighlighting;
	}

	public void setSupportsHighlighting(boolean newSupportsHighlighting) 
	{
		this.supportsHighlighting = newSupportsHighlighting;
	}

	public boolean isHasPreview() 
	{
		return hasPreview;
	}

	public void setHasPreview(boolean newHasPreview)
	{
		this.hasPreview = newHasPreview;
	}
}
