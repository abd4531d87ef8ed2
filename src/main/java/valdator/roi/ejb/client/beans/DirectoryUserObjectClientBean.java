package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.DirectoryUserObjectRemote;
import valdator.roi.search.SearchClass;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Client bean for directory users. Attribute accessors read and write through the name constants
 * below, and profile lookups go to the remote user reference.
 */
public class DirectoryUserObjectClientBean extends DirectoryObjectClientBean implements Serializable
{
    public static final String METADB_SYSTEM_OPTION = "UserMetaDbGroupPath";

    // the class of this class
    public static String CLASS_NAME = "DIRECTORYUSEROBJECT";

    // attribute names
    public static String DISTINGUISHEDNAME_ATTRIBUTE       = "DISTINGUISHEDNAME";
    public static String ADMINENABLED_ATTRIBUTE            = "ADMINENABLED";
    public static String CREDENTIALMANAGER_ATTRIBUTE      = "CREDENTIALMANAGER";
    public static String UNIQUENAME_ATTRIBUTE              = "UNIQUENAME";

    /**
     * Name of the attribute specifying a user to have admin rights.
     */
    public static String SYSTEMADMINENABLED_ATTRIBUTE      = "SYSTEMADMINENABLED";

    /** User Sequence */
    public static String USERSEQUENCE_ATTRIBUTE      = "USERSEQUENCE";

    public static String DEFAULTROLE_ATTRIBUTE      = "DEFAULTROLE";

    public static String ASSOCIATEDROLES_ATTRIBUTE  = "ASSOCIATEDROLES";

    /**
     * Only stored and returned here. The field is not transient, so it is serialized with the
     * bean.
     */
    private boolean readOnlyMode = false;


    public void setDistinguishedName(final String value) throws Exception
    {
        setAttribute(DISTINGUISHEDNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public String getDistinguishedName() throws Exception
    {
        return getAttribute(DISTINGUISHEDNAME_ATTRIBUTE).getString();
    }

    public void setUserSequence(final int value) throws Exception
    {
        setAttribute(USERSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public int getUserSequence() throws Exception
    {
        return getAttribute(USERSEQUENCE_ATTRIBUTE).getInteger();
    }
    public void setAdminenabled(final boolean value) throws Exception
    {
        // The boolean is boxed before it is wrapped into an attribute value.
        setAttribute(ADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Boolean(value)));
    }

    public boolean getAdminenabled() throws Exception
    {
        return getAttribute(ADMINENABLED_ATTRIBUTE).getBoolean();
    }

    /**
     * Set the defaultRole to the given Object
     * @param value The given- object set as role
     * @throws Exception if something went wrong
     */
    public void setDefaultRole(DirectoryObjectClientBean value) throws Exception
    {
        setAttribute(DEFAULTROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Get the defaultRole - Object from this user
     * @return The Object set as defaultRole, or this user if it cannot be read
     * @throws Exception if something went wrong
     */
    public DirectoryObjectClientBean getDefaultRole() throws Exception
    {
        try
        {
            // Any exception, not only a missing access right, makes this return the user itself
            // instead of the role.
            return getAttribute(DEFAULTROLE_ATTRIBUTE).getDirectoryObjectClientBean(this.sessionController);
        }
        catch (Exception e)
        {
            System.err.println("could not get defaultRole User, no access");
            return(this);
        }
    }

    /**
     * Set additional associated Roles to the given Object
     * @param value The given - objects set as roles
     * @throws Exception if something went wrong
     */
    public void setAssociatedRoles(DirectoryObjectClientBean value) throws Exception
    {
        setAttribute(ASSOCIATEDROLES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    /**
     * Get the Object, which is defined as privileged role
     * @return The Object set as role  (null if it cannot be read)
     * @throws Exception if something went wrong
     */
    public DirectoryObjectClientBean getAssociatedRoles() throws Exception
    {
        try
        {
            // Any exception gives null here, unlike getDefaultRole, which falls back to this user.
            return getAttribute(ASSOCIATEDROLES_ATTRIBUTE).getDirectoryObjectClientBean(this.sessionController);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Set the CredentialManager Attribute to the given value
     * @param value The given value
     * @throws Exception if something went wrong
     */
    public void setCredentialManager(String value) throws Exception
    {
        setAttribute(CREDENTIALMANAGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Get the CredentialManager Attribute
     * @return The credential manager value
     * @throws Exception if something went wrong
     */
    public String getCredentialManager() throws Exception
    {
        return getAttribute(CREDENTIALMANAGER_ATTRIBUTE).getString();
    }

    /**
     * Set the uniqueName Attribute to the given value
     * @param value The given - String UniqueName
     * @throws Exception if something went wrong
     */
    public void setUniqueName(String value) throws Exception
    {
        setAttribute(UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Get the uniqueName Attribute
     * @return The related uniqueName
     * @throws Exception if something went wrong
     */
    public String getUniqueName() throws Exception
    {
        return getAttribute(UNIQUENAME_ATTRIBUTE).getString();
    }

    /**
     * Handle with great care !!!
     * @param value
     * @throws Exception
     */
    public void setSystemAdminEnabled(final boolean value) throws Exception
    {
        setAttribute(SYSTEMADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Boolean(value)));
    }

    /**
     * Whether this user has system administrator rights.
     * @return  Right Status
     * @throws Exception if something went wrong
     */
    public boolean getSystemAdminEnabled() throws Exception
    {
        return getAttribute(SYSTEMADMINENABLED_ATTRIBUTE).getBoolean();
    }


    /**
     * Get all UserProfilObjects related to this user.
     *
     * @return      the profile objects
     * @exception   RemoteException will be returns if any errors occurs
     * @exception   Exception       unexpected exceptions
     */
	public GlobalObjectClientBean[] getUserProfileObjects() throws RemoteException, Exception
    {
        GlobalObjectClientBean goRet[] = null;
        // Finds the profile objects whose directory-user attribute points at this user.
        SearchClass sc = new SearchClass(this.sessionController);
        sc.setBindOn();
        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME, UserProfileObjectClientBean.CLASS_NAME});
        // Joins the global object class with the user profile class so global attributes can be
        // used to sort.
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME,null,UserProfileObjectClientBean.CLASS_NAME,null);
        sc.setAttributeEQUAL(UserProfileObjectClientBean.CLASS_NAME,UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE,this,false);
        sc.setSearchClauseAND();
        // Sorted by class id of the global object.
        sc.setSortSpezification(new String[]{GlobalObjectClientBean.CLASS_NAME},new String[]{GlobalObjectClientBean.CLASSID_ATTRIBUTE},new int[]{2});
        // The second argument labels the search for this caller.
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "DirectoryUserObjectClientBean.getUserProfileObjects");
        goRet = sc.getItems();
        sc.closeSearch();
        return(goRet);
    }

    /**
     * Get primary UserProfile for this User
     *
     * @return  The requested Profile (or Null of does not exists)
     * @throws Exception in case something goes wrong
     */
    public PrimaryUserProfileObjectClientBean getPrimaryUserProfile() throws Exception
    {
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
        // The remote method name is spelled as it stands.
        return(obj.getPrimaryUserProfile(this.sessionController, this));
    }

    /**
     * Get all EmailUserProfiles for this User
     *
     * @return   Array of Profiles
     * @throws Exception in case something goes wrong
     */
    public EmailUserProfileObjectClientBean[] getEmailUserProfiles() throws Exception
    {
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
        return(obj.getEmailUserProfiles(this.sessionController, this));
    }

     /**
     * Get the InfoUserProfile for this User
     *
     * @return   The InfoUserProfile
     * @throws Exception in case something goes wrong
     */
    public InfoUserProfileObjectClientBean getInfoUserProfile() throws Exception
    {
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
        return(obj.getInfoUserProfile(this.sessionController, this));
    }

    /**
     * Get the ApplicationUserProfiles for a given ApplicationName for all Application related
     *
     * @param application   Name of the application needed.
     * @return          Array of Profiles
     * @throws Exception in case something goes wrong
     */
    public AppUserProfileObjectClientBean[] getApplicationUserProfiles(final String application) throws Exception
    {
        // Passes a null keyword, unlike getApplicationUserProfile, which passes the caller's
        // keyword.
        final String value = null;
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
        return(obj.getApplicationUserProfiles(this.sessionController, this, application, value));
    }

    /**
     * Get the ApplicationUserProfile for a given ApplicationName filtered by keyword.
     *
     * @param application   Name of the application needed.
     * @param keyWord   Name of the key for filter the value, valid for this application
     * @return          the first matching AppUserProfile, or NULL if none is returned
     * @throws Exception in case something goes wrong
     */

     public AppUserProfileObjectClientBean getApplicationUserProfile(final String application, final String keyWord) throws Exception
    {
        AppUserProfileObjectClientBean arr[] = null;
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
        arr = obj.getApplicationUserProfiles(this.sessionController, this, application, keyWord);

        // Only a null result maps to null. An empty array from the remote would throw
        // ArrayIndexOutOfBoundsException, and any matches after the first are dropped.
        return(arr  == null ? null : arr[0]);
    }

     public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(final String application, final String keyWord) throws Exception
     {
         AppUserProfileObjectClientBean arr[] = null;
         final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
         arr = obj.getApplicationUserProfilesWithWildcard(this.sessionController, this, application, keyWord);

         // Both branches return arr, so the result is exactly what the remote returned.
         return(arr  == null ? null : arr);
     }


    /**
     * Create an empty Definition at client side. This definition will be used to enhance or create a new
     * user object at server side via the standard operations (create/update)
     *
     * @return  Definition
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
    {
        return new DirectoryUserObjectClientBeanDefinition(sessionController);
    }

    /**
     * Get the default EMail as UserProfileClient
     * @return    Default EMAil as ProfileObject, or <CODE>null</CODE> if not existing
     * @throws Exception in case something goes wrong
     */
    public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController)
                                                           throws Exception
    {
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();
        // Uses the sessionController argument, not this.sessionController.
        return(obj.getDefaultEmailUserProfile(sessionController, this));
    }

    /**
     * Set the email addresses of this user
     * @throws Exception  if something went wrong
     */
    public void setEmailAddresses(final SessionController sessionController, final String[] addresses) throws Exception
    {
        final DirectoryUserObjectRemote obj = (DirectoryUserObjectRemote)this.getRemoteReference();

        // Uses the sessionController argument, not this.sessionController.
        obj.setEmailAddresses(sessionController, this,  addresses);
    }

    /**
     * This method gives back the XML representation of the object.
     * If the object extends another object, the attributes of the referenced object will be connected
     *
     * @return String with XML representation of the Object
     * @throws Exception
     */
    public String getXml() throws Exception
    {
        StringBuffer sb = new StringBuffer();

        // The closing tag is appended last by getXMLEndTag, so both profile sections must be
        // appended before it.
        sb.append(super.getXml(false));

        // InfoUserProfile
        InfoUserProfileObjectClientBean infoUserProfile = getInfoUserProfile();
        // The wrapper tags are always written and stay empty when no info profile exists.
        sb.append("<INFOUSERPROFILE>\n");
        if(infoUserProfile != null)
        {
            sb.append(infoUserProfile.getXml());
        }
        sb.append("</INFOUSERPROFILE>\n");

        // EmailUserProfiles
        final EmailUserProfileObjectClientBean[] emailUserProfiles = getEmailUserProfiles();
        sb.append("<EMAILUSERPROFILES>\n");
        if(emailUserProfiles != null)
        {
            final int len = emailUserProfiles.length;
            for(int i = 0; i < len; i++)
            {
                // Null entries in the returned array are skipped.
                if(emailUserProfiles[i] != null)
                {
                    sb.append(emailUserProfiles[i].getXml());
                }
            }
        }
        sb.append("</EMAILUSERPROFILES>\n");

        sb.append(getXMLEndTag(this.sessionController));

        return(sb.toString());
    }
    
    public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws Exception
    {
        // Lower-case prefix against the lowercased path, so "/valdator/roi/Administration/User/x" is
        // accepted.
        final String pathPrefix = "/valdator/roi/administration/user";
        final String loFolderPath = lo.getAnyFolderPath().toLowerCase();
        
        if(!loFolderPath.startsWith(pathPrefix))
        {
        	ExceptionUtils.handleException("Wrong folder for an user", "valdator.roi.remote.exception.WrongFolderForObject", 65);
        }
    	
    	super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
    }
    
    public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception
    {
    	// Acts only when the added item is this user.
    	if(this.getId().longValue() == ro.getId().longValue())
    	{
        	System.err.println("executeAfterItemAdded : "+ro.getName());
        	FolderObjectClientBean baseFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Administration/User");
        	// If the base folder is not found, no add notification is sent.
        	if(baseFolder!=null)
        	{
        		// Full paths, not relative to the base folder. The first entry names the
        		// destination folder, so an empty array would throw.
        		String[] fullPath = lo.getAllFolderPath();
        		if(fullPath!=null)
        		{
                	DirectoryUserObjectSessionFacade facade = new DirectoryUserObjectSessionFacade(sessionController);
                	// The notification runs inside a transaction handled by the facade.
                	facade.setWithTransaction(true);
                	facade.setGlobalObject(ro);
                	facade.setDestinationFolder((FolderObjectClientBean)sessionController.findGlobalObjectByPath(fullPath[0]));
                	facade.addItemNotification();        			
        		}
        	}
    	}
    }

    /**
     * Users leave no ACL after a move.
     * @param acl   The acl of the moved object
     * @param def   The definition of the move
     * @throws Exception if something went wrong
     */
    public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception
    {
    }

	/**
	 * @return Returns the readOnlyMode.
	 */
	public boolean getReadOnlyMode()
	{
		return readOnlyMode;
	}

	/**
	 * @param readOnlyMode The readOnlyMode to set.
	 */
	public void setReadOnlyMode(boolean readOnlyMode)
	{
		this.readOnlyMode = readOnlyMode;
	}
}
