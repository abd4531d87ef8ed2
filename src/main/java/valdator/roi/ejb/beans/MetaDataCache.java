/*
 * Keeps an in-memory copy of the class and attribute definitions and hands them out as client
 * beans built from attribute-value tables. All lookups go through getTables, which holds one lock
 * and rereads everything when the tables are empty or the class id or name asked for is not among
 * them. read fills three new tables from two joins and swaps them in only once both queries
 * succeed. The public methods then read the class table, the name-to-id table or the attribute
 * table, and wrap the stored values with SuperObjectClientBean.newInstance.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class and attribute definitions (DATABASEOBJECT, CLASSOBJECT, ATTRIBUTEOBJECT), read all at
 * once and kept until clear() or until a class is asked for that is not known yet.
 */
public class MetaDataCache {

    /**
     * Guards the three static tables, so a reread and clear never interleave and concurrent
     * callers wait for one reread rather than starting their own.
     */
    private static final Object lock = new Object();

    /** Attribute values of each class by class id. */
    private static Hashtable classes = null;
    /** Class id by upper-case class name. */
    private static Hashtable classIds = null;
    /** By class id: attribute values of each own attribute by attribute name. */
    private static Hashtable attributes = null;

    /**
     * Forgets everything; to be called after classes or attributes were added or changed.
     */
    public static void clear() {
        // Nulling the fields only makes the next lookup reread; table arrays that getTables
        // already returned keep pointing at the old tables.
        synchronized (lock) {
            classes = null;
            classIds = null;
            attributes = null;
        }
    }

    /**
     * Null for 0 (the superclass of a root class) and unknown ids.
     */
    public static ClassObjectClientBean getClassObject(SessionController sessionController, Long classId) throws Exception {
        // Checked before getTables, so an id of 0 or below never causes a database reread, as an
        // unknown positive id would.
        if (classId == null || classId.longValue() <= 0) {
            return null;
        }
        // An id that is still missing after the reread gives null values and so a null result.
        Hashtable values = (Hashtable) getTables(sessionController, classId, null)[0].get(classId);
        if (values == null) {
            return null;
        }
        return (ClassObjectClientBean) SuperObjectClientBean.newInstance(sessionController, ClassObjectClientBean.class.getName(), values);
    }

    public static ClassObjectClientBean getClassObject(SessionController sessionController, String className) throws Exception {
        if (className == null) {
            return null;
        }
        // Names are matched case-insensitively, because read stores every key upper-cased. An
        // unknown name leaves classId null, which the overload above turns into null.
        Long classId = (Long) getTables(sessionController, null, className)[1].get(className.toUpperCase());
        return getClassObject(sessionController, classId);
    }

    /**
     * AttributeObjectClientBeans of the class's own attributes by attribute name.
     */
    public static Hashtable getAttributes(SessionController sessionController, Long classId) throws Exception {
        // A new table is built on every call, so callers may change it without touching the cache.
        // A class with no own attributes gives an empty table, not null.
        Hashtable result = new Hashtable();
        // Only the attributes whose CLASS column equals this id are found; inherited attributes
        // come from the superclasses' entries.
        Hashtable byName = (Hashtable) getTables(sessionController, classId, null)[2].get(classId);
        if (byName != null) {
            for (Enumeration e = byName.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                result.put(name, SuperObjectClientBean.newInstance(sessionController, AttributeObjectClientBean.class.getName(), (Hashtable) byName.get(name)));
            }
        }
        return result;
    }

    /**
     * The class and its superclasses, the root class first.
     */
    public static Vector getHierarchyRootFirst(SessionController sessionController, Long classId) throws Exception {
        Vector leafFirst = getClassObject(sessionController, classId).getClassHierarchy(sessionController);
        Vector rootFirst = new Vector();
        // Walks the hierarchy backwards, so for a hierarchy of C, B, A the result is A, B, C.
        for (int i = leafFirst.size() - 1; i >= 0; i--) {
            rootFirst.addElement(leafFirst.elementAt(i));
        }
        return rootFirst;
    }

    /**
     * The java class of the client bean: CLIENTBEAN of the class or of its nearest superclass
     * that names one.
     */
    public static String getClientBeanClassName(SessionController sessionController, Long classId) throws Exception {
        Vector hierarchy = getClassObject(sessionController, classId).getClassHierarchy(sessionController);
        for (int i = 0; i < hierarchy.size(); i++) {
            // The first class in getClassHierarchy's order with a non-blank CLIENTBEAN wins, so a
            // class's own setting takes precedence over anything further along its hierarchy.
            String clientBean = ((ClassObjectClientBean) hierarchy.elementAt(i)).getAttribute("CLIENTBEAN").getString();
            if (clientBean != null && clientBean.trim().length() > 0) {
                return clientBean.trim();
            }
        }
        throw new Exception("No client bean for class " + classId);
    }

    /**
     * Ids of the root classes (SUPERCLASS 0), whose tables hold the CLASSID of every object.
     */
    public static Vector getRootClassIds(SessionController sessionController) throws Exception {
        Hashtable all = getTables(sessionController, null, null)[0];
        Vector roots = new Vector();
        for (Enumeration e = all.keys(); e.hasMoreElements();) {
            Long id = (Long) e.nextElement();
            // Every class row gets SUPERCLASS in read, so the cast and getLong find a value for
            // each id.
            long superClass = ((AttributeValueLong) ((Hashtable) all.get(id)).get(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE)).getLong();
            // A class that names itself as superclass also counts as a root. The Hashtable
            // enumeration gives the roots in no set order.
            if (superClass == 0 || superClass == id.longValue()) {
                roots.addElement(id);
            }
        }
        return roots;
    }

    /**
     * The three tables; read again when the class id or name asked for is not among them.
     */
    private static Hashtable[] getTables(SessionController sessionController, Long classId, String className) throws Exception {
        synchronized (lock) {
            // Checks whether a reread is needed. Example: with class 42 cached, asking for 43
            // rereads once; if 43 is still absent, every later request for it rereads again.
            boolean missing = classes == null
                    || (classId != null && !classes.containsKey(classId))
                    || (className != null && !classIds.containsKey(className.toUpperCase()));
            if (missing) {
                read(sessionController);
            }
            // The array holds the live tables; callers only read from them.
            return new Hashtable[] { classes, classIds, attributes };
        }
    }

    private static void read(SessionController sessionController) throws Exception {
        // Fills new tables, and the fields are replaced only at the end, so a failing query leaves
        // the previous tables in place.
        Hashtable newClasses = new Hashtable();
        Hashtable newClassIds = new Hashtable();
        Hashtable newAttributes = new Hashtable();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Joins each class row with its DATABASEOBJECT row so one pass gives the common
            // columns 1 to 4 plus SUPERCLASS and CLIENTBEAN.
            PreparedStatement ps = conn.prepareStatement("select d.ID, d.CLASSID, d.NAME, d.ACTIVE, c.SUPERCLASS, c.CLIENTBEAN from DATABASEOBJECT d, CLASSOBJECT c where c.ID = d.ID");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Hashtable values = readDataBaseObject(rs);
                // JDBC getLong gives 0 for a NULL SUPERCLASS, which getRootClassIds then treats as
                // a root.
                values.put(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE, new AttributeValueLong(new Long(rs.getLong(5))));
                values.put("CLIENTBEAN", new AttributeValueString(rs.getString(6)));
                Long id = new Long(rs.getLong(1));
                newClasses.put(id, values);
                // A second class whose name differs only in case replaces the earlier id here,
                // while both stay in newClasses.
                newClassIds.put(rs.getString(3).toUpperCase(), id);
            }
            rs.close();
            ps.close();
            // Columns 1 to 4 sit at the same positions as in the class query so readDataBaseObject
            // serves both.
            ps = conn.prepareStatement("select d.ID, d.CLASSID, d.NAME, d.ACTIVE, a.CLASS, a.DATATYPE, a.DATALENGTH, a.DATABASEOBJECTNAME, a.DESCRIPTION from DATABASEOBJECT d, ATTRIBUTEOBJECT a where a.ID = d.ID");
            rs = ps.executeQuery();
            while (rs.next()) {
                Hashtable values = readDataBaseObject(rs);
                Long attributeClass = new Long(rs.getLong(5));
                values.put(AttributeObjectClientBean.CLASS_ATTRIBUTE, new AttributeValueLong(attributeClass));
                // DATATYPE is stored trimmed and upper-cased, so later comparisons need not care
                // about padding or case.
                values.put(AttributeObjectClientBean.DATATYPE_ATTRIBUTE, new AttributeValueString(rs.getString(6).trim().toUpperCase()));
                values.put(AttributeObjectClientBean.DATALENGTH_ATTRIBUTE, new AttributeValueInteger(new Integer(rs.getInt(7))));
                values.put(AttributeObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE, new AttributeValueString(rs.getString(8)));
                values.put(AttributeObjectClientBean.DESCRIPTION_ATTRIBUTE, new AttributeValueString(rs.getString(9)));
                // Groups attributes by their owning class id, creating the per-class table on its
                // first attribute.
                Hashtable byName = (Hashtable) newAttributes.get(attributeClass);
                if (byName == null) {
                    byName = new Hashtable();
                    newAttributes.put(attributeClass, byName);
                }
                // A missing name is stored under the empty string, matching NAME in
                // readDataBaseObject; a later row with the same name in the same class replaces
                // the earlier one.
                byName.put(rs.getString(3) == null ? "" : rs.getString(3), values);
            }
            rs.close();
            ps.close();
        } finally {
            // The connection is closed whether or not the queries succeed.
            cu.closeConnection();
        }
        classes = newClasses;
        classIds = newClassIds;
        attributes = newAttributes;
    }

    /**
     * Builds the ID, CLASSID, NAME and ACTIVE values shared by classes and attributes from columns
     * 1 to 4 of either query.
     */
    private static Hashtable readDataBaseObject(ResultSet rs) throws Exception {
        Hashtable values = new Hashtable();
        values.put(SuperObjectClientBean.ID_ATTRIBUTE, new AttributeValueLong(new Long(rs.getLong(1))));
        values.put(SuperObjectClientBean.CLASSID_ATTRIBUTE, new AttributeValueLong(new Long(rs.getLong(2))));
        // NAME is never null in the table; a NULL column becomes the empty string.
        values.put(DataBaseObjectClientBean.NAME_ATTRIBUTE, new AttributeValueString(rs.getString(3) == null ? "" : rs.getString(3)));
        values.put(DataBaseObjectClientBean.ACTIVE_ATTRIBUTE, new AttributeValueInteger(new Integer(rs.getInt(4))));
        return values;
    }
}
