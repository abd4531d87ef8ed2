package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A login session: created by connect, passed to every server call, and the entry point for the
 * lookups and services the callers use.
 */
public class SessionController implements Serializable {

    private Long sessionId = null;
    private CredentialObject credential = null;
    private DirectoryUserObjectClientBean loginUser = null;
    private DirectoryUserObjectClientBean role = null;
    private boolean adminEnabled = false;
    private boolean isInLogin = false;
    private boolean doNotEA = false;
    private DirectoryObjectClientBean checkAccessUser = null;
    private String webServiceSessionId = null;

    /*
     * Session
     */

    /**
     * Logs in with name and password (or the class based authentication of the credential) and
     * records the session.
     */
    public static SessionController connect(CredentialObject credential) throws Exception {
        return connect(credential, true);
    }

    /**
     * @param checkSessionInfo false for system services, whose sessions are not counted
     */
    public static SessionController connect(CredentialObject credential, boolean checkSessionInfo) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The session registered for the web service session id, or null.
     */
    public static SessionController getWebServiceSessionController(String webServiceSessionId) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void disconnect() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public boolean isConnected() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * @param keepAlive true to mark the session as active
     */
    public boolean isConnected(boolean keepAlive) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void reconnectIfNeeded() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public Long getSessionId() {
        return sessionId;
    }

    public CredentialObject getCredential() {
        return credential;
    }

    public String getCredentialString() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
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

    public Hashtable getNetworkAccessSettings() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public String getEncodedSystemPassword(String userName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public SessionInfoObjectClientBean getSessionInfoObject(Long sessionId) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public MetaDb getMetaDbInstance() throws MetaDbException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /*
     * Objects
     */

    public Long getSequenceId() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public GlobalObjectClientBean getGlobalObjectById(Long id) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public InternalObjectClientBean getInternalObjectById(Long id) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public GlobalObjectClientBean findGlobalObjectByPath(String path) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public GlobalObjectClientBean findGlobalObjectByPath(String path, boolean useCache) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The object at the path below the start folder.
     */
    public GlobalObjectClientBean findGlobalObjectByPath(FolderObjectClientBean startFolder, String path) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public FolderObjectClientBean getRootFolder() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public boolean isObjectExistant(String className, String name) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public boolean isFolder(SuperObjectClientBean clientBean) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public GlobalObjectClientBean createGlobalObject(GlobalObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public InternalObjectClientBean createInternalObject(InternalObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object value, boolean ignoreCase, ClassObjectClientBean classObject) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * Objects of the class whose attributes match the values (index-aligned arrays).
     */
    public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController, ClassObjectClientBean classObject, String[] attributeNames, Object[] values, int[] operators, boolean[] ignoreCase, int[] clauses, String[] sortAttributes, int[] sortOrders) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public AccessControlListObjectClientBean getAclByName(String name) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public DirectoryUserObjectClientBean getUserByName(String name) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public DirectoryGroupObjectClientBean getGroupByName(String name) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void updateFirstAssociatedAclRelation(GlobalObjectClientBean globalObject, GlobalObjectClientBean startObject, AccessControlListObjectClientBean acl, GlobalObjectClientBean parent) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /*
     * Classes
     */

    public ClassObjectClientBean getClassObject(String className) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public ClassObjectClientBean getClassObject(Long classId) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * AttributeObjectClientBeans of the class (without inherited ones) by attribute name.
     */
    public Hashtable getAllAttributesFromClassId(Long classId) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /*
     * Event assistance
     */

    /**
     * Up to amount unread EventAssistanceBeans of the login user.
     */
    public ArrayList getEventAssistanceList(int amount) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void setEventAssistanceEntryRead(Long id) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void setEventAssistanceAllRead() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /*
     * Text index
     */

    /**
     * IndexObjectHolders of the next objects to index from the table.
     */
    public Vector getNextIdsForIndexing(int maxDocuments, String indexName, String tableName, boolean inIndexMode) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * True if more objects are waiting.
     */
    public boolean buildIndex(TextIndexAmountBean amount, String indexName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void exportIndex(String indexName, boolean forIndexing) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void importIndex(String indexName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void testLargeIndexCommit(String name, long amountInBytes) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * Ids of the objects matching the query, at most maxSearchResult.
     */
    public Vector indexSearch(String queryString, int maxSearchResult) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
