/*
 * Reads and maintains the profile objects attached to a directory user. All lookups go through
 * getProfiles, which selects the live profile ids of one class for the user, with an optional
 * extra SQL condition and its values, and then loads them as an array of the requested bean class.
 * The single-profile getters take the first, lowest-id element. The application lookups add a
 * condition against APPUSERPROFILEOBJECT through getAppProfiles. setEmailAddresses reconciles the
 * e-mail profiles with a list of addresses inside one RoiTransactionHandler span.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * This is the bean class for the DirectoryUserObject enterprise bean. The profiles of a user are
 * the (not deleted) user profile objects whose DIRECTORYUSEROBJECT is the user, oldest first.
 */
public class DirectoryUserObjectEJB extends GlobalObjectEJB {

    public PrimaryUserProfileObjectClientBean getPrimaryUserProfile(SessionController sessionController, DirectoryUserObjectClientBean user) throws RemoteException, Exception {
        PrimaryUserProfileObjectClientBean[] profiles = (PrimaryUserProfileObjectClientBean[]) getProfiles(sessionController, user, PrimaryUserProfileObjectClientBean.CLASS_NAME, PrimaryUserProfileObjectClientBean.class, "", new Object[0]);
        // With several primary profiles present, the one with the lowest id wins. A user with none
        // gets null.
        return profiles == null ? null : profiles[0];
    }

    /**
     * Null if the user has none.
     */
    public EmailUserProfileObjectClientBean[] getEmailUserProfiles(SessionController sessionController, DirectoryUserObjectClientBean user) throws RemoteException, Exception {
        return (EmailUserProfileObjectClientBean[]) getProfiles(sessionController, user, EmailUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.class, "", new Object[0]);
    }

    public InfoUserProfileObjectClientBean getInfoUserProfile(SessionController sessionController, DirectoryUserObjectClientBean user) throws RemoteException, Exception {
        InfoUserProfileObjectClientBean[] profiles = (InfoUserProfileObjectClientBean[]) getProfiles(sessionController, user, InfoUserProfileObjectClientBean.CLASS_NAME, InfoUserProfileObjectClientBean.class, "", new Object[0]);
        return profiles == null ? null : profiles[0];
    }

    /**
     * The profiles of the application with the keyword (every keyword if null); null if none.
     */
    public AppUserProfileObjectClientBean[] getApplicationUserProfiles(SessionController sessionController, DirectoryUserObjectClientBean user, String application, String keyWord) throws RemoteException, Exception {
        if (keyWord == null) {
            // Example: application "crm" with keyword "main" binds {class id, user id, "crm",
            // "main"}. The two values follow the class and user ids that getProfiles puts first.
            return getAppProfiles(sessionController, user, " and a.APPLICATION=?", new Object[] { application });
        }
        return getAppProfiles(sessionController, user, " and a.APPLICATION=? and a.APPKEYWORD=?", new Object[] { application, keyWord });
    }

    /**
     * Like getApplicationUserProfiles, the keyword being a SQL like pattern (% and _).
     */
    public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(SessionController sessionController, DirectoryUserObjectClientBean user, String application, String keyWord) throws RemoteException, Exception {
        if (keyWord == null) {
            // A null pattern delegates to the exact lookup without a keyword, which returns every
            // keyword of the application.
            return getApplicationUserProfiles(sessionController, user, application, null);
        }
        return getAppProfiles(sessionController, user, " and a.APPLICATION=? and a.APPKEYWORD like ?", new Object[] { application, keyWord });
    }

    /**
     * The first e-mail profile of the user, or null.
     */
    public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController, DirectoryUserObjectClientBean user) throws RemoteException, Exception {
        EmailUserProfileObjectClientBean[] profiles = getEmailUserProfiles(sessionController, user);
        return profiles == null ? null : profiles[0];
    }

    /**
     * Makes the e-mail profiles of the user hold exactly the addresses, in their order: existing
     * profiles are changed, missing ones created, surplus ones deleted.
     */
    public void setEmailAddresses(SessionController sessionController, DirectoryUserObjectClientBean user, String[] addresses) throws RemoteException, Exception {
        // A null list counts as empty, so every existing e-mail profile is deleted.
        if (addresses == null) {
            addresses = new String[0];
        }
        RoiTransactionHandler rth = new RoiTransactionHandler();
        rth.begin();
        try {
            EmailUserProfileObjectClientBean[] profiles = getEmailUserProfiles(sessionController, user);
            // Positions are paired by index with the profiles in id order. Example: three profiles
            // and two addresses update profiles 0 and 1 and delete profile 2. Four addresses
            // update all three and create one more.
            int existing = profiles == null ? 0 : profiles.length;
            for (int i = 0; i < addresses.length; i++) {
                GlobalObjectClientBeanDefinition def = new GlobalObjectClientBeanDefinition(sessionController, EmailUserProfileObjectClientBean.CLASS_NAME);
                def.setName(addresses[i]);
                def.setAttribute(EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(addresses[i]));
                if (i < existing) {
                    profiles[i].update(def);
                } else {
                    // Only new profiles get the user reference. Updated ones already point to the
                    // user, because that is how getProfiles found them.
                    def.setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
                    sessionController.createGlobalObject(def);
                }
            }
            // This starts after the last address, so it runs only when there are more profiles
            // than addresses.
            for (int i = addresses.length; i < existing; i++) {
                profiles[i].delete(null);
            }
            rth.end();
        } finally {
            rth.abort();
        }
    }

    private AppUserProfileObjectClientBean[] getAppProfiles(SessionController sessionController, DirectoryUserObjectClientBean user, String condition, Object[] params) throws Exception {
        // The application condition is wrapped in an exists subquery on the profile's id (alias
        // a). The caller's condition must therefore use alias a and start with " and ".
        return (AppUserProfileObjectClientBean[]) getProfiles(sessionController, user, AppUserProfileObjectClientBean.CLASS_NAME, AppUserProfileObjectClientBean.class,
            " and exists (select a.ID from APPUSERPROFILEOBJECT a where a.ID=g.ID" + condition + ")", params);
    }

    /**
     * The profiles of the class whose DIRECTORYUSEROBJECT is the user and that meet the further
     * condition (with its parameters); an array of the bean class, or null if there are none.
     */
    private Object[] getProfiles(SessionController sessionController, DirectoryUserObjectClientBean user, String className, Class beanClass, String condition, Object[] params) throws Exception {
        // The bind order follows the placeholders: class id, then user id, then the values of the
        // extra condition, which is appended after the fixed part of the query.
        Object[] allParams = new Object[params.length + 2];
        allParams[0] = sessionController.getClassObject(className).getId();
        allParams[1] = user.getId();
        System.arraycopy(params, 0, allParams, 2, params.length);
        long[] ids;
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            ids = queryIds(cu.getConnection(), "select g.ID from GLOBALOBJECT g, USERPROFILEOBJECT p where p.ID=g.ID and g.CLASSID=? and p.DIRECTORYUSEROBJECT=?"
                + " and (g.DELETOR is null or g.DELETOR=0)" + condition + " order by g.ID", allParams);
        } finally {
            // The connection is released right after the id query. The beans are loaded afterwards
            // through loadGlobalObjects.
            cu.closeConnection();
        }
        return loadGlobalObjects(sessionController, ids, beanClass);
    }
}
