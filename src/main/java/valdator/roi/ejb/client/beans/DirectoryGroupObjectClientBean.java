package valdator.roi.ejb.client.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.DirectoryGroupObjectRemote;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Client bean for directory groups. Membership changes are sent as system options on a fresh
 * definition through update(), and member queries go to the remote group reference.
 */
public class DirectoryGroupObjectClientBean extends DirectoryObjectClientBean implements Serializable
{
    public static final String METADB_SYSTEM_OPTION = "GroupMetaDbGroupPath";

    public static String CLASS_NAME = "DIRECTORYGROUPOBJECT";
    public static String OWNERUNIQUENAME_ATTRIBUTE = "OWNERUNIQUENAME";

    /**
     * build the template
     * @throws Exception
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
    {
        return new DirectoryGroupObjectClientBeanDefinition(sessionController);
    }

    /**
     *
     * @param dObject
     * @throws Exception
     */
    public void addMember(final DirectoryObjectClientBean dObject) throws Exception
    {
       // Goes through addMembers, so a single member added this way never becomes the primary
       // group.
       addMembers(new DirectoryObjectClientBean[]{dObject});
    }

    /**
     * Adds the dObject to this Group
     * @param dObject
     * @param primaryGroup
     * @throws Exception
     */
    public void addMember(final DirectoryObjectClientBean dObject, final boolean primaryGroup) throws Exception
    {
        // A fresh definition carries only the membership options, so the update changes no other
        // attribute.
        DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition)getNewDefinition(this.sessionController);
        def.setSystemOption("groupAddMembers", new DirectoryObjectClientBean[]{dObject});
        // The flag travels as a Boolean system option next to the member array in the same update.
        def.setSystemOption("primaryGroup", new Boolean(primaryGroup));
        this.update(def);
    }
    
    /**
     * add a list of users or a list of groups to a group
     * @throws Exception
     */
    public void addMembers(final DirectoryObjectClientBean[] dObject)  throws Exception
    {
        DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition)getNewDefinition(this.sessionController);
        def.setSystemOption("groupAddMembers", dObject);
        def.setSystemOption("primaryGroup", new Boolean(false));
        this.update(def);
    }

    /**
     * remove one user from a group
     * @param dObject
     * @throws Exception
     */
    public void removeMember(final DirectoryObjectClientBean dObject)  throws Exception
    {
        removeMembers(new DirectoryObjectClientBean[]{dObject});
    }

    /**
     * remove a list of users from a group
     * @param dObject
     * @throws Exception
     */
    public void removeMembers(final DirectoryObjectClientBean[] dObject)  throws Exception
    {
        DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition)getNewDefinition(this.sessionController);
        def.setSystemOption("groupRemoveMembers", dObject);
        this.update(def);
    }

    /**
     * get all members of this group (users and groups)
     * @return
     * @throws Exception
     */
    public DirectoryObjectClientBean[] getAllMembers() throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        // Passes a new empty Hashtable as selectedGroups. The overload below lets a caller supply
        // its own table.
        return remGroup.getAllMembers(this.sessionController, this, new Hashtable());
    }

    /**
     * get all members of this group (users and groups)
     * @return
     * @throws Exception
     */
    public DirectoryObjectClientBean[] getAllMembers(final Hashtable selectedGroups) throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getAllMembers(this.sessionController, this, selectedGroups);
    }

    /**
     * get all users of this group
     * @return
     * @throws Exception
     */
    public DirectoryObjectClientBean[] getAllUserMembers() throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getAllUserMembers(this.sessionController, this, new Hashtable());
    }

    /**
     * get all users of this group
     * @return
     * @throws Exception
     */
    public DirectoryObjectClientBean[] getAllUserMembers(final Hashtable selectedGroups) throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getAllUserMembers(this.sessionController, this, selectedGroups);
    }

    /**
     * get all direct members of this group (users and groups)
     * @return
     * @throws Exception
     */
    public DirectoryObjectClientBean[] getDirectMembers() throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getDirectMembers(this.sessionController, this);
    }

    /**
     * get all direct group members of this group
     * @return
     * @throws Exception
     */
    public DirectoryGroupObjectClientBean[] getDirectGroupMembers() throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getDirectGroupMembers(this.sessionController, this);
    }

    /**
     * Get the parent GroupObjectClientBean.
     *
     * @return the parent Groups
     * @throws Exception in case something goes wrong.
     */
    public DirectoryGroupObjectClientBean[] getParentGroups () throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getParentGroups(this.sessionController, this);
    }

    /**
     * get all direct user members of this group
     * @return
     * @throws Exception
     */
    public DirectoryUserObjectClientBean[] getDirectUserMembers() throws Exception
    {
        final DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
        return remGroup.getDirectUserMembers(this.sessionController, this);
    }
    
    /**
     * Fixed area name for groups, whatever the group is called.
     */
    public String getAreaName() throws Exception
    {
    	return "Group";
    }
    
    public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws Exception
    {
        // The prefix is lower case and is compared with the lowercased folder path, so case is
        // ignored. For example, "/valdator/roi/Administration/Group/Sales" passes.
        final String pathPrefix = "/valdator/roi/administration/group";
        final String loFolderPath = lo.getAnyFolderPath().toLowerCase();
        
        if(!loFolderPath.startsWith(pathPrefix))
        {
        	// Reports a group placed outside the group administration tree before the parent
        	// checks run.
        	ExceptionUtils.handleException("Wrong folder for a group", "valdator.roi.remote.exception.WrongFolderForObject", 65);
        }
    	
    	super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
    }
    
    public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception
    {
    	// The rest of the hook runs only when the added item is this group itself.
    	if(this.getId().longValue() == ro.getId().longValue())
    	{
        	System.err.println("executeAfterItemAdded : "+ro.getName());
        	// If the base folder is not found, nothing follows, and that includes the admin sync.
        	FolderObjectClientBean baseFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Administration/Group");
        	if(baseFolder!=null)
        	{
        		// Paths are taken relative to the base folder. Only the first entry is used, so an
        		// empty array would throw ArrayIndexOutOfBoundsException.
        		String[] allPath = lo.getAllFolderPath(baseFolder.getId());
        		if(allPath!=null)
        		{
        			// Drops the first character, so "/Sales/Team" becomes "Sales/Team". An empty
        			// string here would throw StringIndexOutOfBoundsException.
        			String myGroupPath = allPath[0].substring(1);
                	System.err.println("executeAfterItemAdded myGroupPath : "+myGroupPath);
                	DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition)ro.getNewDefinition(sessionController);
                	def.setSystemOption(METADB_SYSTEM_OPTION, myGroupPath);
                	def.setSystemOption("PerformUpdateCallbacks", "");
                	ro.update(def);
        		}
        		
        		// sync the group unless admin sync is suppressed for it in this session
        		GenericCache gc= null;
        		// The cache name includes the session id, so the suppression key only affects
        		// syncs started in this session.
        		String adminSyncKey = "noAdminSyncFor_" + ro.getId();        		
				gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(),10000, 10000,8 * 10000);
	    		// This check sits outside the allPath branch, so the sync still runs when allPath
	    		// is null.
	    		if(!gc.contains(adminSyncKey))
	    		{
	    			AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
					    assu.syncObject(sessionController, ro, null, null, null, false, null, "executeAfterItemAdded");
	    		}				
        	}
    	}
    }
    
    /**
     * Is the given object a direct member of this group
     * @param member  Object to check
     * @return true if member
     * @throws Exception
     */
    public boolean isDirectMember(DirectoryObjectClientBean member) throws Exception
    {
    	DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote)getRemoteReference();
    	return remGroup.isDirectMember(this.sessionController, this, member);
    }
    
    /**
     * Groups leave no ACL after a move.
     * @param acl   The acl of the moved object
     * @param def   The definition of the move
     * @throws Exception if something went wrong
     */
    public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception
    {
    }    
    
	/**
	 * This is the client-Method that gets launched after the removal of the given member from 
	 * the group. 
	 * @param def	The definition, from the deletion. Might be null.    
	 * @throws Exception if something goes wrong
	 */
	public void executeAfterMemberRemoved(SuperObjectClientBeanDefinition def) throws Exception
	{
		// inform the admin sync about the change
    	Hashtable allSystemOptions = null;
    	
    	// def may be null. The sync then receives null instead of the system options.
    	if (def != null)
    	{
    		allSystemOptions = def.getAllSystemOption();
    	}
		    	
		AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
		assu.syncObject(this.sessionController, this, null, null, null, false, allSystemOptions, "executeAfterMemberRemoved");			
	}
}
