/*
 * Stores repository objects in one table per class of their hierarchy, with every row keyed by ID,
 * and converts attribute values to and from columns by their data type names. The remote methods
 * wrap the protected operations in a RoiTransactionHandler. createObject, updateObject, copyObject
 * and deleteObject call the class's SuperObjectCallBack before and after they write through
 * writeObject or delete row by row. Loading builds one joined select over the hierarchy from
 * MetaDataCache and then reads array attributes from separate element tables. setValue and
 * readValue form the shared type mapping that SearchEJB also uses.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueInternalObjectClientBean;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.AttributeValueStringArray;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.remote.FolderObjectRemote;
import valdator.roi.search.SearchLowLevel;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean of the repository classes without a bean of their own: creates, loads, updates,
 * copies and deletes objects on the class tables (one table per class, joined on ID) and runs the
 * class callbacks around each change. Attribute values are converted by their DATATYPE; values
 * of array types are kept in the AV*ARRAY tables.
 */
public class SuperObjectEJB implements SessionBean {

    /**
     * Set by the container through setSessionContext; it is protected, so subclasses can reach it.
     */
    protected SessionContext context = null;

    public void ejbCreate() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
        context = sc;
    }

    /*
     * Remote methods (SuperObjectRemote); each runs in a (nested) transaction.
     */

    public SuperObjectClientBean create(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        // Each remote method follows the same pattern: begin, do the work, end, then set the
        // handler to null, so abort in the finally block runs only when the work or end() threw.
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            SuperObjectClientBean bean = createObject(sessionController, def);
            rth.end();
            rth = null;
            return bean;
        } finally {
            abort(rth);
        }
    }

    public SuperObjectClientBean load(SessionController sessionController, Long id) throws Exception {
        // No transaction is opened here, because loading only runs selects.
        return loadObject(sessionController, id);
    }

    public SuperObjectClientBean update(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            SuperObjectClientBean stored = updateObject(sessionController, bean, def);
            rth.end();
            rth = null;
            return stored;
        } finally {
            abort(rth);
        }
    }

    public SuperObjectClientBean copy(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            SuperObjectClientBean newBean = copyObject(sessionController, bean, def);
            rth.end();
            rth = null;
            return newBean;
        } finally {
            abort(rth);
        }
    }

    public void delete(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            deleteObject(sessionController, bean, def);
            rth.end();
            rth = null;
        } finally {
            abort(rth);
        }
    }

    /**
     * A failure inside abort is printed and not thrown, so it never replaces the exception that is
     * already leaving the try block.
     */
    private static void abort(RoiTransactionHandler rth) {
        if (rth != null) {
            try {
                rth.abort();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /*
     * The operations, for the beans that extend this one (call them inside a transaction).
     */

    /**
     * Inserts the object: id from the definition or a new one, callbacks before and after, then
     * adds it to the folder of the system option addToFolder.
     */
    protected SuperObjectClientBean createObject(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        Long classId = def.getClassId();
        if (sessionController.getClassObject(classId) == null) {
            ExceptionUtils.handleException("Unknown class: " + classId, "valdator.roi.remote.exception.ObjectNotFound");
        }
        Long id = def.getId();
        // A definition without an id gets a new sequence id, which is written back into it so the
        // before-create callback and writeObject both see the same value.
        if (id == null) {
            id = sessionController.getSequenceId();
            def.setAttribute(SuperObjectClientBean.ID_ATTRIBUTE, new AttributeValueLong(id));
        }
        // CLASSID is always overwritten with the definition's class id, so the stored row and the
        // callbacks agree on the class.
        def.setAttribute(SuperObjectClientBean.CLASSID_ATTRIBUTE, new AttributeValueLong(classId));
        CallBackUtils cbu = new CallBackUtils();
        SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
        callBack.executeBeforeCreate(sessionController, def);
        // Order matters here: the before-create callback can still change the definition before it
        // is written, the after-create callback receives the object as just loaded, and
        // finishCallBack runs last.
        writeObject(sessionController, id, classId, def, true);
        SuperObjectClientBean bean = loadObject(sessionController, id, classId);
        callBack.executeAfterCreate(sessionController, def, bean);
        cbu.finishCallBack(sessionController);
        // Only a FolderObjectClientBean value triggers the folder step; any other value, null
        // included, is ignored.
        Object folder = def.getSystemOption("addToFolder");
        if (folder instanceof FolderObjectClientBean) {
            addToFolder(sessionController, (FolderObjectClientBean) folder, (GlobalObjectClientBean) bean, def);
        }
        // The object is loaded again so the result reflects whatever the callbacks and the folder
        // step stored after the first load.
        return loadObject(sessionController, id, classId);
    }

    private void addToFolder(SessionController sessionController, FolderObjectClientBean folder, GlobalObjectClientBean item, SuperObjectClientBeanDefinition def) throws Exception {
        // The relation definition takes over every system option of the object's definition.
        // addToFolder is then cleared so that option is not applied again while the relation is
        // created, and addToFolderFromCreate records where the call came from.
        SuperObjectClientBeanDefinition relDef = folder.getFolderRelationObjectCreateDefinition(sessionController);
        relDef.setAllSystemOption(def.getAllSystemOption());
        relDef.setSystemOption("addToFolder", null);
        relDef.setSystemOption("addToFolderFromCreate", "true");
        ((FolderObjectRemote) folder.getRemoteReference()).addItem(sessionController, item, folder, relDef);
    }

    protected SuperObjectClientBean updateObject(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        // The id and class id come from the bean and not from the definition, so the update always
        // targets the bean's own rows.
        Long id = bean.getId();
        Long classId = bean.getClassId();
        CallBackUtils cbu = new CallBackUtils();
        SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
        callBack.executeBeforeUpdate(sessionController, def, bean);
        // With insert set to false, only the attributes that the definition holds are written, and
        // every other column keeps its stored value.
        writeObject(sessionController, id, classId, def, false);
        // The counter is raised before the after-update callback runs, so it has already moved
        // when that callback receives the stored object.
        ObjectUpdateHandler.incrementUpdateCounterStatic(id);
        SuperObjectClientBean stored = loadObject(sessionController, id, classId);
        // A write to an id that has no rows shows up only here, because writeObject does not check
        // the number of updated rows.
        if (stored == null) {
            ExceptionUtils.handleException("Object not found: " + id, "valdator.roi.remote.exception.ObjectNotFound");
        }
        callBack.executeAfterUpdate(sessionController, def, stored);
        cbu.finishCallBack(sessionController);
        return loadObject(sessionController, id, classId);
    }

    /**
     * Creates a new object of the definition's class from the definition; a main object that was
     * the source itself becomes the copy itself. The copy joins the folder of addToFolder after
     * the callbacks copied the objects of the source's relations, so a folder copied into itself
     * does not copy its own copy.
     */
    protected SuperObjectClientBean copyObject(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        Long sourceId = bean.getId();
        // A definition built from the source still carries the source's id, and clearing it makes
        // createObject draw a new one. For example, source 42 with definition id 42 gets a fresh
        // sequence id, while a definition id of 50 is kept.
        if (sourceId.equals(def.getId())) {
            def.setAttribute(SuperObjectClientBean.ID_ATTRIBUTE, null);
        }
        AttributeValue mainObject = def.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE);
        // The null check before getLong keeps an empty main-object value from being read as a
        // number.
        if (mainObject != null && mainObject.getAttributeValue() != null && mainObject.getLong() == sourceId.longValue()) {
            def.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, null);
        }
        CallBackUtils cbu = new CallBackUtils();
        // The callback is chosen by the definition's class, which can differ from the class of the
        // source bean.
        SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, def.getClassId());
        callBack.executeBeforeCopy(sessionController, def, bean);
        // The option is removed from the definition so createObject skips its own folder step; the
        // saved value is used further below.
        Object folder = def.getSystemOption("addToFolder");
        def.setSystemOption("addToFolder", null);
        // the callbacks of the copy's class see it as a copy (e.g. a wiki mount point makes no new .media folder)
        def.setSystemOption("CopySuperObjectClientBean", bean);
        // createObject runs the create callbacks as well, so a copy passes through before-copy,
        // before-create, after-create and after-copy, in that order.
        SuperObjectClientBean newBean = createObject(sessionController, def);
        callBack.executeAfterCopy(sessionController, def, bean, newBean);
        cbu.finishCallBack(sessionController);
        if (folder instanceof FolderObjectClientBean) {
            addToFolder(sessionController, (FolderObjectClientBean) folder, (GlobalObjectClientBean) newBean, def);
        }
        return loadObject(sessionController, newBean.getId(), newBean.getClassId());
    }

    protected void deleteObject(SessionController sessionController, SuperObjectClientBean bean, SuperObjectClientBeanDefinition def) throws Exception {
        Long id = bean.getId();
        Long classId = bean.getClassId();
        CallBackUtils cbu = new CallBackUtils();
        SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, classId);
        callBack.executeBeforeDelete(sessionController, def, bean);
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            // Rows are deleted from the most derived class back to the root, so the root row,
            // which holds CLASSID, is removed last.
            Vector hierarchy = MetaDataCache.getHierarchyRootFirst(sessionController, classId);
            // Used as a set: an element table shared by several attributes is cleared only once,
            // by object id alone, which removes the elements of all attributes stored in it.
            Hashtable arrayTables = new Hashtable();
            for (int i = hierarchy.size() - 1; i >= 0; i--) {
                ClassObjectClientBean classObject = (ClassObjectClientBean) hierarchy.elementAt(i);
                Hashtable attributes = MetaDataCache.getAttributes(sessionController, classObject.getId());
                for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
                    String type = ((AttributeObjectClientBean) e.nextElement()).getDataType();
                    if (type.endsWith("_ARRAY")) {
                        arrayTables.put(getArrayTableName(dbi, type), "");
                    }
                }
                execute(conn, "delete from " + classObject.getName() + " where ID = ?", id);
            }
            for (Enumeration e = arrayTables.keys(); e.hasMoreElements();) {
                execute(conn, "delete from " + e.nextElement() + " where " + dbi.getAVObjectIdDatabaseName() + " = ?", id);
            }
        } finally {
            cu.closeConnection();
        }
        // The counter is removed only after the rows are gone, so a delete that throws leaves the
        // counter in place.
        ObjectUpdateHandler.removeUpdateCounterStatic(id);
        cbu.finishCallBack(sessionController);
    }

    private static void execute(Connection conn, String sql, Long id) throws Exception {
        // Binds the id to the only placeholder and closes the statement even when the update
        // throws.
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setLong(1, id.longValue());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /*
     * Loading
     */

    /**
     * The object with this id, or null.
     */
    public static SuperObjectClientBean loadObject(SessionController sessionController, Long id) throws Exception {
        // Two steps: the class id comes from the root table, then the typed load runs; the result
        // is null when either step finds nothing.
        Long classId = getClassIdOfObject(sessionController, id);
        return classId == null ? null : loadObject(sessionController, id, classId);
    }

    /**
     * The class id stored with the object in its root table, or null if there is no such object.
     */
    public static Long getClassIdOfObject(SessionController sessionController, Long id) throws Exception {
        // A null id returns at once, without opening a connection.
        if (id == null) {
            return null;
        }
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // Each root class table is queried in turn, and the first one that holds the id
            // decides the result. Returning from inside the try still runs both finally blocks, so
            // the statement and the connection are closed.
            Vector roots = MetaDataCache.getRootClassIds(sessionController);
            for (int i = 0; i < roots.size(); i++) {
                String table = MetaDataCache.getClassObject(sessionController, (Long) roots.elementAt(i)).getName();
                PreparedStatement ps = conn.prepareStatement("select CLASSID from " + table + " where ID = ?");
                try {
                    ps.setLong(1, id.longValue());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        return new Long(rs.getLong(1));
                    }
                } finally {
                    ps.close();
                }
            }
            return null;
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * The object of that class with this id, every attribute of its class filled (null values
     * included), or null if there is no such row.
     */
    public static SuperObjectClientBean loadObject(SessionController sessionController, Long id, Long classId) throws Exception {
        // The select is a join: t0 is the root table and t1 to tn are the subclass tables, each
        // tied to t0 by ID. For example, a hierarchy A, B gives select t0.ID, t0.CLASSID, ... from
        // A t0, B t1 where t0.ID = ? and t1.ID = t0.ID.
        Vector hierarchy = MetaDataCache.getHierarchyRootFirst(sessionController, classId);
        StringBuffer select = new StringBuffer("select t0.ID, t0.CLASSID");
        StringBuffer from = new StringBuffer();
        StringBuffer where = new StringBuffer(" where t0.ID = ?");
        // names and types run parallel to the selected columns after ID and CLASSID, so the value
        // for names at index i is in result column i + 3.
        Vector names = new Vector();
        Vector types = new Vector();
        Vector arrays = new Vector();
        for (int i = 0; i < hierarchy.size(); i++) {
            ClassObjectClientBean classObject = (ClassObjectClientBean) hierarchy.elementAt(i);
            from.append(i == 0 ? " from " : ", ").append(classObject.getName()).append(" t").append(i);
            if (i > 0) {
                where.append(" and t").append(i).append(".ID = t0.ID");
            }
            Hashtable attributes = MetaDataCache.getAttributes(sessionController, classObject.getId());
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                AttributeObjectClientBean attribute = (AttributeObjectClientBean) attributes.get(name);
                // ID and CLASSID are already selected from t0, so any entries for them in a
                // class's attributes are skipped.
                if (isIdAttribute(name)) {
                    continue;
                }
                // Array attributes are not selected here; their elements are read from the element
                // tables after the main select.
                if (attribute.getDataType().endsWith("_ARRAY")) {
                    arrays.addElement(attribute);
                } else {
                    select.append(", t").append(i).append(".").append(attribute.getDataBaseObjectName());
                    // Keys are upper-cased, so the value table uses one spelling whatever the case
                    // of the metadata names.
                    names.addElement(name.toUpperCase());
                    types.addElement(attribute.getDataType());
                }
            }
        }
        Hashtable values = new Hashtable();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            PreparedStatement ps = conn.prepareStatement(select.append(from).append(where).toString());
            try {
                ps.setLong(1, id.longValue());
                ResultSet rs = ps.executeQuery();
                // No row means the id is missing from at least one table of the hierarchy, for
                // example because the object belongs to another class; null is returned and the
                // finally blocks still close the statement and the connection.
                if (!rs.next()) {
                    return null;
                }
                values.put(SuperObjectClientBean.ID_ATTRIBUTE, new AttributeValueLong(new Long(rs.getLong(1))));
                values.put(SuperObjectClientBean.CLASSID_ATTRIBUTE, new AttributeValueLong(new Long(rs.getLong(2))));
                for (int i = 0; i < names.size(); i++) {
                    values.put(names.elementAt(i), readValue(rs, i + 3, (String) types.elementAt(i)));
                }
            } finally {
                ps.close();
            }
            // The array reads reuse the open connection, with one query per array attribute.
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            for (int i = 0; i < arrays.size(); i++) {
                AttributeObjectClientBean attribute = (AttributeObjectClientBean) arrays.elementAt(i);
                values.put(attribute.getName().toUpperCase(), readArray(conn, dbi, id, attribute));
            }
        } finally {
            cu.closeConnection();
        }
        return SuperObjectClientBean.newInstance(sessionController, MetaDataCache.getClientBeanClassName(sessionController, classId), values);
    }

    /**
     * Objects of the class (and its subclasses) whose attributes match: operators as
     * DatabaseInterface.getQualifierStatement (0 equal, 1 less than, ... 10 in), ignoreCase for
     * text, clauses[i] joins condition i to the ones before (2 or, else and); a null value puts no
     * condition on its attribute. Sort orders: 0 descending, 1 lower-case descending, 2 ascending,
     * 3 lower-case ascending.
     */
    public static SuperObjectClientBean[] findObjects(SessionController sessionController, ClassObjectClientBean classObject, String[] attributeNames, Object[] values,
            int[] operators, boolean[] ignoreCase, int[] clauses, String[] sortAttributes, int[] sortOrders) throws Exception {
        // A null class yields an empty array, never null.
        if (classObject == null) {
            return new SuperObjectClientBean[0];
        }
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        Vector hierarchy = MetaDataCache.getHierarchyRootFirst(sessionController, classObject.getId());
        Hashtable columns = new Hashtable();
        Hashtable types = new Hashtable();
        // columns maps each upper-cased attribute name to its qualified column and types maps it
        // to its data type. ID and CLASSID are entered first with the root table's columns, so
        // they can be searched and sorted on.
        columns.put(SuperObjectClientBean.ID_ATTRIBUTE, "t0.ID");
        types.put(SuperObjectClientBean.ID_ATTRIBUTE, "LONG");
        columns.put(SuperObjectClientBean.CLASSID_ATTRIBUTE, "t0.CLASSID");
        types.put(SuperObjectClientBean.CLASSID_ATTRIBUTE, "LONG");
        StringBuffer sql = new StringBuffer("select t0.ID, t0.CLASSID from ");
        StringBuffer where = new StringBuffer();
        for (int i = 0; i < hierarchy.size(); i++) {
            ClassObjectClientBean c = (ClassObjectClientBean) hierarchy.elementAt(i);
            sql.append(i == 0 ? "" : ", ").append(c.getName()).append(" t").append(i);
            if (i > 0) {
                where.append(where.length() == 0 ? "" : " and ").append("t").append(i).append(".ID = t0.ID");
            }
            Hashtable attributes = MetaDataCache.getAttributes(sessionController, c.getId());
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                AttributeObjectClientBean attribute = (AttributeObjectClientBean) attributes.get(name);
                // Array attributes are left out, so a condition on one of them raises the
                // unknown-attribute exception below.
                if (!isIdAttribute(name) && !attribute.getDataType().endsWith("_ARRAY")) {
                    columns.put(name.toUpperCase(), "t" + i + "." + attribute.getDataBaseObjectName());
                    types.put(name.toUpperCase(), attribute.getDataType());
                }
            }
        }
        StringBuffer condition = new StringBuffer();
        Vector bindTypes = new Vector();
        Vector bindValues = new Vector();
        for (int k = 0; attributeNames != null && k < attributeNames.length; k++) {
            // Without an operators array every condition uses EQUAL; values, however, must have an
            // entry for every name.
            int operator = operators == null ? SearchLowLevel.EQUAL : operators[k];
            Object value = values[k];
            // A null value drops the condition unless the operator is IS_NULL or IS_NOT_NULL,
            // which need no value. A dropped condition also drops its joiner, so each kept
            // condition is still joined by its own clauses entry.
            if (value == null && operator != SearchLowLevel.IS_NULL && operator != SearchLowLevel.IS_NOT_NULL) {
                continue;
            }
            String column = (String) columns.get(attributeNames[k].toUpperCase());
            if (column == null) {
                throw new Exception("Unknown attribute " + attributeNames[k] + " of class " + classObject.getName());
            }
            String type = (String) types.get(attributeNames[k].toUpperCase());
            // Case is ignored only for attributes whose type maps to VARCHAR; for numbers and
            // dates the flag has no effect.
            boolean ic = ignoreCase != null && ignoreCase[k] && getSqlType(type) == Types.VARCHAR;
            String qualifier;
            // IN and NOT IN bind one placeholder per element, and toArray spreads an array or
            // wraps a single value. For example, the value {3, 5, 8} gives ?, ?, ? and three bind
            // entries of the attribute's type.
            if (operator == SearchLowLevel.IN || operator == SearchLowLevel.NOT_IN) {
                Object[] elements = toArray(value);
                StringBuffer marks = new StringBuffer();
                for (int j = 0; j < elements.length; j++) {
                    marks.append(j == 0 ? "?" : ", ?");
                    bindTypes.addElement(type);
                    bindValues.addElement(elements[j]);
                }
                qualifier = dbi.getQualifierStatement(operator, ic, marks.toString());
            } else {
                qualifier = dbi.getQualifierStatement(operator, ic);
                if (operator != SearchLowLevel.IS_NULL && operator != SearchLowLevel.IS_NOT_NULL) {
                    if (value instanceof AttributeValue) {
                        value = ((AttributeValue) value).getAttributeValue();
                    }
                    // Wildcard escaping is applied only to case-insensitive string conditions and
                    // is left to the database-specific DatabaseInterface.
                    if (ic && value instanceof String) {
                        value = dbi.escapeWildCards((String) value, operator, ic);
                    }
                    bindTypes.addElement(type);
                    bindValues.addElement(value);
                }
            }
            if (condition.length() > 0) {
                // The first condition that is kept gets no joiner, so its clauses entry is never
                // read, and a missing clauses entry means and.
                condition.append(clauses != null && k < clauses.length && clauses[k] == SearchLowLevel.OR ? " or " : " and ");
            }
            condition.append(column).append(" ").append(qualifier);
        }
        // The user conditions go in parentheses, so an or among them does not reach across the
        // join conditions before them.
        if (condition.length() > 0) {
            where.append(where.length() == 0 ? "" : " and ").append("(").append(condition).append(")");
        }
        if (where.length() > 0) {
            sql.append(" where ").append(where);
        }
        boolean ordered = false;
        for (int k = 0; sortAttributes != null && k < sortAttributes.length; k++) {
            String column = (String) columns.get(sortAttributes[k].toUpperCase());
            // Without sortOrders every sort is ascending. order <= 1 appends desc, and the two
            // lower-case orders wrap the column in lower(). A sort attribute that is not in
            // columns is skipped without an error.
            int order = sortOrders == null ? SortSpecification.SORTORDER_ASCENDING : sortOrders[k];
            if (column != null) {
                sql.append(!ordered ? " order by " : ", ").append(order == SortSpecification.SORTORDER_LOWER_DESCENDING || order == SortSpecification.SORTORDER_LOWER_AESCENDING ? "lower(" + column + ")" : column).append(order <= 1 ? " desc" : "");
                ordered = true;
            }
        }
        // Ids are collected with their class ids and loaded after the connection is closed, each
        // through the typed loadObject, so no root table has to be searched.
        Vector ids = new Vector();
        Vector classIds = new Vector();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement(sql.toString());
            try {
                for (int k = 0; k < bindValues.size(); k++) {
                    setValue(ps, k + 1, (String) bindTypes.elementAt(k), bindValues.elementAt(k));
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    ids.addElement(new Long(rs.getLong(1)));
                    classIds.addElement(new Long(rs.getLong(2)));
                }
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        Vector beans = new Vector();
        for (int k = 0; k < ids.size(); k++) {
            // Matches that do not load, for instance because a subclass row is missing, are left
            // out, so the array can be shorter than the number of matching rows.
            SuperObjectClientBean bean = loadObject(sessionController, (Long) ids.elementAt(k), (Long) classIds.elementAt(k));
            if (bean != null) {
                beans.addElement(bean);
            }
        }
        SuperObjectClientBean[] result = new SuperObjectClientBean[beans.size()];
        beans.copyInto(result);
        return result;
    }

    /**
     * Compares without regard to case, so any spelling of ID or CLASSID counts.
     */
    private static boolean isIdAttribute(String name) {
        return name.equalsIgnoreCase(SuperObjectClientBean.ID_ATTRIBUTE) || name.equalsIgnoreCase(SuperObjectClientBean.CLASSID_ATTRIBUTE);
    }

    /*
     * Writing
     */

    /**
     * Inserts the rows of the object into the tables of its class hierarchy, or updates the
     * columns of the attributes the definition holds.
     */
    private void writeObject(SessionController sessionController, Long id, Long classId, SuperObjectClientBeanDefinition def, boolean insert) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            // Each class of the hierarchy, root first, gets its own statement, so the root row is
            // inserted before the subclass rows.
            Vector hierarchy = MetaDataCache.getHierarchyRootFirst(sessionController, classId);
            for (int i = 0; i < hierarchy.size(); i++) {
                ClassObjectClientBean classObject = (ClassObjectClientBean) hierarchy.elementAt(i);
                Hashtable attributes = MetaDataCache.getAttributes(sessionController, classObject.getId());
                Vector columns = new Vector();
                Vector types = new Vector();
                Vector values = new Vector();
                Vector arrays = new Vector();
                // CLASSID lives only in the root table and is written only on insert; updates
                // never change it.
                if (insert && i == 0) {
                    columns.addElement(SuperObjectClientBean.CLASSID_ATTRIBUTE);
                    types.addElement("LONG");
                    values.addElement(new AttributeValueLong(classId));
                }
                for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    // Only the attributes present in the definition are written. On insert the
                    // other columns are left to the table, and on update they keep their stored
                    // values.
                    AttributeValue value = def.getAttribute(name);
                    if (value == null || isIdAttribute(name)) {
                        continue;
                    }
                    AttributeObjectClientBean attribute = (AttributeObjectClientBean) attributes.get(name);
                    columns.addElement(attribute.getDataBaseObjectName());
                    types.addElement(attribute.getDataType());
                    values.addElement(value);
                    // An array attribute also has a column in the class table, which setValue
                    // fills with the element count; writeArray stores the elements after the row
                    // statement.
                    if (attribute.getDataType().endsWith("_ARRAY")) {
                        arrays.addElement(attribute);
                    }
                }
                StringBuffer sql = new StringBuffer();
                // The id is always the first insert column. For example, a root class with columns
                // NAME and SIZE gives insert into T (ID, CLASSID, NAME, SIZE) values (?, ?, ?, ?).
                if (insert) {
                    StringBuffer marks = new StringBuffer("?");
                    sql.append("insert into ").append(classObject.getName()).append(" (ID");
                    for (int j = 0; j < columns.size(); j++) {
                        sql.append(", ").append(columns.elementAt(j));
                        marks.append(", ?");
                    }
                    sql.append(") values (").append(marks).append(")");
                } else if (columns.size() > 0) {
                    sql.append("update ").append(classObject.getName()).append(" set ");
                    for (int j = 0; j < columns.size(); j++) {
                        sql.append(j == 0 ? "" : ", ").append(columns.elementAt(j)).append(" = ?");
                    }
                    sql.append(" where ID = ?");
                } else {
                    // A class table none of whose attributes the definition holds is skipped on
                    // update, so no statement with an empty set list is built.
                    continue;
                }
                PreparedStatement ps = conn.prepareStatement(sql.toString());
                try {
                    // The bind order follows the SQL text: on insert the id comes first, and on
                    // update it is the last parameter, after the set values.
                    int index = 1;
                    if (insert) {
                        ps.setLong(index++, id.longValue());
                    }
                    for (int j = 0; j < columns.size(); j++) {
                        setValue(ps, index++, (String) types.elementAt(j), ((AttributeValue) values.elementAt(j)).getAttributeValue());
                    }
                    if (!insert) {
                        ps.setLong(index, id.longValue());
                    }
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
                for (int j = 0; j < arrays.size(); j++) {
                    AttributeObjectClientBean attribute = (AttributeObjectClientBean) arrays.elementAt(j);
                    // The elements are rewritten for every array attribute that the definition
                    // holds, on the same connection as the row statements.
                    writeArray(conn, dbi, id, attribute, def.getAttribute(attribute.getName()).getAttributeValue());
                }
            }
        } finally {
            cu.closeConnection();
        }
    }

    /*
     * Values by data type
     */

    /**
     * Binds a value to a column of the data type: strings as text, BOOLEAN as 0/1, DATE as
     * milliseconds, object references as ids, array types as their number of elements.
     */
    public static void setValue(PreparedStatement ps, int index, String type, Object value) throws Exception {
        // The type name, not the Java class of the value, decides how the value is bound; an
        // AttributeValue is unwrapped first.
        if (value instanceof AttributeValue) {
            value = ((AttributeValue) value).getAttributeValue();
        }
        if (type.endsWith("_ARRAY")) {
            // For an array type the column holds the element count: null gives 0, {a, b, c} gives
            // 3, and a single value that is not an array counts as 1.
            ps.setInt(index, value == null ? 0 : toArray(value).length);
        } else if (value == null) {
            // Null is bound as SQL NULL of the type's JDBC kind. This check comes after the array
            // case, so a null array still stores 0.
            ps.setNull(index, getSqlType(type));
        } else if (getSqlType(type) == Types.VARCHAR) {
            ps.setString(index, value.toString());
        } else if (type.equals("INTEGER")) {
            // INTEGER goes through toLong and is then cast to int, which keeps only the low 32
            // bits of the long.
            ps.setInt(index, (int) toLong(value));
        } else if (type.equals("BOOLEAN")) {
            ps.setInt(index, toBoolean(value) ? 1 : 0);
        } else if (type.equals("DOUBLE")) {
            ps.setDouble(index, value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim()));
        } else {
            // Every remaining type, LONG, DATE and the object references, is bound as a long:
            // dates as epoch milliseconds and beans as their ids.
            ps.setLong(index, toLong(value));
        }
    }

    /**
     * Maps the type names to JDBC kinds; any name not listed here, STRING and every array type
     * included, counts as VARCHAR.
     */
    private static int getSqlType(String type) {
        if (type.equals("INTEGER") || type.equals("BOOLEAN")) {
            return Types.INTEGER;
        } else if (type.equals("DOUBLE")) {
            return Types.DOUBLE;
        } else if (type.equals("LONG") || type.equals("DATE") || type.equals("GLOBALOBJECT") || type.equals("INTERNALOBJECT")
                || type.equals("DATABASEOBJECT") || type.equals("DIRECTORYOBJECT")) {
            return Types.BIGINT;
        }
        return Types.VARCHAR;
    }

    /**
     * Anything else is turned into text, trimmed and parsed, so " 42 " gives 42, while non-numeric
     * text throws NumberFormatException.
     */
    private static long toLong(Object value) throws Exception {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        } else if (value instanceof SuperObjectClientBean) {
            return ((SuperObjectClientBean) value).getId().longValue();
        }
        return Long.parseLong(value.toString().trim());
    }

    /**
     * Only a Boolean true, a non-zero number, "true" in any case, or "1" count as true; for
     * example, "yes" and "2" give false.
     */
    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        String s = value.toString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /**
     * Object arrays are returned as they are, primitive arrays are boxed element by element
     * through reflection, and any other value becomes a one-element array. Callers must pass
     * non-null values, because value.getClass() needs one.
     */
    private static Object[] toArray(Object value) {
        if (value instanceof Object[]) {
            return (Object[]) value;
        } else if (value.getClass().isArray()) {
            Object[] array = new Object[Array.getLength(value)];
            for (int i = 0; i < array.length; i++) {
                array[i] = Array.get(value, i);
            }
            return array;
        }
        return new Object[] { value };
    }

    /**
     * The column value as an AttributeValue of the data type; SQL NULL gives a value holding null.
     */
    public static AttributeValue readValue(ResultSet rs, int index, String type) throws Exception {
        // Text types are read with getString, which already gives null for SQL NULL. The numeric
        // types read a primitive first and use wasNull to tell NULL apart from 0.
        int sqlType = getSqlType(type);
        if (sqlType == Types.VARCHAR) {
            return new AttributeValueString(rs.getString(index));
        } else if (type.equals("DOUBLE")) {
            double d = rs.getDouble(index);
            return new AttributeValueDouble(rs.wasNull() ? null : new Double(d));
        }
        long l = rs.getLong(index);
        Long value = rs.wasNull() ? null : new Long(l);
        if (type.equals("INTEGER")) {
            return new AttributeValueInteger(value == null ? null : new Integer(value.intValue()));
        } else if (type.equals("BOOLEAN")) {
            // Any non-zero stored number reads as true, which matches the 0/1 that setValue
            // writes.
            return new AttributeValueBoolean(value == null ? null : Boolean.valueOf(l != 0));
        } else if (type.equals("DATE")) {
            return new AttributeValueDate(value == null ? null : new Date(l));
        } else if (type.equals("GLOBALOBJECT")) {
            // The reference types wrap only the stored id.
            return new AttributeValueGlobalObjectClientBean(value);
        } else if (type.equals("DIRECTORYOBJECT")) {
            return new AttributeValueDirectoryObjectClientBean(value);
        } else if (type.equals("INTERNALOBJECT")) {
            return new AttributeValueInternalObjectClientBean(value);
        }
        // LONG, DATABASEOBJECT and any other non-text type not matched above end up as
        // AttributeValueLong.
        return new AttributeValueLong(value);
    }

    /*
     * Array types: one row per element in the AV*ARRAY table of the element type
     */

    private static String getArrayTableName(DatabaseInterface dbi, String type) {
        // The type must end in _ARRAY; the suffix is cut off to pick the element table, and an
        // element type not listed, such as STRING, uses the string table. For example, DATE_ARRAY
        // gives the date array table.
        String elementType = type.substring(0, type.length() - "_ARRAY".length());
        if (elementType.equals("BOOLEAN")) {
            return dbi.getAvBooleanArrayTableName();
        } else if (elementType.equals("DATE")) {
            return dbi.getAvDateArrayTableName();
        } else if (elementType.equals("DIRECTORYOBJECT")) {
            return dbi.getAvDirectoryObjectArrayTableName();
        } else if (elementType.equals("DOUBLE")) {
            return dbi.getAvDoubleArrayTableName();
        } else if (elementType.equals("INTEGER")) {
            return dbi.getAvIntegerArrayTableName();
        } else if (elementType.equals("LONG")) {
            return dbi.getAvLongArrayTableName();
        } else if (elementType.equals("GLOBALOBJECT")) {
            return dbi.getAvGlobalobjectArrayTableName();
        } else if (elementType.equals("DATABASEOBJECT")) {
            return dbi.getAvDatabaseObjectArrayTableName();
        } else if (elementType.equals("INTERNALOBJECT")) {
            return dbi.getAvInternalObjectArrayTableName();
        }
        return dbi.getAvStringArrayTableName();
    }

    private static void writeArray(Connection conn, DatabaseInterface dbi, Long id, AttributeObjectClientBean attribute, Object value) throws Exception {
        String type = attribute.getDataType();
        String table = getArrayTableName(dbi, type);
        // The old elements of this object and attribute are deleted first, so every write replaces
        // the whole array, and a null value just empties it.
        PreparedStatement ps = conn.prepareStatement("delete from " + table + " where " + dbi.getAVObjectIdDatabaseName() + " = ? and "
                + dbi.getAVAttributeIdDatabaseName() + " = ?");
        try {
            ps.setLong(1, id.longValue());
            ps.setLong(2, attribute.getId().longValue());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        if (value == null) {
            return;
        }
        Object[] elements = toArray(value);
        // One statement is reused for all elements. The sequence column records each element's
        // position from 0, and setValue binds each element with the element type; for example,
        // {"a", "b"} inserts rows with sequence 0 and 1.
        ps = conn.prepareStatement("insert into " + table + " (" + dbi.getAVObjectIdDatabaseName() + ", " + dbi.getAVAttributeIdDatabaseName() + ", "
                + dbi.getAVSequenceDatabaseName() + ", " + dbi.getAVValueDatabaseName() + ") values (?, ?, ?, ?)");
        try {
            for (int i = 0; i < elements.length; i++) {
                ps.setLong(1, id.longValue());
                ps.setLong(2, attribute.getId().longValue());
                ps.setInt(3, i);
                setValue(ps, 4, type.substring(0, type.length() - "_ARRAY".length()), elements[i]);
                ps.executeUpdate();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * The elements in sequence; as strings, the form every caller reads (getStringArrayObject).
     */
    private static AttributeValue readArray(Connection conn, DatabaseInterface dbi, Long id, AttributeObjectClientBean attribute) throws Exception {
        // Ordering by the sequence column gives back the element order that writeArray stored.
        PreparedStatement ps = conn.prepareStatement("select " + dbi.getAVValueDatabaseName() + " from " + getArrayTableName(dbi, attribute.getDataType())
                + " where " + dbi.getAVObjectIdDatabaseName() + " = ? and " + dbi.getAVAttributeIdDatabaseName() + " = ? order by " + dbi.getAVSequenceDatabaseName());
        try {
            ps.setLong(1, id.longValue());
            ps.setLong(2, attribute.getId().longValue());
            ResultSet rs = ps.executeQuery();
            Vector elements = new Vector();
            while (rs.next()) {
                // Every element is read with getString whatever its element type, so numbers come
                // back in the driver's text form.
                elements.addElement(rs.getString(1));
            }
            String[] array = new String[elements.size()];
            elements.copyInto(array);
            return new AttributeValueStringArray(array);
        } finally {
            ps.close();
        }
    }
}
