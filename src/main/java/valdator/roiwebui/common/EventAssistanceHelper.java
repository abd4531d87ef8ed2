package valdator.roiwebui.common;

import valdator.roi.ejb.common.SessionController;

/** Adds objects to the login user's event assistance. */
public class EventAssistanceHelper
{
    private SessionController sessionController = null;

    public EventAssistanceHelper(SessionController sessionController)
    {
        this.sessionController = sessionController;
    }

    /** Stores the value under the key in the user's application profile of the application. */
    public void storeToAppUserProfile(String application, String key, String value) throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Tells the event assistance service that the user's settings changed. */
    public void updateEAService() throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
