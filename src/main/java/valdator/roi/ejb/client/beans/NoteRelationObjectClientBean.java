/*
 * Gives a note relation its own ACL rules. A copy does not copy the right object, and leaveAcl
 * does nothing. The two sub-object methods first apply the ACL or scope ACLs to the right object
 * and then call the superclass version.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class NoteRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
	public static String CLASS_NAME="NOTERELATIONOBJECT";
	public NoteRelationObjectClientBean()
	{
		
	}
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new NoteRelationObjectClientBeanDefinition(sessionController);
	}
	public void copyRightObject(SuperObjectClientBeanDefinition def,SuperObjectClientBean newLeftObject) throws Exception
	{
		// the right object is not copied
	}
		/**
		 * getRightObject is not wrapped in a try block here, so a failed lookup ends the call
		 * before super.leaveAclToSubObjects runs.
		 */
		public  void leaveAclToSubObjects(AccessControlListObjectClientBean acl,GlobalObjectClientBeanDefinition def) throws Exception
		{
			getRightObject().setAcl(acl);
			super.leaveAclToSubObjects(acl,def);
		}
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
	{
		// Scope ACLs go to the right object through GlobalObjectCallBack before the superclass
		// passes them further.
		GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
		super.leaveScopeAclsToSubObjects(def);
	}
	public  void leaveAcl(AccessControlListObjectClientBean acl,SuperObjectClientBeanDefinition def) throws Exception
	{
		// the ACL is not passed on to the right object here
	}
}
