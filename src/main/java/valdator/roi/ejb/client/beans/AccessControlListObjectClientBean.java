/*
 * Client bean for an access control list object. Owner unique name and the shared flag are read
 * and written as named attributes. Entry queries and removals go straight to the remote reference,
 * while grantOrRevokeAccess gathers entry definitions into a fresh ACL definition and applies them
 * in one update. Further methods manage first-associated relations, search for deleted objects
 * bound to this ACL that lie in no folder, and refuse to add items unless the left object sits
 * under the role administration path.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.AccessControlListObjectRemote;
import valdator.roi.search.SearchClass;

import java.io.Serializable;
import java.util.Date;

public class AccessControlListObjectClientBean extends GlobalObjectClientBean implements Serializable
{
	/**
	 * Class name used in searches and relation lookups for ACL objects.
	 */
	public static String CLASS_NAME = "ACCESSCONTROLLISTOBJECT";
	public static String OWNERUNIQUENAME_ATTRIBUTE = "OWNERUNIQUENAME";
	public static String SHARED_ATTRIBUTE = "SHARED";

	public String getOwnerUniqueName() throws Exception
	{
		return getAttribute(OWNERUNIQUENAME_ATTRIBUTE).getString();
	}

	public void setOwnerUniqueName(String value) throws Exception
	{
		setAttribute(OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public boolean getShared() throws Exception
	{
		return getAttribute(SHARED_ATTRIBUTE).getBoolean();
	}

	public void setShared(boolean value) throws Exception
	{
		setAttribute(SHARED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * Fixed area name for roles, as groups have theirs (the area of a role's list in the web UI).
	 */
	public String getAreaName() throws Exception
	{
		// Constant regardless of the object's state.
		return "Role";
	}

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new AccessControlListObjectClientBeanDefinition(sessionController);
	}
        
            /**
             * Wraps the single definition in a one-element array so both overloads share the same
             * update path.
             */
            public void grantOrRevokeAccess(AccessControlEntryObjectClientBeanDefinition aceDef) throws Exception
    {
        grantOrRevokeAccess(new AccessControlEntryObjectClientBeanDefinition[]{aceDef});
    }

    public void grantOrRevokeAccess(AccessControlEntryObjectClientBeanDefinition[] aceDef) throws Exception
    {
        if (aceDef != null)
        {
            // A new definition is built for each call, so the options and entries from earlier
            // calls do not carry over.
            AccessControlListObjectClientBeanDefinition aclDef = (AccessControlListObjectClientBeanDefinition) getNewDefinition(sessionController);
            // Sets the "PerformUpdateCallbacks" option on this definition before the update runs.
            aclDef.setSystemOption("PerformUpdateCallbacks", "");
            int len = aceDef.length;
            for (int i = 0; i < len; i++)
            {
                // Each entry is pointed at this ACL before it is registered, so all entries in the
                // batch refer to the same list. A null element in the array fails here.
                aceDef[i].setAcl(this);
                aclDef.addGranteeOrRevokeeAceDefinition(aceDef[i]);
            }
            // One update sends every grant or revoke in the batch; a null array skips the update
            // entirely.
            update(aclDef);
        }
    }

	/**
	 * Each removal is a separate remote call that passes the session controller and this ACL.
	 */
	public void removeAccessControlEntryObject(AccessControlEntryObjectClientBean ace) throws Exception
	{
		AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
		remAcl.removeAccessControlEntryObject(sessionController, this, ace);
	}

	public void removeAccessControlEntryObject(AccessControlEntryObjectClientBean[] aces) throws Exception
	{
		if (aces != null)
		{
			int len = aces.length;
			for (int i = 0; i < len; i++)
			{
				// Null slots are skipped, so a partly filled array removes only the present
				// entries.
				if (aces[i] != null)
				{
					removeAccessControlEntryObject(aces[i]);
				}
			}
		}
	}

	public void removeAllAccessControlEntryObject() throws Exception
	{
		AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
		remAcl.removeAllAccessControlEntryObject(sessionController, this);
	}

	/**
	 *  Get all AccessControlEntrys for this ACL object
	 *  @return   The accessControlEntries value
	 */
	public AccessControlEntryObjectClientBean[] getAccessControlEntries() throws Exception
	{
		AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
		return remAcl.getAccessControlEntries(sessionController, this);
	}

	public AccessControlEntryObjectClientBean[] getAccessControlEntries(DirectoryObjectClientBean grantee) throws Exception
	{
		AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
		// Same remote query as above, narrowed to entries whose grantee is the given directory
		// object.
		return remAcl.getAccessControlEntries(sessionController, this, grantee);
	}

	public FirstAssociatedRelationObjectClientBean addFirstAssociatedRelationObject(GlobalObjectClientBean reference) throws Exception
	{
		FirstAssociatedRelationObjectClientBeanDefinition relDef = new FirstAssociatedRelationObjectClientBeanDefinition(sessionController);
		// The relation is created through addRelationship with a fresh first-associated relation
		// definition, and the result is cast to that relation type.
		return (FirstAssociatedRelationObjectClientBean) addRelationship(reference, relDef);
	}

	public FirstAssociatedRelationObjectClientBean getFirstAssociatedRelationObject(GlobalObjectClientBean reference) throws Exception
	{
		FirstAssociatedRelationObjectClientBean rel = null;
		// Looks up first-associated relations, passing the left and right object attribute names
		// and the reference to match.
		RelationObjectClientBean[] allRel = getRelations(FirstAssociatedRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, reference);
		if (allRel != null)
		{
			// When relations are found, only the first element is returned.
			rel = (FirstAssociatedRelationObjectClientBean) allRel[0];
		}
		return rel;
	}

	public FirstAssociatedRelationObjectClientBean[] getAllFirstAssociatedRelationObjects() throws Exception
	{
		FirstAssociatedRelationObjectClientBean[] rel = null;
		JavaUtil ju = new JavaUtil();
		// Rightward relations of the first-associated class are converted by JavaUtil.convertArray
		// into an array of the concrete relation type.
		return (FirstAssociatedRelationObjectClientBean[]) ju.convertArray(getRightwardRelations(FirstAssociatedRelationObjectClientBean.CLASS_NAME), FirstAssociatedRelationObjectClientBean.class.getName());
	}
	/**
	 *  overridden to do nothing for ACL objects after a move
	 */
	public void leaveAclAfterMove(AccessControlListObjectClientBean oldAcl, SuperObjectClientBeanDefinition objectBeanDefinition) throws Exception
	{
	}

	public GlobalObjectClientBean[] getAllDeletedObjects() throws Exception
	{
		// Builds the search in three steps: global objects with an expiration date later than the
		// zero timestamp, AND whose ACL attribute is this object, AND whose id is not the right
		// object of any folder relation.
		GlobalObjectClientBean[] objects = null;
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME});
		sc.setAttributeGREATER_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(0), false);
		sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ACL_ATTRIBUTE, this, false);
		sc.setSearchClauseAND();
		// Nur die Objekte, die in keinem Ordner liegen
		sc.setAttributeNOT_IN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ID_ATTRIBUTE, "select ccc.RIGHTOBJECT from relationobject ccc, folderrelationobject ddd where ccc.id = ddd.id", false);
		sc.setSearchClauseAND();
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
		// The generated SQL is written to standard error on every call.
		System.err.println("getAllDeletedObjects SQL : " + sc.getSQL());
		objects = sc.getItems();
		return objects;
	}

	/**
	 *  to allow that objects only under the ACL-folder (role)
	 */
	public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean leftObject, GlobalObjectClientBean rightObject, SuperObjectClientBeanDefinition relDef) throws Exception
	{
		final String pathPrefix = "/valdator/roi/administration/role";
		// The path is lowercased before the prefix test, so the check ignores case; for example
		// "/Valdator/ROI/Administration/Role/Admins" passes. Because only a prefix is tested,
		// "/valdator/roi/administration/roles" also passes.
		String loFolderPath = leftObject.getAnyFolderPath();
		loFolderPath = loFolderPath.toLowerCase();

		if (!loFolderPath.startsWith(pathPrefix))
		{
			// When the path falls outside the prefix, handleException is called with the message
			// key and code 65.
			ExceptionUtils.handleException("Wrong folder for an ACL", "valdator.roi.remote.exception.WrongFolderForObject", 65);
		}
		// The inherited checks run after the folder test.
		super.executeBeforeItemAdded(sessionController, leftObject, rightObject, relDef);
	}

}
