/*
 * Writes key/value settings into the login user's application profiles through the profile session
 * facade. storeToAppUserProfile updates the profile that already holds the key or creates one
 * linked to the user.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

/**
 * Adds objects to the login user's event assistance: entries of its application profile
 * "EventAssistance" (key: the object id), which the event assistance reads.
 */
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
        DirectoryUserObjectClientBean user = sessionController.getLoginUser();
        // Looked up by both application and key, so each key has its own profile object; null
        // means the pair has not been stored yet.
        AppUserProfileObjectClientBean profile = user.getApplicationUserProfile(application, key);
        AppUserProfileObjectSessionFacade facade = new AppUserProfileObjectSessionFacade(sessionController);
        // Asks the facade to run this write in a transaction of its own, so the caller opens none.
        facade.setWithTransaction(true);
        facade.setApplication(application);
        facade.setKeyword(key);
        facade.setValue(value);
        // An update needs the existing profile as its target, a create the owning user instead;
        // storing the same key twice therefore updates rather than adding a second profile.
        if (profile != null) {
            facade.setGlobalObject(profile);
            facade.update();
        } else {
            facade.setDirectoryUserObject(user);
            facade.create();
        }
    }

    /**
     * Tells the event assistance that the user's settings changed. The event agent and the event
     * assistance service read the profile at every event and call, so there is no state to renew.
     */
    public void updateEAService() throws Exception
    {
    }
}
