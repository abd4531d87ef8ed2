/*
 * Base callback whose lifecycle hooks all have empty bodies, so calling any of them on this class
 * has no effect unless a subclass overrides it. The hooks cover create, delete, update, copy,
 * adding and removing items, deleting relations, moving to and restoring from recycling, and ACL
 * handover, and each receives the session controller plus the definition and beans involved. Only
 * two methods carry logic, and both work on a definition's system options. isDeleted checks
 * whether an object is listed in the "IsDeleted" option, and leaveSystemOption hands a
 * definition's options on to another definition while dropping three delete-related keys.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class SuperObjectCallBack
{
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition) throws Exception
	{
	}

	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}

	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}

	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}

	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}

	public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}

	/**
	 * Unlike the other copy hook, this one receives both beans: sourceCopy is the object that was
	 * copied and createCopy is the new object.
	 */
	public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean sourceCopy, SuperObjectClientBean createCopy) throws Exception
	{
	}

	public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBeanDefinition relationshipDefinition, SuperObjectClientBean leftObject, SuperObjectClientBean rightObject) throws Exception
	{
	}

	/**
	 * The after hook takes no current bean definition, only the relationship definition and the
	 * two linked objects.
	 */
	public void executeAfterAddItem(SessionController sessionController, SuperObjectClientBeanDefinition relationshipDefinition, SuperObjectClientBean leftObject, SuperObjectClientBean rightObject) throws Exception
	{
	}

	/**
	 *  Check if sco is already marked as deleted in the IsDeleted system option of the definition
	 */
	public boolean isDeleted(SuperObjectClientBeanDefinition scocbd, SuperObjectClientBean sco) throws Exception
	{
		// Stays false when the definition is null, when it has no "IsDeleted" option, or when the
		// key is absent from that option.
		boolean bRet = false;
		if (scocbd != null)
		{
			// The option is expected to be a Hashtable keyed by object identity; a value of any
			// other type makes this cast throw ClassCastException.
			Hashtable isDeleted = (Hashtable) scocbd.getSystemOption("IsDeleted");
			if (isDeleted != null)
			{
				// The key joins id and class id with one space, for example id 42 and class id 7
				// give "42 7". sco is dereferenced only here, after a non-null table was found.
				String key = "" + sco.getId() + " " + sco.getClassId();
				if (isDeleted.containsKey(key))
				{
					// Each hit is logged to standard error before returning true.
					System.err.println("isDeleted : " + key);
					bRet = true;
				}
			}
		}
		return bRet;
	}

	public void leaveSystemOption(SuperObjectClientBeanDefinition source_scocDef, SuperObjectClientBeanDefinition dest_scocDef) throws Exception
	{
		// Copying happens only when both definitions are non-null; otherwise the destination stays
		// unchanged.
		if ((source_scocDef != null) && (dest_scocDef != null))
		{
			// All options are carried over first, so the three removals below must come after this
			// line or they would be overwritten.
			dest_scocDef.setAllSystemOption(source_scocDef.getAllSystemOption());
			// Parent Folder bei Verschiebeaktion ist nicht an untergeordnete Elemente weiterzugeben.
			dest_scocDef.setSystemOption("parentFolderOfDeleteObject", null);
			// Like the parent folder, the "doNotDeleteObject" and
			// "deleteAllReferencesFromThisObject" markers are not inherited by the destination
			// definition.
			dest_scocDef.setSystemOption("doNotDeleteObject", null);
			dest_scocDef.setSystemOption("deleteAllReferencesFromThisObject", null);
		}
	}

	public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean currentBean, SuperObjectClientBeanDefinition destinationFolderDefinition, AccessControlListObjectClientBean acl) throws Exception
	{
	}

	public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition relationshipDefinition, SuperObjectClientBean leftObject, SuperObjectClientBean rightObject) throws Exception
	{
	}

	/**
	 * The relation-delete hooks take GlobalObjectClientBean operands, while the add and remove
	 * item hooks take SuperObjectClientBean.
	 */
	public void executeBeforeDeleteRelation(SessionController sessionController, SuperObjectClientBeanDefinition relationshipDefinition, GlobalObjectClientBean leftObject, GlobalObjectClientBean rightObject) throws Exception
	{
	}

	public void executeAfterDeleteRelation(SessionController sessionController, SuperObjectClientBeanDefinition relationshipDefinition, GlobalObjectClientBean leftObject, GlobalObjectClientBean rightObject) throws Exception
	{
	}

	public void executeAfterDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}
    
	public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean currentBean) throws Exception
	{
	}

	public void executeAfterUndelete(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean undeletedBean) throws Exception
	{
	}

	public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition currentBeanDefinition, SuperObjectClientBean undeletedBean) throws Exception
	{
	}
}
