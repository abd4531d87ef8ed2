/*
 * Carries the fields of a directory user or role shown as one list row: given and family name,
 * aliases, a credential string, email addresses, language, a mandatorIdentifier, and a default and
 * an associated role with their identifiers. The constructor sets the inherited folder flag to
 * false once the superclass constructor has run. Every value, including adminEnabled and isRole,
 * is a String stored and returned exactly as given, with no parsing or validation.
 */
package valdator.roiwebui.list.entrybeans;

/**
 * The acl identifiers inherited from DefaultEntryBean are separate from the user and default-role
 * folder, start folder and chain identifiers declared here, so setting one group leaves the others
 * unchanged.
 */
public class DirectoryUserObjectEntryBean extends DefaultEntryBean
{
    private String userFolderId = null;
    private String userStartFolderId = null;
    private String userChainId = null;
    
    /**
     * Separate from the inherited name field; nothing in this class builds name from these two, so
     * the list builder must fill name itself if the row shows it.
     */
    private String givenname = null;
    private String familyname = null;
    private String aliases = null;
    private String credential = null;
    private String adminEnabled = null;
    /**
     * Each holds a single String; this class neither splits nor joins several addresses.
     */
    private String emailAddresses = null;
    private String sendingEmailAddresses = null;
    private String language = null;
    private String mandatorIdentifier = null;
    /**
     * defaultRole comes with its own id plus folder, start folder and chain ids, while
     * associatedRole has only an id; each setter updates just its own field.
     */
    private String defaultRole = null;
    private String defaultRoleId = null;
    private String defaultRoleFolderId = null;
    private String defaultRoleStartFolderId = null;
    private String defaultRoleChainId = null;
    private String associatedRole = null;
    private String associatedRoleId = null;
    /**
     * A String, not a boolean: getIsRole returns whatever text was set, or null if it never was,
     * so callers compare text rather than test a truth value.
     */
    private String isRole = null;

    
    /**
     * The superclass constructor runs first and may set the mail flag; setIsFolder(false) is the
     * last write to the inherited folder flag during construction.
     */
    public DirectoryUserObjectEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
        setIsFolder(false);
    }
    
    public String getGivenname()
    {
        return givenname;
    }
    
    public void setGivenname(String newGivenname)
    {
        givenname = newGivenname;
    }
    
    public String getFamilyname()
    {
        return familyname;
    }
    
    public void setFamilyname(String newFamilyname)
    {
        familyname = newFamilyname;
    }
    
    public String getUserFolderId()
    {
        return userFolderId;
    }
    
    public void setUserFolderId(String newUserFolderId)
    {
        userFolderId = newUserFolderId;
    }
    
    public String getUserStartFolderId()
    {
        return userStartFolderId;
    }
    
    public void setUserStartFolderId(String newUserStartFolderId)
    {
        userStartFolderId = newUserStartFolderId;
    }
    
    public String getUserChainId()
    {
        return userChainId;
    }
    
    public void setUserChainId(String newUserChainId)
    {
        userChainId = newUserChainId;
    }
    
    
    public String getAliases()
    {
        return aliases;
    }

    public void setAliases(String newAliases)
    {
        aliases = newAliases;
    }

    public String getCredential()
    {
        return credential;
    }

    public void setCredential(String newCredential)
    {
        credential = newCredential;
    }

    /**
     * Returned as the text that was set; there is no conversion to boolean.
     */
    public String getAdminEnabled()
    {
        return adminEnabled;
    }

    public void setAdminEnabled(String newAdminEnabled)
    {
        adminEnabled = newAdminEnabled;
    }

    public String getEmailAddresses()
    {
        return emailAddresses;
    }

    public void setEmailAddresses(String newEmailAddresses)
    {
        emailAddresses = newEmailAddresses;
    }

    public String getSendingEmailAddresses()
    {
        return sendingEmailAddresses;
    }

    public void setSendingEmailAddresses(String newSendingEmailAddresses)
    {
        sendingEmailAddresses = newSendingEmailAddresses;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String newLanguage)
    {
        language = newLanguage;
    }

    public String getMandatorIdentifier()
    {
        return mandatorIdentifier;
    }

    public void setMandatorIdentifier(String newMandatorIdentifier)
    {
        mandatorIdentifier = newMandatorIdentifier;
    }

    public String getDefaultRole()
    {
        return defaultRole;
    }

    public void setDefaultRole(String newDefaultRole)
    {
        defaultRole = newDefaultRole;
    }

    public String getAssociatedRole()
    {
        return associatedRole;
    }

    public void setAssociatedRole(String newAssociatedRole)
    {
        associatedRole = newAssociatedRole;
    }

    public String getIsRole()
    {
        return isRole;
    }

    public void setIsRole(String newIsRole)
    {
        isRole = newIsRole;
    }

    public String getDefaultRoleId()
    {
        return defaultRoleId;
    }
    
    public void setDefaultRoleId(String newDefaultRoleId)
    {
        defaultRoleId = newDefaultRoleId;
    }
    
    public String getDefaultRoleFolderId() 
    {
		return defaultRoleFolderId;
	}

	public void setDefaultRoleFolderId(String newDefaultRoleFolderId)
	{
		this.defaultRoleFolderId = newDefaultRoleFolderId;
	}

	public String getDefaultRoleStartFolderId() 
	{
		return defaultRoleStartFolderId;
	}

	public void setDefaultRoleStartFolderId(String newDefaultRoleStartFolderId) 
	{
		this.defaultRoleStartFolderId = newDefaultRoleStartFolderId;
	}

	public String getDefaultRoleChainId() 
	{
		return defaultRoleChainId;
	}

	public void setDefaultRoleChainId(String newDefaultRoleChainId)
	{
		this.defaultRoleChainId = newDefaultRoleChainId;
	}

	public String getAssociatedRoleId() 
	{
		return associatedRoleId;
	}

	public void setAssociatedRoleId(String newAssociatedRoleId) 
	{
		this.associatedRoleId = newAssociatedRoleId;
	}

}
