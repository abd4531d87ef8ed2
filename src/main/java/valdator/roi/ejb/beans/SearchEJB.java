/*
 * Runs select statements that were built elsewhere and turns the rows into search results.
 * openSearch and specialSearch both prepare the select on a ConnectionUtils connection, bind the
 * positional values through bind, and read the rows. openSearch then returns one of three things:
 * a count, distinct rows typed by attribute metadata, or the objects of the found ids. It loads
 * those objects through SuperObjectEJB.loadObject once its own connection is closed. Column values
 * are converted by SuperObjectEJB.readValue, so both beans share one mapping from data type names
 * to values.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchResultSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind ejb/Search: runs the select that SearchLowLevel built, its deletor and
 * access clauses included, with the bind values in their order, and returns what it found.
 */
public class SearchEJB implements SessionBean {

    public void ejbCreate() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
    }

    /**
     * The objects whose ids the first column holds (each once, in the order of the select), the
     * count of a count(*) select, or for a distinct select the rows of the distinct attributes.
     */
    public SearchResultSet openSearch(SessionController sessionController, String tableName, boolean setAccessSettings, boolean countOnly, String select, Vector bindAttributeValue,
            boolean withDeletor, boolean isDistinct, String[] distinctClassnames, String[] distinctAttnames) throws Exception {
        // ids and classIds are parallel: the class id at index i belongs to the id at index i, and
        // it stays null when the select has no CLASSID column.
        Vector ids = new Vector();
        Vector classIds = new Vector();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement(select);
            try {
                bind(ps, bindAttributeValue);
                ResultSet rs = ps.executeQuery();
                if (countOnly) {
                    // A count select yields its single value from the first column; an empty
                    // result gives 0.
                    return new SearchResultSet(null, rs.next() ? rs.getInt(1) : 0, null);
                }
                if (isDistinct) {
                    // Distinct rows go in as the third constructor argument together with their
                    // number, and the object list stays null.
                    ArrayList rows = readRows(rs, getDataTypes(sessionController, distinctClassnames, distinctAttnames));
                    return new SearchResultSet(null, rows.size(), rows);
                }
                // Looked up once before the loop because the column layout is the same for every
                // row; 0 means no class id column, so every object is later loaded by its id
                // alone.
                int classIdColumn = findColumn(rs, SuperObjectClientBean.CLASSID_ATTRIBUTE);
                while (rs.next()) {
                    Long id = new Long(rs.getLong(1));
                    // A select that returns the same id on several rows still yields one entry, at
                    // the position of its first row; for example ids 7, 9, 7 give 7, 9.
                    if (!ids.contains(id)) {
                        ids.addElement(id);
                        classIds.addElement(classIdColumn > 0 ? new Long(rs.getLong(classIdColumn)) : null);
                    }
                }
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        // Objects are loaded after the statement and the connection are closed; each loadObject
        // call takes its own connection through ConnectionUtils.
        ArrayList items = new ArrayList();
        for (int i = 0; i < ids.size(); i++) {
            Long id = (Long) ids.elementAt(i);
            Long classId = (Long) classIds.elementAt(i);
            // A positive class id loads the object directly from its class hierarchy. A null or
            // non-positive class id, or a failed direct load, falls back to finding the class by
            // id. Ids that match no object are dropped, so the count can be smaller than the
            // number of ids found.
            SuperObjectClientBean bean = classId == null || classId.longValue() <= 0 ? null : SuperObjectEJB.loadObject(sessionController, id, classId);
            if (bean == null) {
                bean = SuperObjectEJB.loadObject(sessionController, id);
            }
            if (bean != null) {
                items.add(bean);
            }
        }
        return new SearchResultSet(items, items.size(), null);
    }

    /**
     * The rows of a select the caller wrote: per row an ArrayList of AttributeValues, one per
     * data type given (STRING, LONG, DATE, ...).
     */
    public ArrayList specialSearch(SessionController sessionController, String select, String[] selectAttributeDataTypes, Vector bindAttributeValue, boolean setAccessSettings,
            boolean countOnly, boolean withDeletor) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement(select);
            try {
                bind(ps, bindAttributeValue);
                return readRows(ps.executeQuery(), selectAttributeDataTypes);
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Binds the values as the object tables store them: dates as milliseconds, booleans as 0/1,
     * objects as their ids.
     */
    private static void bind(PreparedStatement ps, Vector values) throws Exception {
        // JDBC parameters are 1-based, so element i goes to index i + 1, and a null Vector binds
        // nothing. An AttributeValue is unwrapped first so that its payload picks the branch
        // below.
        for (int i = 0; values != null && i < values.size(); i++) {
            Object value = values.elementAt(i);
            if (value instanceof AttributeValue) {
                value = ((AttributeValue) value).getAttributeValue();
            }
            int index = i + 1;
            if (value instanceof SuperObjectClientBean) {
                ps.setLong(index, ((SuperObjectClientBean) value).getId().longValue());
            } else if (value instanceof Date) {
                ps.setLong(index, ((Date) value).getTime());
            } else if (value instanceof Boolean) {
                ps.setInt(index, ((Boolean) value).booleanValue() ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Short) {
                ps.setInt(index, ((Number) value).intValue());
            } else if (value instanceof Long) {
                ps.setLong(index, ((Long) value).longValue());
            } else if (value instanceof String) {
                ps.setString(index, (String) value);
            } else {
                // Any other value, null included, goes to setObject, which leaves the mapping to
                // the driver.
                ps.setObject(index, value);
            }
        }
    }

    /**
     * Reads every row into a list of AttributeValues, one per column. A column beyond the end of
     * dataTypes, or with a null entry, is read as STRING. Types are upper-cased because readValue
     * compares them with exact names such as DOUBLE.
     */
    private static ArrayList readRows(ResultSet rs, String[] dataTypes) throws Exception {
        ArrayList rows = new ArrayList();
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            ArrayList row = new ArrayList();
            for (int i = 0; i < columns; i++) {
                String type = dataTypes != null && i < dataTypes.length && dataTypes[i] != null ? dataTypes[i].toUpperCase() : "STRING";
                row.add(SuperObjectEJB.readValue(rs, i + 1, type));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The data types of the attributes (STRING where the metadata does not know one).
     */
    private static String[] getDataTypes(SessionController sessionController, String[] classnames, String[] attnames) throws Exception {
        String[] types = new String[attnames == null ? 0 : attnames.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = "STRING";
            // A null classnames array, or a class name the session does not know, leaves that
            // entry as STRING. Attribute names are matched without regard to case.
            ClassObjectClientBean classObject = classnames == null ? null : sessionController.getClassObject(classnames[i]);
            if (classObject != null) {
                Hashtable attributes = sessionController.getAllAttributesFromClassId(classObject.getId());
                for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    if (name.equalsIgnoreCase(attnames[i])) {
                        types[i] = ((AttributeObjectClientBean) attributes.get(name)).getDataType();
                    }
                }
            }
        }
        return types;
    }

    /**
     * The 1-based index of the column, 0 if the select has none of that name.
     */
    private static int findColumn(ResultSet rs, String name) throws SQLException {
        int columns = rs.getMetaData().getColumnCount();
        // The loop starts at column 2, so the first column, which openSearch reads as the object
        // id, is never taken for the class id column; labels are compared without regard to case.
        for (int i = 2; i <= columns; i++) {
            if (rs.getMetaData().getColumnLabel(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }
}
