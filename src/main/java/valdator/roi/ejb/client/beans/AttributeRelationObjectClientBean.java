/*
 * Attribute relation bean that extends the allocation relation and changes how ACLs reach its
 * right object. When the ACL is handed to sub-objects, the right object also receives it, scope
 * ACLs are applied to the right object before the inherited propagation runs, and leaveAcl is
 * overridden with an empty body.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class AttributeRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "ATTRIBUTERELATIONOBJECT";

	public valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new AttributeRelationObjectClientBeanDefinition(sessionController);
	}

	/**
	 * @see GlobalObjectClientBean#leaveAclToSubObjects
	 */
	public void leaveAclToSubObjects(AccessControlListObjectClientBean newAcl, GlobalObjectClientBeanDefinition sourceObjectDefinition) throws Exception
	{
		//the right object is an attribute and gets the new acl as well
		getRightObject().setAcl(newAcl);
		// The right object's ACL is set before the inherited propagation continues.
		super.leaveAclToSubObjects(newAcl, sourceObjectDefinition);
	}

	/**
	 * @see GlobalObjectClientBean#leaveScopeAclsToSubObjects
	 */
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition gocbd) throws Exception
	{
		// Scope ACLs are applied to the right object through GlobalObjectCallBack.scopeAcls, using
		// this bean's session controller and the given definition.
		GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), gocbd);
		super.leaveScopeAclsToSubObjects(gocbd);
	}

	/**
	 * @see GlobalObjectClientBean#leaveAcl
	 */
	public void leaveAcl(AccessControlListObjectClientBean currentAcl, SuperObjectClientBeanDefinition subjectObjetDefinitionForLeaveAcl) throws Exception
	{
		//do nothing for this object
	}
}
