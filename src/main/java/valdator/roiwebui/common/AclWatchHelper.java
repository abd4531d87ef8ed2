package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/** CSS class suffix that marks objects by their ACL in lists and the folder tree. */
public class AclWatchHelper
{
    private SessionController sessionController = null;

    public AclWatchHelper(SessionController sessionController)
    {
        this.sessionController = sessionController;
    }

    /** Suffix for the object's ACL; "" when it is not marked. */
    public String getCssSuffix(GlobalObjectClientBean globalObject) throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Suffix for the ACL of the object with this id; "" when it is not marked. */
    public String getCssSuffix(Long objectId) throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
