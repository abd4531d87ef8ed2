/*
 * Gives migration steps their database access. A step uses getConnection for its own statements
 * and must call closeConnection when it is done. Class-id lookups and new sequence ids each use a
 * separate ConnectionUtils that they close themselves. Dialect-specific SQL, both for the sequence
 * and for index creation, comes from DatabaseUtils.
 */
package valdator.autoupdate.common;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database access for the migration steps (UpdateModuleInterface): the current thread's
 * connection, class ids and the one id sequence of all objects (ROIOBJECTID).
 */
public class DatabaseTools {

    /**
     * Serves only getConnection and closeConnection, so that the connection a step is handed can
     * be released through this same object.
     */
    private ConnectionUtils connectionUtils = new ConnectionUtils(null);

    /** The connection of the thread, held until closeConnection(). */
    public Connection getConnection() throws Exception {
        return connectionUtils.getConnection();
    }

    public void closeConnection() throws Exception {
        connectionUtils.closeConnection();
    }

    /** The id of the class (DATABASEOBJECT row of a CLASSOBJECT) of that name. */
    public long getClassIdFromClassName(String className) throws Exception {
        // Uses its own ConnectionUtils and closes it in the finally block, whether a row is found
        // or not.
        ConnectionUtils cu = new ConnectionUtils(null);
        try {
            PreparedStatement pStmt = cu.getConnection().prepareStatement(
                    "select d.ID from DATABASEOBJECT d, CLASSOBJECT c where d.ID = c.ID and d.NAME = ?");
            try {
                // The name is upper-cased before the lookup, so "roiObject" is searched as
                // "ROIOBJECT".
                pStmt.setString(1, className.toUpperCase());
                ResultSet rSet = pStmt.executeQuery();
                if (!rSet.next()) {
                    // If there is no matching row, the call fails instead of returning an id.
                    throw new Exception("Unknown class: " + className);
                }
                return rSet.getLong(1);
            } finally {
                // The statement is closed before the outer finally closes the connection.
                pStmt.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    /** A new object id, through the database's dialect. */
    public long getSequenceId() throws Exception {
        // A separate ConnectionUtils is closed after the id is fetched, even if the dialect call
        // throws.
        ConnectionUtils cu = new ConnectionUtils(null);
        try {
            return new DatabaseUtils().getDatabaseInterfaceImpl().getSequenceId(cu.getConnection());
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Builds the CREATE INDEX statement for the database's dialect and runs it on the caller's
     * connection. That connection is not closed here; the caller still owns it.
     */
    public void addIndex(Connection conn, String tableName, String indexName, String columnName) throws Exception {
        String statement = new DatabaseUtils().getDatabaseInterfaceImpl().getCreateIndexStatement(tableName, indexName, columnName, false);
        PreparedStatement pStmt = conn.prepareStatement(statement);
        try {
            pStmt.execute();
        } finally {
            pStmt.close();
        }
    }
}
