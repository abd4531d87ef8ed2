/*
 * Lazily loads and caches one DatabaseInterface instance for the whole JVM. It also offers two
 * JDBC helpers that run a statement with at most one long parameter and read a single long back.
 */
package valdator.roi.ejb.database.common;

import valdator.roi.ejb.common.DataBaseProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Gives the DatabaseInterface implementation named by the setting valdator.roi.database.Interface
 * of the Roi bundle.
 */
public class DatabaseUtils {

    private static DatabaseInterface databaseInterface = null;

    public DatabaseInterface getDatabaseInterfaceImpl() throws Exception {
        // The class lock makes the null check and the creation one step, so concurrent first calls
        // load only one instance.
        synchronized (DatabaseUtils.class) {
            if (databaseInterface == null) {
                String className = new DataBaseProperties().getDatabaseInterface();
                // The named class needs a public no-argument constructor. A bad class name throws
                // here and leaves the cache null, so the next call tries again.
                databaseInterface = (DatabaseInterface) Class.forName(className).newInstance();
            }
            return databaseInterface;
        }
    }

    /** The long in the first column of the first row of the query (0 if none), the value bound if not null. */
    public static long queryLong(Connection conn, String query, Long value) throws SQLException {
        PreparedStatement pStmt = conn.prepareStatement(query);
        try {
            // When value is null, the query must have no placeholders.
            if (value != null) {
                pStmt.setLong(1, value.longValue());
            }
            ResultSet rSet = pStmt.executeQuery();
            // Only the first column of the first row is read. An empty result gives 0, and so does
            // an SQL NULL.
            return rSet.next() ? rSet.getLong(1) : 0;
        } finally {
            pStmt.close();
        }
    }

    /** Runs the insert, with the value bound if not null; returns the key it generated, 0 if none. */
    public static long insert(Connection conn, String insert, Long value) throws SQLException {
        PreparedStatement pStmt = conn.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS);
        try {
            if (value != null) {
                pStmt.setLong(1, value.longValue());
            }
            pStmt.executeUpdate();
            ResultSet rSet = pStmt.getGeneratedKeys();
            // If the driver returns no generated key, the result is 0, which cannot be told apart
            // from a real key of 0.
            return rSet.next() ? rSet.getLong(1) : 0;
        } finally {
            pStmt.close();
        }
    }
}
