/*
 * Maps an object to the CSS suffix that marks it: the object's ACL is fetched and only a
 * CustomAclObjectClientBean yields the suffix. The Long overload first loads the object through
 * the session controller, costing one lookup per call.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * CSS class suffix that marks objects by their ACL in lists and the folder tree: objects with a
 * custom ACL of their own (as FillAclHelper tells them apart) get CUSTOM_ACL_SUFFIX.
 */
public class AclWatchHelper
{
    public static final String CUSTOM_ACL_SUFFIX = "_customacl";

    private SessionController sessionController = null;

    public AclWatchHelper(SessionController sessionController)
    {
        this.sessionController = sessionController;
    }

    /** Suffix for the object's ACL; "" when it is not marked. */
    public String getCssSuffix(GlobalObjectClientBean globalObject) throws Exception
    {
        if (globalObject == null)
        {
            return "";
        }
        AccessControlListObjectClientBean acl = globalObject.getAcl();
        // Any other ACL type, or a null ACL, gives the empty suffix.
        return acl instanceof CustomAclObjectClientBean ? CUSTOM_ACL_SUFFIX : "";
    }

    /** Suffix for the ACL of the object with this id; "" when it is not marked. */
    public String getCssSuffix(Long objectId) throws Exception
    {
        // A null id returns at once without a lookup; exceptions from getGlobalObjectById
        // propagate to the caller.
        return objectId == null ? "" : getCssSuffix(sessionController.getGlobalObjectById(objectId));
    }
}
