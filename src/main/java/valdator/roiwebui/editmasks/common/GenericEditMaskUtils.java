package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.actionforms.SessionContext;

import java.util.ArrayList;

/**
 * Access to the SessionContexts of the open edit masks of a session.
 */
public class GenericEditMaskUtils
{
    /**
     * Returns the SessionContext of the mask the form belongs to, creating it on first use.
     */
    public SessionContext getSessionContext(GenericEditMaskActionForm actionForm, SessionController sessionController)
            throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * Returns the cache entries (AccessOrderHashEntry) of all SessionContexts of the session.
     */
    public ArrayList getAllSessionContext(SessionController sessionController) throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
