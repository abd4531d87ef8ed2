/*
 * Resolves property keys to MetaDb beans by walking folder relations down from METADB_ROOT one
 * segment at a time, reading each level with queryItems and storing it in MetaDbGlobalCacheHandler
 * under its trimmed key. queryItems tells entries from other objects by the join on
 * METADBPROPERTYENTRYOBJECT and turns objects of folder classes into bundles through
 * isFolderClass. getValues and replaceStringValue read an entry's value through the
 * SessionController, and warmupMetaDbStructur fills the cache for the whole tree.
 */
package valdator.roi.metadb.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;

/**
 * Access to the MetaDb objects below /valdator/ngos/MetaDb by property key: a key "A/B/C" is the
 * path below that folder. Bundles and groups give MetaDbPropertyBundleBeans, entries
 * MetaDbPropertyEntryBeans. Objects found are kept in the MetaDbGlobalCacheHandler.
 */
public class MetaDbUtils {

    /** The folder the property keys start from. */
    public static final String METADB_ROOT = "/valdator/ngos/MetaDb";

    /** Kind of a class by class id: ENTRY, FOLDER or OTHER. */
    private static Hashtable classKinds = new Hashtable();

    /**
     * Children of a folder are the right objects of relations that are also folder relations; the
     * left join makes e.ID non-null exactly for entries, and objects with DELETOR other than 0 are
     * left out. queryItems appends the name filter and the ordering.
     */
    private static final String ITEMS_STATEMENT = "select go.ID, go.NAME, go.CLASSID, e.ID, e.ENTRYDATATYPE from GLOBALOBJECT go"
            + " join RELATIONOBJECT r on r.RIGHTOBJECT = go.ID join FOLDERRELATIONOBJECT f on f.ID = r.ID"
            + " left join METADBPROPERTYENTRYOBJECT e on e.ID = go.ID where r.LEFTOBJECT = ? and go.DELETOR = 0";

    private SessionController sessionController = null;

    public MetaDbUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /** The MetaDb object of that key (the root for an empty key), or null. */
    public MetaDbPropertyBean findByPath(String propertyKey, boolean notCached) throws Exception {
        String key = trimKey(propertyKey);
        MetaDbGlobalCacheHandler cache = MetaDbGlobalCacheHandler.getInstance();
        // notCached skips only the cache read; the bean read from the database is still put into
        // the cache below.
        MetaDbPropertyBean bean = notCached ? null : cache.get(key);
        if (bean != null)
            return bean;
        if (key.length() == 0) {
            GlobalObjectClientBean root = sessionController.findGlobalObjectByPath(METADB_ROOT);
            if (root == null)
                return null;
            bean = new MetaDbPropertyBundleBean();
            bean.setId(root.getId());
            bean.setName(root.getName());
            bean.setIsFolder(true);
        } else {
            int slash = key.lastIndexOf('/');
            // Recursion resolves the path from the root down, so "A/B/C" looks up "", "A" and
            // "A/B" in turn and caches each; an entry or a missing parent ends the lookup with
            // null.
            MetaDbPropertyBean parent = findByPath(slash < 0 ? "" : key.substring(0, slash), notCached);
            if (!(parent instanceof MetaDbPropertyBundleBean))
                return null;
            MetaDbPropertyBean[] items = queryItems(parent.getId(), key.substring(slash + 1), null);
            if (items.length == 0)
                return null;
            // Of several items with the same name, the one with the lowest id is taken.
            bean = items[0];
        }
        // Only hits are cached, so a missing key queries the database on every call.
        cache.put(key, bean);
        return bean;
    }

    /** The bundles and entries of a bundle, in the order they were created; null if none. */
    public MetaDbPropertyBean[] getItems(String propertyKey, MetaDbPropertyBundleBean bundle, boolean notCached) throws Exception {
        MetaDbPropertyBean[] items = queryItems(bundle.getId(), null, null);
        // Items are cached only when a key is given; the root's children are stored under their
        // bare names so that the keys match what findByPath builds after trimming.
        if (propertyKey != null) {
            String key = trimKey(propertyKey);
            for (int i = 0; i < items.length; i++)
                MetaDbGlobalCacheHandler.getInstance().put(key.length() == 0 ? items[i].getName() : key + "/" + items[i].getName(), items[i]);
        }
        return items.length == 0 ? null : items;
    }

    /**
     * The value of an entry as text, read according to its data type: the string (an encrypted
     * entry's as stored), the strings of an array joined by "||", or the content.
     */
    public String replaceStringValue(MetaDbPropertyEntryBean entry, long entryDataType) throws Exception {
        String[] values = getValues(entry, entryDataType);
        if (values == null)
            return null;
        StringBuffer sb = new StringBuffer();
        // For example, the array values a and b give "a||b", and a single value comes back as it
        // is.
        for (int i = 0; i < values.length; i++)
            sb.append(i > 0 ? "||" : "").append(values[i]);
        return sb.toString();
    }

    /** The values of an entry by its data type (see replaceStringValue); null if it has none. */
    public String[] getValues(MetaDbPropertyEntryBean entry, long entryDataType) throws Exception {
        GlobalObjectClientBean object = sessionController.getGlobalObjectById(entry.getId());
        // The value is not held in the bean but fetched through getGlobalObjectById on each call;
        // an object of any other class yields null.
        if (!(object instanceof MetaDbPropertyEntryObjectClientBean))
            return null;
        MetaDbPropertyEntryObjectClientBean entryObject = (MetaDbPropertyEntryObjectClientBean) object;
        if (entryDataType == 64L)
            return entryObject.getStringArrayValue();
        String value = null;
        if (entryDataType == 4096L) {
            // Empty content gives null rather than an empty string; every data type other than 64
            // and 4096 reads the string value.
            if (entryObject.getContentSize() > 0)
                value = new StringUtils().streamToString(entryObject.getContentStream());
        } else {
            value = entryObject.getStringValue();
        }
        return value == null ? null : new String[] { value };
    }

    /** Throws if the bundle already holds another item of the item's name and class. */
    public boolean hasDuplicatEntry(GlobalObjectClientBean bundle, GlobalObjectClientBean item) throws Exception {
        Vector classIds = new Vector();
        // queryItems fills classIds in the same order as the items, so index i of both lists
        // belongs to the same object.
        MetaDbPropertyBean[] items = queryItems(bundle.getId(), item.getName(), classIds);
        for (int i = 0; i < items.length; i++) {
            // The item itself is skipped by its id, so an item already in the bundle does not
            // clash with itself, and the same name with another class is allowed.
            if (!items[i].getId().equals(item.getId()) && classIds.elementAt(i).equals(item.getClassId()))
                ExceptionUtils.handleException("MetaDb item " + item.getName() + " exists already in " + bundle.getName(), "valdator.roi.remote.exception.NotAllowed");
        }
        return false;
    }

    /** Reads the whole MetaDb structure into the cache. */
    public void warmupMetaDbStructur(MetaDbUtils metaDbUtils) throws Exception {
        // The root is read fresh, and getItems always queries the database, so the whole tree is
        // read anew and written into the cache.
        MetaDbPropertyBean root = metaDbUtils.findByPath("", true);
        if (root instanceof MetaDbPropertyBundleBean)
            warmup(metaDbUtils, "", (MetaDbPropertyBundleBean) root);
    }

    private void warmup(MetaDbUtils metaDbUtils, String key, MetaDbPropertyBundleBean bundle) throws Exception {
        MetaDbPropertyBean[] items = metaDbUtils.getItems(key, bundle, true);
        for (int i = 0; items != null && i < items.length; i++) {
            // Child keys are built the same way getItems caches them, so every level lands under
            // the key that findByPath would use.
            if (items[i] instanceof MetaDbPropertyBundleBean)
                warmup(metaDbUtils, key.length() == 0 ? items[i].getName() : key + "/" + items[i].getName(), (MetaDbPropertyBundleBean) items[i]);
        }
    }

    /** The key without "/" at its ends. */
    private String trimKey(String propertyKey) {
        // For example, "/A/B/" becomes "A/B" and null becomes the empty key, which is the root;
        // slashes inside the key are kept.
        String key = propertyKey == null ? "" : propertyKey;
        while (key.startsWith("/"))
            key = key.substring(1);
        while (key.endsWith("/"))
            key = key.substring(0, key.length() - 1);
        return key;
    }

    /**
     * The items of the folder (of that name only, if a name is given), oldest first; their class
     * ids go into classIds, if given.
     */
    private MetaDbPropertyBean[] queryItems(Long folderId, String name, Vector classIds) throws Exception {
        Vector items = new Vector();
        // Class ids are always collected, because the folder conversion below needs them even when
        // the caller passes none.
        if (classIds == null)
            classIds = new Vector();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement(ITEMS_STATEMENT + (name == null ? "" : " and go.NAME = ?") + " order by go.ID");
            try {
                // The folder id is parameter 1 and the optional name is parameter 2, matching
                // where the statement text places them.
                ps.setLong(1, folderId.longValue());
                if (name != null)
                    ps.setString(2, name);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    MetaDbPropertyBean bean = new MetaDbPropertyBean();
                    if (rs.getObject(4) != null) {
                        bean = new MetaDbPropertyEntryBean();
                        ((MetaDbPropertyEntryBean) bean).setEntryDataType(rs.getLong(5));
                    }
                    bean.setId(new Long(rs.getLong(1)));
                    bean.setName(rs.getString(2));
                    items.addElement(bean);
                    classIds.addElement(new Long(rs.getLong(3)));
                }
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        // The folder conversion runs after the connection is closed; an object that is neither an
        // entry nor of a folder class stays a plain bean, which findByPath cannot descend into and
        // listPropertyBundle leaves out.
        MetaDbPropertyBean[] result = new MetaDbPropertyBean[items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (MetaDbPropertyBean) items.elementAt(i);
            if (!(result[i] instanceof MetaDbPropertyEntryBean) && isFolderClass((Long) classIds.elementAt(i))) {
                MetaDbPropertyBundleBean bundle = new MetaDbPropertyBundleBean();
                bundle.setId(result[i].getId());
                bundle.setName(result[i].getName());
                bundle.setIsFolder(true);
                result[i] = bundle;
            }
        }
        return result;
    }

    private boolean isFolderClass(Long classId) throws Exception {
        // The answer for a class id is never removed from the static map, which all instances
        // share, so each class hierarchy is read only once.
        Boolean isFolder = (Boolean) classKinds.get(classId);
        if (isFolder == null) {
            isFolder = Boolean.FALSE;
            Vector hierarchy = sessionController.getClassObject(classId).getClassHierarchy(sessionController);
            for (int i = 0; i < hierarchy.size(); i++) {
                // A class counts as a folder when any class in its hierarchy has the folder class
                // name.
                if (((ClassObjectClientBean) hierarchy.elementAt(i)).getName().equals(FolderObjectClientBean.CLASS_NAME))
                    isFolder = Boolean.TRUE;
            }
            classKinds.put(classId, isFolder);
        }
        return isFolder.booleanValue();
    }
}
