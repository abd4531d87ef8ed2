/*
 * connect builds a session, logs it in, stores a session record and registers the session under a
 * random web service id. The instance then carries the login user, role, admin flag and session id
 * into every server call. Its lookups run through SuperObjectEJB, MetaDataCache, direct SQL over
 * ConnectionUtils and the RoiIndex bean. The root folder id and the web service session table are
 * static and shared by all sessions. isConnected, reconnectIfNeeded and disconnect keep the
 * connected flag and the stored session record in step.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.autoupdate.common.DatabaseTools;
import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.beans.MetaDataCache;
import valdator.roi.ejb.beans.SuperObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.lucene.ejb.interfaces.remote.RoiIndexRemote;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A login session: created by connect, passed to every server call, and the entry point for the
 * lookups and services the callers use.
 */
public class SessionController implements Serializable {

    /**
     * Id of this session's SESSIONINFOOBJECT: null until a login succeeds, replaced by each new
     * login. It also keys the MetaDb instance.
     */
    private Long sessionId = null;
    /**
     * Kept so that reconnectIfNeeded and getCredentialString can use the login data again.
     */
    private CredentialObject credential = null;
    private DirectoryUserObjectClientBean loginUser = null;
    /**
     * Set to the login user when its default role is not a DirectoryUserObjectClientBean.
     */
    private DirectoryUserObjectClientBean role = null;
    private boolean adminEnabled = false;
    private boolean isInLogin = false;
    private boolean doNotEA = false;
    private DirectoryObjectClientBean checkAccessUser = null;
    private String webServiceSessionId = null;
    /**
     * Static, so the root folder is looked up once for all sessions and looked up again only if
     * loading it fails.
     */
    private static Long rootFolderId = null;
    /**
     * Set only at the end of a successful login; disconnect and reconnectIfNeeded clear it.
     */
    private boolean connected = false;
    /** Connected sessions by web service session id. */
    private static Hashtable webServiceSessions = new Hashtable();

    /*
     * Session
     */

    /**
     * Logs in with name and password and records the session.
     */
    public static SessionController connect(CredentialObject credential) throws Exception {
        return connect(credential, true);
    }

    /**
     * @param checkSessionInfo false for system services, whose sessions are not counted
     */
    public static SessionController connect(CredentialObject credential, boolean checkSessionInfo) throws Exception {
        // login runs before the instance is returned, so an exception it raises reaches the caller
        // instead of a session.
        SessionController sessionController = new SessionController();
        sessionController.credential = credential;
        sessionController.login();
        return sessionController;
    }

    /**
     * Checks name and password against the directory (RoiException NoAccess if they do not match,
     * UserIsLocked for a hard-locked user) and records a new session (SESSIONINFOOBJECT, whose id
     * is the session id).
     */
    private void login() throws Exception {
        // getIsInLogin reports true for the whole login, including the creation of the session
        // record; the finally clause clears it even when the login fails.
        isInLogin = true;
        try {
            // A null credential or user name leads to a null user and so to the NoAccess path.
            DirectoryUserObjectClientBean user = credential == null || credential.getUserName() == null ? null : getUserByName(credential.getUserName());
            if (user == null || !checkPassword(user, credential.getPassWord())) {
                ExceptionUtils.handleException("Wrong user name or password", "valdator.roi.remote.exception.NoAccess");
            }
            AttributeValue lockState = user.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
            // Only a hard lock blocks the login; an attribute without a value counts as no lock.
            if (lockState != null && lockState.getAttributeValue() != null && lockState.getInteger() == GlobalObjectClientBean.LOCKSTATE_HARDLOCK) {
                ExceptionUtils.handleException("User is locked", "valdator.roi.remote.exception.UserIsLocked");
            }
            AttributeValue admin = user.getAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE);
            DirectoryObjectClientBean defaultRole = user.getDefaultRole();
            loginUser = user;
            // A default role that is a group, for example, leaves the login user as the role.
            role = defaultRole instanceof DirectoryUserObjectClientBean ? (DirectoryUserObjectClientBean) defaultRole : user;
            // A missing or empty ADMINENABLED attribute means no admin rights.
            adminEnabled = admin != null && admin.getAttributeValue() != null && admin.getBoolean();
            InternalObjectClientBeanDefinition def = new InternalObjectClientBeanDefinition(this, SessionInfoObjectClientBean.CLASS_NAME);
            def.setAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(true));
            def.setAttribute(SessionInfoObjectClientBean.SILOGINDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
            def.setCreator(user);
            // The id of the new record becomes the session id; on a login again from
            // reconnectIfNeeded it replaces the old id.
            sessionId = createInternalObject(def).getId();
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            // The 16 random bytes are read as an unsigned number in hex, up to 32 digits; leading
            // zeros are dropped, so the id can be shorter.
            webServiceSessionId = new java.math.BigInteger(1, token).toString(16);
            webServiceSessions.put(webServiceSessionId, this);
            connected = true;
        } finally {
            isInLogin = false;
        }
    }

    /**
     * True if the credential of the user (ROICREDENTIALMANAGER under its distinguished name) has
     * this password or, as encoded password, this LAN Manager hash.
     */
    private boolean checkPassword(DirectoryUserObjectClientBean user, String passWord) throws Exception {
        // A null password never matches, and no query is run.
        if (passWord == null) {
            return false;
        }
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            // The credential query gets the distinguished name, the encoded password and the plain
            // password; the password matches when the first value it returns is above zero.
            return GlobalObjectEJB.queryIds(cu.getConnection(), new DatabaseUtils().getDatabaseInterfaceImpl().getCredentialManagerSelect(),
                new Object[] { UserManager.getDistinguishedName(user), UserManager.encodePassword(passWord), passWord })[0] > 0;
        } finally {
            // The connection is released even when the query throws.
            cu.closeConnection();
        }
    }

    /**
     * The session registered for the web service session id, or null.
     */
    public static SessionController getWebServiceSessionController(String webServiceSessionId) throws Exception {
        // The table is static, so every caller holding the id gets this same instance.
        return webServiceSessionId == null ? null : (SessionController) webServiceSessions.get(webServiceSessionId);
    }

    /**
     * Ends the session: its SESSIONINFOOBJECT becomes inactive.
     */
    public void disconnect() throws Exception {
        // Only the first disconnect does anything; later calls return at once.
        if (!connected) {
            return;
        }
        connected = false;
        // The id is unregistered before the record is updated, so it stops working even if that
        // update fails.
        webServiceSessions.remove(webServiceSessionId);
        SessionInfoObjectClientBean sessionInfo = getSessionInfoObject(sessionId);
        if (sessionInfo != null) {
            // A missing record is skipped, and the session still counts as disconnected in memory.
            sessionInfo.setSiActive(false);
        }
    }

    public boolean isConnected() throws Exception {
        return isConnected(false);
    }

    /**
     * True while the session is active (its SESSIONINFOOBJECT says so); throws RoiException
     * (NoAccess) for a session that was never connected or is disconnected.
     * @param keepAlive true to mark the session as active
     */
    public boolean isConnected(boolean keepAlive) throws Exception {
        if (!connected) {
            ExceptionUtils.handleException("Session is not connected", "valdator.roi.remote.exception.NoAccess");
        }
        SessionInfoObjectClientBean sessionInfo = getSessionInfoObject(sessionId);
        if (sessionInfo == null) {
            // A missing record gives false rather than an exception.
            return false;
        }
        AttributeValue active = sessionInfo.getAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE);
        boolean isActive = active != null && active.getAttributeValue() != null && active.getBoolean();
        // With keepAlive an inactive record is set active again and true is returned.
        if (keepAlive && !isActive) {
            sessionInfo.setSiActive(true);
            isActive = true;
        }
        return isActive;
    }

    /**
     * Logs in again with the credential of the session (a new session id) unless the session is
     * still connected and active.
     */
    public void reconnectIfNeeded() throws Exception {
        // The connected flag is tested first, so a disconnected session never reaches the
        // exception in isConnected. An inactive record also leads to a new login.
        if (connected && isConnected(false)) {
            return;
        }
        // The old web service id stops working; login registers a new one that clients must then
        // use.
        webServiceSessions.remove(webServiceSessionId);
        connected = false;
        // Uses the stored credential, so a password changed since the first login makes this fail
        // with NoAccess.
        login();
    }

    public Long getSessionId() {
        return sessionId;
    }

    public CredentialObject getCredential() {
        return credential;
    }

    /**
     * The credential of the session as one string: Base64 of user name + "||" + the DES hash of
     * the password (as the web UI's external login hands it on); null without a credential.
     */
    public String getCredentialString() throws Exception {
        // Any missing part gives null rather than an exception.
        if (credential == null || credential.getUserName() == null || credential.getPassWord() == null) {
            return null;
        }
        String lmHash = new valdator.commons.encrypt.ntlm.DesEncryption().getBaseDESPassword(credential.getPassWord());
        // User name "u" gives the Base64 text of "u||" followed by the hash.
        return new valdator.commons.string.StringUtils().encodeToBase64(credential.getUserName() + "||" + lmHash);
    }

    public String getWebServiceSessionId() {
        return webServiceSessionId;
    }

    public DirectoryUserObjectClientBean getLoginUser() {
        return loginUser;
    }

    public Long getLoginUserId() throws Exception {
        return loginUser == null ? null : loginUser.getId();
    }

    /**
     * The user whose rights apply in this session (the login user or its role).
     */
    public DirectoryUserObjectClientBean getRole() {
        return role;
    }

    public Long getRoleId() throws Exception {
        return role == null ? null : role.getId();
    }

    public boolean isAdminEnabled() {
        return adminEnabled;
    }

    /**
     * True while connect is still running.
     */
    public boolean getIsInLogin() {
        return isInLogin;
    }

    /**
     * True if changes of this session create no event assistance entries.
     */
    public boolean getDoNotEA() {
        return doNotEA;
    }

    public void setDoNotEA(boolean doNotEA) {
        this.doNotEA = doNotEA;
    }

    /**
     * Access checks of this session are made for this directory object instead of the login user;
     * null switches back.
     */
    public void setCheckAccessUser(DirectoryObjectClientBean checkAccessUser) {
        this.checkAccessUser = checkAccessUser;
    }

    public DirectoryObjectClientBean getCheckAccessUser() {
        return checkAccessUser;
    }

    /**
     * The network access settings (e.g. UseKeyForLogin): every setting valdator.roi.networkaccess.NAME
     * of the settings file (a System property) or the Roi bundle as NAME -> value.
     */
    public Hashtable getNetworkAccessSettings() throws Exception {
        String prefix = "valdator.roi.networkaccess.";
        Hashtable settings = new Hashtable();
        java.util.Properties properties = System.getProperties();
        try {
            java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("valdator.roi.properties.Roi");
            for (java.util.Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                // Bundle keys that also exist as a system property are skipped here, because the
                // loop below takes those from the system properties.
                if (key.startsWith(prefix) && !properties.containsKey(key)) {
                    settings.put(key.substring(prefix.length()), bundle.getString(key).trim());
                }
            }
        } catch (java.util.MissingResourceException e) {
            // no bundle: settings only
        }
        // System properties are applied last and win.
        // valdator.roi.networkaccess.UseKeyForLogin=true, for example, ends up as UseKeyForLogin
        // -> "true", trimmed.
        for (java.util.Enumeration keys = properties.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (key.startsWith(prefix)) {
                settings.put(key.substring(prefix.length()), properties.getProperty(key).trim());
            }
        }
        return settings;
    }

    /**
     * The encoded password of the user (the LAN Manager hash of its credential), which connect
     * accepts as password; null if the user has no credential.
     */
    public String getEncodedSystemPassword(String userName) throws Exception {
        DirectoryUserObjectClientBean user = getUserByName(userName);
        if (user == null) {
            return null;
        }
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            // Only the first row counts; no row gives null.
            PreparedStatement ps = cu.getConnection().prepareStatement("select LMPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?");
            try {
                ps.setString(1, UserManager.getDistinguishedName(user));
                ResultSet rs = ps.executeQuery();
                return rs.next() ? rs.getString(1) : null;
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * The record of the session with this id, or null.
     */
    public SessionInfoObjectClientBean getSessionInfoObject(Long sessionId) throws Exception {
        // A null id gives null without a lookup, and so does an object of another type.
        InternalObjectClientBean sessionInfo = sessionId == null ? null : getInternalObjectById(sessionId);
        return sessionInfo instanceof SessionInfoObjectClientBean ? (SessionInfoObjectClientBean) sessionInfo : null;
    }

    /**
     * The MetaDb of this session (kept by MetaDb per session key), read through the accessor
     * named in the Roi bundle with this session.
     */
    public MetaDb getMetaDbInstance() throws MetaDbException {
        valdator.agceptit.metadb.client.common.MetaDbEnvironment env = new valdator.agceptit.metadb.client.common.MetaDbEnvironment();
        // A session with id 42, for example, gets "MetaDb_42". A controller without a session id
        // gets a key from its identity hash instead, so unconnected controllers do not share one
        // instance.
        env.setSessionKey("MetaDb_" + (sessionId != null ? sessionId.toString() : "local" + System.identityHashCode(this)));
        // Passing this controller lets the MetaDb accessor work under this session.
        env.setParameter(valdator.roi.metadb.common.MetaDbAccessorImpl.SESSIONCONTROLLER_PARAMETER, this);
        return MetaDb.getInstance(env);
    }

    /*
     * Objects
     */

    public Long getSequenceId() throws Exception {
        return new Long(new DatabaseTools().getSequenceId());
    }

    public GlobalObjectClientBean getGlobalObjectById(Long id) throws Exception {
        SuperObjectClientBean bean = SuperObjectEJB.loadObject(this, id);
        // A missing object or one that is not a global object gives null.
        return bean instanceof GlobalObjectClientBean ? (GlobalObjectClientBean) bean : null;
    }

    public InternalObjectClientBean getInternalObjectById(Long id) throws Exception {
        SuperObjectClientBean bean = SuperObjectEJB.loadObject(this, id);
        return bean instanceof InternalObjectClientBean ? (InternalObjectClientBean) bean : null;
    }

    public GlobalObjectClientBean findGlobalObjectByPath(String path) throws Exception {
        return findGlobalObjectByPath(getRootFolder(), path);
    }

    public GlobalObjectClientBean findGlobalObjectByPath(String path, boolean useCache) throws Exception {
        return findGlobalObjectByPath(path);
    }

    /**
     * The object at the path below the start folder.
     */
    public GlobalObjectClientBean findGlobalObjectByPath(FolderObjectClientBean startFolder, String path) throws Exception {
        // A null start folder or path gives null without a query.
        if (startFolder == null || path == null) {
            return null;
        }
        Long id = startFolder.getId();
        // For "a/b" the loop finds the child "a" of the start folder, then the child "b" of a.
        // Empty segments are skipped, so an empty path gives the start folder itself.
        String[] names = path.split("/");
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement("select go.ID from GLOBALOBJECT go, RELATIONOBJECT r, FOLDERRELATIONOBJECT f"
                    + " where f.ID = r.ID and r.LEFTOBJECT = ? and r.RIGHTOBJECT = go.ID and go.NAME = ? and go.DELETOR = 0 order by go.ID");
            try {
                for (int i = 0; i < names.length && id != null; i++) {
                    if (names[i].length() == 0) {
                        continue;
                    }
                    ps.setLong(1, id.longValue());
                    ps.setString(2, names[i]);
                    ResultSet rs = ps.executeQuery();
                    // Among several live children with the same exact name the lowest id wins; a
                    // missing segment sets id to null and ends the loop.
                    id = rs.next() ? new Long(rs.getLong(1)) : null;
                    // Closed at each step because the statement is run again.
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        return id == null ? null : getGlobalObjectById(id);
    }

    /**
     * The folder at the top of all paths: the first folder that is in no folder and not deleted.
     */
    public FolderObjectClientBean getRootFolder() throws Exception {
        // The cached id is checked by loading it; if that gives no folder, the id is cleared and
        // the query runs again.
        FolderObjectClientBean rootFolder = rootFolderId == null ? null : (FolderObjectClientBean) getGlobalObjectById(rootFolderId);
        if (rootFolder == null) {
            rootFolderId = null;
            ConnectionUtils cu = new ConnectionUtils(this);
            try {
                // The root is the lowest-id folder that is not deleted and is the right side of no
                // folder relation.
                PreparedStatement ps = cu.getConnection().prepareStatement("select go.ID from GLOBALOBJECT go, FOLDEROBJECT fo where fo.ID = go.ID and go.DELETOR = 0"
                        + " and not exists (select r.ID from RELATIONOBJECT r, FOLDERRELATIONOBJECT f where f.ID = r.ID and r.RIGHTOBJECT = go.ID) order by go.ID");
                try {
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        rootFolderId = new Long(rs.getLong(1));
                    }
                } finally {
                    ps.close();
                }
            } finally {
                cu.closeConnection();
            }
            rootFolder = rootFolderId == null ? null : (FolderObjectClientBean) getGlobalObjectById(rootFolderId);
        }
        return rootFolder;
    }

    public boolean isObjectExistant(String className, String name) throws Exception {
        if (name == null) {
            return false;
        }
        // Case-sensitive match on NAME; a null name gives false without a search.
        SuperObjectClientBean[] objects = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, name, false, getClassObject(className));
        return objects.length > 0;
    }

    public boolean isFolder(SuperObjectClientBean clientBean) throws Exception {
        return clientBean instanceof FolderObjectClientBean;
    }

    public GlobalObjectClientBean createGlobalObject(GlobalObjectClientBeanDefinition def) throws Exception {
        // The class id in the definition selects the bean that does the creation.
        return (GlobalObjectClientBean) SuperObjectClientBean.getRemoteReference(this, def.getClassId()).create(this, def);
    }

    public InternalObjectClientBean createInternalObject(InternalObjectClientBeanDefinition def) throws Exception {
        return (InternalObjectClientBean) SuperObjectClientBean.getRemoteReference(this, def.getClassId()).create(this, def);
    }

    public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object value, boolean ignoreCase, ClassObjectClientBean classObject) throws Exception {
        // Wraps the single criterion into one-element arrays for getSuperObjectByAttributes, with
        // no sort order.
        return getSuperObjectByAttributes(sessionController, classObject, new String[] { attributeName }, new Object[] { value }, new int[] { 0 }, new boolean[] { ignoreCase },
                new int[] { 1 }, null, null);
    }

    /**
     * Objects of the class whose attributes match the values (index-aligned arrays).
     */
    public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController, ClassObjectClientBean classObject, String[] attributeNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] clauses, String[] sortAttributes, int[] sortOrders) throws Exception {
        return SuperObjectEJB.findObjects(this, classObject, attributeNames, values, operators, ignoreCase, clauses, sortAttributes, sortOrders);
    }

    public AccessControlListObjectClientBean getAclByName(String name) throws Exception {
        return (AccessControlListObjectClientBean) findByName(AccessControlListObjectClientBean.CLASS_NAME, name);
    }

    public DirectoryUserObjectClientBean getUserByName(String name) throws Exception {
        return (DirectoryUserObjectClientBean) findByName(DirectoryUserObjectClientBean.CLASS_NAME, name);
    }

    public DirectoryGroupObjectClientBean getGroupByName(String name) throws Exception {
        return (DirectoryGroupObjectClientBean) findByName(DirectoryGroupObjectClientBean.CLASS_NAME, name);
    }

    /**
     * The oldest not deleted object of the class (or a subclass) with the name, compared exactly
     * or else ignoring case; null if there is none.
     */
    private GlobalObjectClientBean findByName(String className, String name) throws Exception {
        if (name == null) {
            return null;
        }
        long[] ids;
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            // className is used as a table name, so it must name a table that shares ids with
            // GLOBALOBJECT. Both a null and a zero DELETOR mean not deleted.
            String sql = "select g.ID from GLOBALOBJECT g, " + className + " c where c.ID=g.ID and (g.DELETOR is null or g.DELETOR=0) and ";
            ids = GlobalObjectEJB.queryIds(cu.getConnection(), sql + "g.NAME=? order by g.ID", new Object[] { name });
            if (ids.length == 0) {
                // The case-insensitive query runs only when no exact match exists. With both
                // "Admin" and "admin" present, "admin" finds its exact match; "ADMIN" takes the
                // lowest id of the two.
                ids = GlobalObjectEJB.queryIds(cu.getConnection(), sql + "lower(g.NAME)=lower(?) order by g.ID", new Object[] { name });
            }
        } finally {
            cu.closeConnection();
        }
        return ids.length == 0 ? null : getGlobalObjectById(new Long(ids[0]));
    }

    /**
     * After globalObject left the folder parent: the first-associated relation of its ACL stays
     * only while one of its folders still has another ACL, and is added when one has.
     */
    public void updateFirstAssociatedAclRelation(GlobalObjectClientBean globalObject, GlobalObjectClientBean startObject, AccessControlListObjectClientBean acl, GlobalObjectClientBean parent) throws Exception {
        boolean differs = false;
        FolderObjectClientBean[] parents = globalObject.getParents();
        for (int i = 0; parents != null && i < parents.length; i++) {
            // differs becomes true as soon as one parent's ACL id is not the id of acl.
            if (parents[i].getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong() != acl.getId().longValue()) {
                differs = true;
            }
        }
        FirstAssociatedRelationObjectClientBean rel = acl.getFirstAssociatedRelationObject(globalObject);
        // If every parent has this ACL, the relation is deleted. If one differs and no relation
        // exists, it is added. Otherwise nothing changes.
        if (rel != null && !differs) {
            rel.delete();
        } else if (rel == null && differs) {
            acl.addFirstAssociatedRelationObject(globalObject);
        }
    }

    /*
     * Classes
     */

    public ClassObjectClientBean getClassObject(String className) throws Exception {
        // Class objects come from MetaDataCache, so repeated lookups need not reach the database.
        return MetaDataCache.getClassObject(this, className);
    }

    public ClassObjectClientBean getClassObject(Long classId) throws Exception {
        return MetaDataCache.getClassObject(this, classId);
    }

    /**
     * AttributeObjectClientBeans of the class (without inherited ones) by attribute name.
     */
    public Hashtable getAllAttributesFromClassId(Long classId) throws Exception {
        return MetaDataCache.getAttributes(this, classId);
    }

    /*
     * Event assistance
     */

    /**
     * Up to amount unread EventAssistanceBeans of the login user, newest first, each with its
     * object loaded (entries whose object is gone are left out); expired entries are removed first.
     */
    public ArrayList getEventAssistanceList(int amount) throws Exception {
        ArrayList list;
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
            // Expired entries are deleted on the same connection before the list is read; the
            // connection is released before any object is loaded.
            eau.deleteExpirationObjects();
            list = eau.getUserIds(getLoginUserId().intValue(), amount);
        } finally {
            cu.closeConnection();
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            EventAssistanceBean eab = (EventAssistanceBean) list.get(i);
            // Each object is loaded separately. An entry whose object no longer loads as a global
            // object is dropped, so fewer than amount entries can come back.
            eab.setGlobalObject(getGlobalObjectById(eab.getId()));
            if (eab.getGlobalObject() != null) {
                result.add(eab);
            }
        }
        return result;
    }

    /**
     * The entry of the object leaves the login user's list.
     */
    public void setEventAssistanceEntryRead(Long id) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            rth.begin();
            new EventAssistanceUtils(cu.getConnection()).deleteUserFromId(getLoginUserId().intValue(), id.longValue());
            rth.end();
            // rth becomes null only after a successful end, so the finally clause aborts only when
            // begin, the delete or end threw. After a failing end, that abort does nothing, since
            // finish has already released the level.
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
            cu.closeConnection();
        }
    }

    /**
     * Every entry leaves the login user's list.
     */
    public void setEventAssistanceAllRead() throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        ConnectionUtils cu = new ConnectionUtils(this);
        try {
            rth.begin();
            // Same begin, end and abort pattern as in setEventAssistanceEntryRead.
            new EventAssistanceUtils(cu.getConnection()).deleteUserFromAllIds(getLoginUserId().intValue());
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
            cu.closeConnection();
        }
    }

    /*
     * Text index
     */

    /**
     * IndexObjectHolders of the next objects to index from the table.
     */
    public Vector getNextIdsForIndexing(int maxDocuments, String indexName, String tableName, boolean inIndexMode) throws Exception {
        // Every text index call gets a new RoiIndex reference through getRoiIndexRemote.
        return getRoiIndexRemote().getNextIdsForIndexing(this, maxDocuments, indexName, tableName, inIndexMode);
    }

    /**
     * True if more objects are waiting.
     */
    public boolean buildIndex(TextIndexAmountBean amount, String indexName) throws Exception {
        return getRoiIndexRemote().buildIndex(this, amount, indexName);
    }

    public void exportIndex(String indexName, boolean forIndexing) throws Exception {
        getRoiIndexRemote().exportIndex(this, indexName, forIndexing);
    }

    public void importIndex(String indexName) throws Exception {
        getRoiIndexRemote().importIndex(this, indexName);
    }

    public void testLargeIndexCommit(String name, long amountInBytes) throws Exception {
        getRoiIndexRemote().testLargeIndexCommit(this, name, amountInBytes);
    }

    /**
     * Ids of the objects matching the query, at most maxSearchResult.
     */
    public Vector indexSearch(String queryString, int maxSearchResult) throws Exception {
        return getRoiIndexRemote().search(this, queryString, maxSearchResult, false);
    }

    /** The text index bean (ejb/RoiIndex; its home has create() only). */
    private RoiIndexRemote getRoiIndexRemote() throws Exception {
        Object home = EJBHomeHolder.getHome("ejb/RoiIndex");
        try {
            // create is called by reflection on the first interface of the home's class, so that
            // interface must declare a create without arguments. Reflection errors other than
            // InvocationTargetException propagate unchanged.
            return (RoiIndexRemote) home.getClass().getInterfaces()[0].getMethod("create").invoke(home);
        } catch (InvocationTargetException e) {
            // The exception thrown inside create is unwrapped before it reaches handleException.
            ExceptionUtils.handleException(e.getTargetException());
            return null;
        }
    }
}
