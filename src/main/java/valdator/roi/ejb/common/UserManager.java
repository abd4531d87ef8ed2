/*
 * Creates directory users through the session facades and keeps their password credentials in the
 * ROICREDENTIALMANAGER table. createUser makes the user object, then calls setPassword and
 * createProfiles in that order. All of these go through the SessionController given at
 * construction. setPassword replaces the credential row with a delete and then an insert on one
 * connection, storing the hex SHA-256 from encodePassword beside the DesEncryption form. update
 * changes only the lock state and leaves everything else as it is.
 */
package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.security.MessageDigest;
import java.sql.Connection;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;

/**
 * Changes to directory users and their credentials. A user's credential is the row of
 * ROICREDENTIALMANAGER under the user's distinguished name: PASSWORD holds the SHA-256 of the
 * password (hex), LMPASSWORD its LAN Manager hash, which is also accepted as password (the
 * encoded password of getEncodedSystemPassword and of the external login).
 */
public class UserManager {

    /**
     * Every facade, lookup and connection in this class goes through this session.
     */
    private SessionController sessionController = null;

    public UserManager(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Applies the lock state of the bean (GlobalObjectClientBean.LOCKSTATE_*) to the user; a
     * locked user cannot log in.
     */
    public void update(UserManagerBean userManagerBean, DirectoryUserObjectClientBean user) throws Exception {
        // A null lock state means no change, so nothing is written. Any other value must parse as
        // an int, or parseInt throws before the definition is touched.
        if (userManagerBean.getLockstate() != null) {
            // The change goes into a fresh definition, which user.update then applies to the user.
            DirectoryUserObjectClientBeanDefinition def = (DirectoryUserObjectClientBeanDefinition) user.getNewDefinition(sessionController);
            def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(Integer.parseInt(userManagerBean.getLockstate())));
            user.update(def);
        }
    }

    /**
     * The names under which the user is known besides the login name; no aliases are kept, so
     * null.
     */
    public String[] getAliases(String userName) throws Exception {
        return null;
    }

    /**
     * Creates a user in /valdator/roi/Administration/User (distinguished name = name) and gives
     * it the password and its profiles (createProfiles).
     */
    public DirectoryUserObjectClientBean createUser(String userName, String passWord, boolean adminEnabled) throws Exception {
        DirectoryUserObjectSessionFacade facade = new DirectoryUserObjectSessionFacade(sessionController);
        // The folder is looked up by path on every call, and the cast assumes the path names a
        // folder.
        facade.setDestinationFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/User"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, userName);
        // The distinguished name is set to the login name, so getDistinguishedName later returns
        // the same string that keys the credential row.
        facade.setAttribute(DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE, userName);
        facade.setAttribute(DirectoryUserObjectClientBean.UNIQUENAME_ATTRIBUTE, userName);
        facade.setAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, new Boolean(adminEnabled));
        DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) facade.create();
        // setPassword and createProfiles both need the user returned by create, so they must come
        // after it.
        setPassword(user, passWord);
        createProfiles(user);
        return user;
    }

    /**
     * Gives the user the info profile (full name, language) that logins read, the primary
     * profile with the home folder /Home/name, which holds the mail folders Mail/INBOX, and the
     * temporary folder Temp below it, and the e-mail profile with the user's address at the local
     * mail domain (javax.mail's local address for the user: name@mail.host of the settings).
     */
    public void createProfiles(DirectoryUserObjectClientBean user) throws Exception {
        String userName = user.getName();
        // Each profile is a separate global object, tied back to the user by newProfile.
        GlobalObjectClientBeanDefinition info = newProfile(user, InfoUserProfileObjectClientBean.CLASS_NAME);
        info.setAttribute(InfoUserProfileObjectClientBean.FULLNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(userName));
        info.setAttribute(InfoUserProfileObjectClientBean.LANGUAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject("en"));
        sessionController.createGlobalObject(info);
        // Every createFolder call needs the parent bean returned by the previous one. So home
        // comes first, then Mail inside home, then INBOX inside Mail.
        FolderObjectClientBean home = createFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home"), userName, user);
        createFolder(createFolder(home, "Mail", user), "INBOX", user);
        GlobalObjectClientBeanDefinition primary = newProfile(user, PrimaryUserProfileObjectClientBean.CLASS_NAME);
        primary.setAttribute(PrimaryUserProfileObjectClientBean.HOMEFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(home));
        // Temp is created inline so its bean can go straight into the temporary-folder attribute.
        primary.setAttribute(PrimaryUserProfileObjectClientBean.TMPFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(createFolder(home, "Temp", user)));
        sessionController.createGlobalObject(primary);
        // The system properties act as defaults behind this object. Only mail.user is overridden,
        // and mail.host and the rest still come from the settings.
        Properties mailProperties = new Properties(System.getProperties());
        mailProperties.setProperty("mail.user", userName);
        // getLocalAddress combines mail.user with mail.host, giving the user a one-element address
        // list.
        user.setEmailAddresses(sessionController, new String[] { InternetAddress.getLocalAddress(Session.getInstance(mailProperties)).getAddress() });
    }

    private GlobalObjectClientBeanDefinition newProfile(DirectoryUserObjectClientBean user, String className) throws Exception {
        // The profile takes the user's name as its own and points back to the user through the
        // directory-user attribute.
        GlobalObjectClientBeanDefinition profile = new GlobalObjectClientBeanDefinition(sessionController, className);
        profile.setName(user.getName());
        profile.setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
        return profile;
    }

    /** A folder of the user's own, with the ACL "Private". */
    private FolderObjectClientBean createFolder(FolderObjectClientBean parent, String name, DirectoryUserObjectClientBean owner) throws Exception {
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
        facade.setDestinationFolder(parent);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, owner);
        // The ACL is looked up by name on every call.
        facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, sessionController.getAclByName("Private"));
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Stores the password as the user's credential (replacing an earlier one).
     */
    public void setPassword(DirectoryUserObjectClientBean user, String passWord) throws Exception {
        // The row is keyed by the DISTINGUISHEDNAME attribute, or by the user name when that
        // attribute is absent.
        String dn = getDistinguishedName(user);
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Deleting first keeps at most one row per distinguished name, so a new password
            // replaces the old one instead of adding a second row.
            GlobalObjectEJB.execute(conn, "delete from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?", new Object[] { dn });
            GlobalObjectEJB.execute(conn, "insert into ROICREDENTIALMANAGER (DISTINGUISHEDNAME, PASSWORD, LMPASSWORD) values (?, ?, ?)",
                new Object[] { dn, encodePassword(passWord), new DesEncryption().getBaseDESPassword(passWord) });
        } finally {
            // Closing in finally releases the connection even when either statement throws.
            cu.closeConnection();
        }
    }

    /**
     * The distinguished name of the user's credential: its DISTINGUISHEDNAME, else its name.
     */
    static String getDistinguishedName(DirectoryUserObjectClientBean user) throws Exception {
        AttributeValue dn = user.getAttribute(DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE);
        // A missing attribute, a null value and an empty string all count as absent, and the name
        // is used instead.
        if (dn != null && dn.getAttributeValue() != null && dn.getString().length() > 0) {
            return dn.getString();
        }
        return user.getName();
    }

    /**
     * The form of the password kept in ROICREDENTIALMANAGER.PASSWORD: SHA-256 (UTF-8), upper-case
     * hex.
     */
    static String encodePassword(String passWord) throws Exception {
        // A null password is hashed as the empty string instead of throwing.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((passWord == null ? "" : passWord).getBytes("UTF-8"));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Each byte gives two hex digits, high nibble first. Masking after the shift drops the
            // sign bits of negative bytes, so byte -1 gives "FF" and the result is always 64
            // characters.
            sb.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(digest[i] & 0xf, 16)));
        }
        return sb.toString();
    }
}
