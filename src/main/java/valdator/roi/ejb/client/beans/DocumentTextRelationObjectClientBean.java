package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation whose right object receives the ACL changes that are passed down from the left object.
 */
public class DocumentTextRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
    public static String CLASS_NAME = "DOCUMENTTEXTRELATIONOBJECT";

     /**
     * build the definition
     * @throws Exception
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
    {
        return new DocumentTextRelationObjectClientBeanDefinition(sessionController);
    }

    /**
     * The right object is not copied for this relation.
     * @param def           The Object-Definition which allows to create the new Object
     * @param newLeftObject The left object which owns the relation
     * @throws Exception if something went wrong
     */
    public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception
    {
    }


    /**
     * Sets the given ACL at the right object and passes it on.
     * @param acl   The Acl to set at the RightObject
     * @param def   The Original Defintion of the just performed change
     * @throws Exception if something went wrong
     */
    public void leaveAclToSubObjects(final AccessControlListObjectClientBean acl,final GlobalObjectClientBeanDefinition def) throws Exception
    {
        // The definition comes from the right object, so it matches the right object's own class.
        final SuperObjectClientBeanDefinition aclDef = this.getRightObject().getNewDefinition(this.sessionController);

        // Only the presence of "doNotEA" is carried over, as an empty string. No other system
        // option of def reaches the right object.
        if (def.getSystemOption("doNotEA") != null)
        	aclDef.setSystemOption("doNotEA", "");
        
        aclDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
        // The right object is updated before the parent passes the ACL on further.
        this.getRightObject().update(aclDef);
        super.leaveAclToSubObjects(acl, def);
    }

	/**
	 * Before the definition has to be applied to the right-object, we try to create the scope acls for the current 
	 * right object, 
	 * so we may have the right entries in all acls that are set for the right object, after the update
	 * @param def the definition that will be applied, with the changed values
	 * @throws Exception
	 */
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
	{
		// Scope ACLs for the right object are built before the parent call, so they exist when the
		// definition is applied.
		GlobalObjectCallBack.scopeAcls(this.getSessionController(), this.getRightObject(), def);
		super.leaveScopeAclsToSubObjects(def);
	}
	
    /**
     * This relation leaves no ACL.
     * @param acl   The accessControlList
     * @param def   The definition of the change
     * @throws Exception if something went wrong
     */
    public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception
    {
    }

}
