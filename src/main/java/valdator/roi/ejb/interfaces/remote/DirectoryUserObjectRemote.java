/*
 * Remote EJB contract for reading and setting the profiles of a directory user on the server: one
 * primary and one info profile, any number of email profiles with a default, and application
 * profiles filtered by application and keyword. The generic object operations come from
 * GlobalObjectRemote. Every call passes the caller's SessionController and the user as a client
 * bean.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * This is the remote interface for DirectoryUserObject enterprise bean.
 */
public interface DirectoryUserObjectRemote extends GlobalObjectRemote {

    public PrimaryUserProfileObjectClientBean getPrimaryUserProfile(SessionController sessionController, DirectoryUserObjectClientBean user) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Returns an array, where the primary and info getters each return a single bean.
     */
    public EmailUserProfileObjectClientBean[] getEmailUserProfiles(SessionController sessionController, DirectoryUserObjectClientBean user) throws java.rmi.RemoteException, java.lang.Exception;

    public InfoUserProfileObjectClientBean getInfoUserProfile(SessionController sessionController, DirectoryUserObjectClientBean user) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * A null keyword returns every profile of the application.
     */
    public AppUserProfileObjectClientBean[] getApplicationUserProfiles(SessionController sessionController, DirectoryUserObjectClientBean user, String application, String keyWord) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Takes the same arguments as getApplicationUserProfiles and differs from it only by name,
     * which marks keyWord as holding wildcards.
     */
    public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(SessionController sessionController, DirectoryUserObjectClientBean user, String application, String keyWord) throws java.rmi.RemoteException, java.lang.Exception;

    public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController, DirectoryUserObjectClientBean user) throws java.rmi.RemoteException, java.lang.Exception;

    /**
     * Addresses go in as plain strings, while the email getters return profile beans.
     */
    public void setEmailAddresses(SessionController sessionController, DirectoryUserObjectClientBean user, String[] addresses) throws java.rmi.RemoteException, java.lang.Exception;
}
