/*
 * Answers the MetaDb client interface from the database. getProperty and listPropertyBundle
 * resolve a property key through MetaDbUtils and wrap the beans found into the client's
 * PropertyEntryBean and PropertyBundleBean types. connect and getPropertyChanges compare the
 * global change count of MetaDbGlobalCacheHandler with the count this instance saw last. Every
 * call takes its SessionController from the environment and fails with a MetaDbException when it
 * is absent, and other exceptions are printed and wrapped into one.
 */
package valdator.roi.metadb.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;

/**
 * The MetaDb backend in the server's JVM: reads the bundles, groups and entries below
 * /valdator/ngos/MetaDb (MetaDbUtils) with the session of the environment parameter
 * SESSIONCONTROLLER_PARAMETER. Any change of the MetaDb objects is reported as "all".
 */
public class MetaDbAccessorImpl implements MetaDbAccessorInterface {

    /** The environment parameter holding the SessionController that reads. */
    public static final String SESSIONCONTROLLER_PARAMETER = "valdator.roi.metadb.SessionController";

    /**
     * A key with this prefix is looked up without it and with notCached true; for example
     * "NotCached:A/B" reads the root, A and A/B from the database again and puts them back into
     * the cache.
     */
    private static final String NOT_CACHED = "NotCached:";

    /**
     * Not a path: listPropertyBundle answers this key with the login user's groups.
     */
    private static final String FUNCTION_GETALLGROUPS = "FUNCTION_GETALLGROUPS_OF_ACTUAL_USER";

    /** The change count of MetaDbGlobalCacheHandler this accessor reported last. */
    private long changeCount = -1;

    /**
     * Checks the database for changes first and only then records the count, so a following
     * getPropertyChanges reports only changes made after connect. The session key is the
     * environment's own if it has one, else it is derived from the identity of the
     * SessionController object.
     */
    public String connect(MetaDbEnvironment env) throws MetaDbException {
        SessionController sessionController = getSessionController(env);
        try {
            MetaDbGlobalCacheHandler cacheHandler = MetaDbGlobalCacheHandler.getInstance();
            cacheHandler.checkForChanges(sessionController);
            changeCount = cacheHandler.getChangeCount();
        } catch (Exception e) {
            throw toMetaDbException(e);
        }
        if (env.getSessionKey() != null)
            return env.getSessionKey();
        return "MetaDb_" + System.identityHashCode(sessionController);
    }

    /** True while the environment has a session to read with. */
    public boolean isConnected(MetaDbEnvironment env) throws MetaDbException {
        // Only looks for the parameter; no database connection is opened or checked.
        return env.getParameter(SESSIONCONTROLLER_PARAMETER) != null;
    }

    /**
     * The entry of the key. If there is none, the bean has no entry and the id of the nearest
     * object on the key's path, so that the client keeps the answer until the MetaDb changes.
     */
    public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment env) throws MetaDbException {
        String key = identifier.getPropertyKey();
        boolean notCached = key.startsWith(NOT_CACHED);
        if (notCached)
            key = key.substring(NOT_CACHED.length());
        try {
            MetaDbUtils metaDbUtils = new MetaDbUtils(getSessionController(env));
            GetPropertyBean getPropertyBean = new GetPropertyBean();
            // With notCached every level of the path is read again, not only the last one, because
            // findByPath passes the flag on to its parent lookups.
            MetaDbPropertyBean bean = metaDbUtils.findByPath(key, notCached);
            if (bean instanceof MetaDbPropertyEntryBean) {
                getPropertyBean.setId(bean.getId().toString());
                getPropertyBean.setEntry(toEntry(metaDbUtils, key, (MetaDbPropertyEntryBean) bean));
            } else {
                // A bundle found here comes back unchanged, and only a missing key climbs to a
                // parent; for "A/B/C" with only A present, the id answered is A's.
                bean = findNearest(metaDbUtils, key, bean, notCached);
                // Null only when not even the MetaDb root exists.
                getPropertyBean.setId(bean == null ? null : bean.getId().toString());
            }
            return getPropertyBean;
        } catch (Exception e) {
            throw toMetaDbException(e);
        }
    }

    /**
     * The bundles and entries of the bundle of the key (none if there is no such bundle), or for
     * FUNCTION_GETALLGROUPS_OF_ACTUAL_USER the groups of the login user as bundles.
     */
    public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment env) throws MetaDbException {
        String key = identifier.getPropertyKey();
        boolean notCached = key.startsWith(NOT_CACHED);
        if (notCached)
            key = key.substring(NOT_CACHED.length());
        try {
            SessionController sessionController = getSessionController(env);
            ListPropertyBean listPropertyBean = new ListPropertyBean();
            // Checked before any path lookup, so this name never reaches MetaDbUtils; the id
            // answered is the function name itself.
            if (key.equals(FUNCTION_GETALLGROUPS)) {
                listPropertyBean.setId(key);
                listPropertyBean.setElements(getGroupsOfUser(sessionController));
                return listPropertyBean;
            }
            MetaDbUtils metaDbUtils = new MetaDbUtils(sessionController);
            MetaDbPropertyBean bean = metaDbUtils.findByPath(key, notCached);
            // An entry or a missing key gives a bean without elements; its id is that of the
            // nearest object (the entry itself, if one was found), or "0" when nothing on the path
            // exists.
            if (!(bean instanceof MetaDbPropertyBundleBean)) {
                bean = findNearest(metaDbUtils, key, bean, notCached);
                listPropertyBean.setId(bean == null ? "0" : bean.getId().toString());
                return listPropertyBean;
            }
            listPropertyBean.setId(bean.getId().toString());
            // Passing the key lets getItems cache every child under key/name, so a later
            // getProperty of a child can be answered from the cache.
            MetaDbPropertyBean[] items = metaDbUtils.getItems(key, (MetaDbPropertyBundleBean) bean, notCached);
            // getItems answers null for an empty bundle, which leaves the elements unset rather
            // than an empty array.
            if (items != null) {
                Vector elements = new Vector();
                for (int i = 0; i < items.length; i++) {
                    String itemKey = key + "/" + items[i].getName();
                    // Items that are neither entries nor bundles, that is objects whose class is
                    // no folder class, are left out.
                    if (items[i] instanceof MetaDbPropertyEntryBean) {
                        elements.addElement(toEntry(metaDbUtils, itemKey, (MetaDbPropertyEntryBean) items[i]));
                    } else if (items[i] instanceof MetaDbPropertyBundleBean) {
                        PropertyBundleBean bundle = new PropertyBundleBean();
                        bundle.setId(items[i].getId().toString());
                        bundle.setKey(itemKey);
                        bundle.setName(items[i].getName());
                        elements.addElement(bundle);
                    }
                }
                listPropertyBean.setElements((PropertyElementBean[]) elements.toArray(new PropertyElementBean[elements.size()]));
            }
            return listPropertyBean;
        } catch (Exception e) {
            throw toMetaDbException(e);
        }
    }

    /** "all" if the MetaDb changed since the last call, else null. */
    public String[] getPropertyChanges(MetaDbEnvironment env) throws MetaDbException {
        try {
            MetaDbGlobalCacheHandler cacheHandler = MetaDbGlobalCacheHandler.getInstance();
            cacheHandler.checkForChanges(getSessionController(env));
            long count = cacheHandler.getChangeCount();
            // The field starts at -1, which the handler's count (0 upward) never equals, so the
            // first call of an instance that never connected reports "all". Each accessor keeps
            // its own count, so each is told of the same change once.
            if (count == changeCount)
                return null;
            changeCount = count;
            return new String[] { "all" };
        } catch (Exception e) {
            throw toMetaDbException(e);
        }
    }

    /** This MetaDb holds no deployment descriptors: always null. */
    public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment env) throws MetaDbException {
        return null;
    }

    private PropertyEntryBean toEntry(MetaDbUtils metaDbUtils, String key, MetaDbPropertyEntryBean bean) throws Exception {
        PropertyEntryBean entry = new PropertyEntryBean();
        entry.setId(bean.getId().toString());
        entry.setKey(key);
        entry.setName(bean.getName());
        entry.setValue(metaDbUtils.getValues(bean, bean.getEntryDataType()));
        return entry;
    }

    /** The object found, else the nearest object above the key's path that exists, or null. */
    private MetaDbPropertyBean findNearest(MetaDbUtils metaDbUtils, String key, MetaDbPropertyBean bean, boolean notCached) throws Exception {
        // Cuts one path segment per round: "A/B/C" tries "A/B", then "A", then "" (the root), and
        // stops after the root even when the root is missing.
        String parentKey = key;
        while (bean == null && parentKey.length() > 0) {
            int slash = parentKey.lastIndexOf('/');
            parentKey = slash < 0 ? "" : parentKey.substring(0, slash);
            bean = metaDbUtils.findByPath(parentKey, notCached);
        }
        return bean;
    }

    /** The groups the login user belongs to, directly or through other groups. */
    private PropertyElementBean[] getGroupsOfUser(SessionController sessionController) throws Exception {
        Vector groups = new Vector();
        // No login user gives null, the same answer as a user who is in no group.
        if (sessionController.getLoginUserId() == null)
            return null;
        // The members list grows while the loop runs over it, so the walk goes breadth first
        // through nested groups, and done lets each group be visited once, which also ends cycles.
        // For example, with user U in G1 and G1 in G2, the pass for U adds G1 and the pass for G1
        // adds G2.
        Hashtable done = new Hashtable();
        Vector members = new Vector();
        members.addElement(sessionController.getLoginUserId());
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            // Finds the left objects of group-member relations whose right object is the current
            // member, leaving out deleted groups; one statement is reused, with only the member id
            // bound again for each pass.
            PreparedStatement ps = cu.getConnection().prepareStatement("select lo.ID, lo.NAME from RELATIONOBJECT r, INTERNALOBJECT i, GLOBALOBJECT lo"
                    + " where i.ID = r.ID and lo.ID = r.LEFTOBJECT and i.CLASSID = ? and r.RIGHTOBJECT = ? and lo.DELETOR = 0 order by lo.ID");
            try {
                ps.setLong(1, sessionController.getClassObject(GroupMemberRelationObjectClientBean.CLASS_NAME).getId().longValue());
                for (int i = 0; i < members.size(); i++) {
                    ps.setLong(2, ((Long) members.elementAt(i)).longValue());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        Long id = new Long(rs.getLong(1));
                        if (done.put(id, id) == null) {
                            members.addElement(id);
                            PropertyBundleBean group = new PropertyBundleBean();
                            group.setId(id.toString());
                            // Builds the key under the function name, so that a group is addressed
                            // like a bundle below FUNCTION_GETALLGROUPS_OF_ACTUAL_USER.
                            group.setKey(FUNCTION_GETALLGROUPS + "/" + rs.getString(2));
                            group.setName(rs.getString(2));
                            groups.addElement(group);
                        }
                    }
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        return groups.size() == 0 ? null : (PropertyElementBean[]) groups.toArray(new PropertyElementBean[groups.size()]);
    }

    private SessionController getSessionController(MetaDbEnvironment env) throws MetaDbException {
        SessionController sessionController = (SessionController) env.getParameter(SESSIONCONTROLLER_PARAMETER);
        if (sessionController == null)
            throw new MetaDbException("No session in the MetaDb environment", "valdator.agceptit.metadb.remote.exception.NotConnected", 4001);
        return sessionController;
    }

    private MetaDbException toMetaDbException(Exception e) {
        // A MetaDbException passes through unchanged so its code is kept; anything else is printed
        // to standard error and wrapped with the access-failed code.
        if (e instanceof MetaDbException)
            return (MetaDbException) e;
        e.printStackTrace(System.err);
        return new MetaDbException("MetaDb access failed: " + e, "valdator.agceptit.metadb.remote.exception.AccessFailed", 4003);
    }
}
