package valdator.autoupdate.common;

import java.sql.Connection;

/**
 * Database access for the migration steps (UpdateModuleInterface).
 */
public class DatabaseTools {

    public Connection getConnection() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The id of the class (DATABASEOBJECT) of that name. */
    public long getClassIdFromClassName(String className) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** A new object id. */
    public long getSequenceId() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void addIndex(Connection conn, String tableName, String indexName, String columnName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
