/*
 * Takes and frees a lock held in the database, working on the caller's connection, which this
 * class never commits or closes. obtainLock polls isLocked until statement 13 returns no row and
 * then runs statement 20, and releaseLock runs statement 21. All three statements bind the lock
 * name first and the directory name second, so the statements of the database interface must take
 * their parameters in that order.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Lock of a Lucene index stored in the database, held as a row of the index tables (ID 0, the
 * lock name as file name). The row is unique per directory, so a second writer waits until the
 * transaction holding it has ended.
 */
public class IndexDBLock {

    /** How long obtainLock waits for a lock left by another writer. */
    private static final long MAX_WAIT_TIME = 60000;
    /**
     * Pause between two polls; together with MAX_WAIT_TIME this allows at most 600 polls (60000 /
     * 100) before the timeout.
     */
    private static final long WAIT_TIME = 100;

    private Connection conn = null;
    private String directoryName = null;
    private String lockName = null;

    public IndexDBLock(Connection conn, String directoryName, String lockName) {
        this.conn = conn;
        this.directoryName = directoryName;
        this.lockName = lockName;
    }

    /** Waits until the lock is free and takes it. */
    public void obtainLock() throws Exception {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        // Counts only the sleeps and not the query time, so the real wait can run longer than
        // MAX_WAIT_TIME.
        long waited = 0;
        while (isLocked(dbi)) {
            if (waited >= MAX_WAIT_TIME) {
                throw new IOException("Lock obtain timed out: " + directoryName + "/" + lockName);
            }
            Thread.sleep(WAIT_TIME);
            waited += WAIT_TIME;
        }
        // Reached only once a poll has found no lock row.
        PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement20());
        try {
            pstmt.setString(1, lockName);
            pstmt.setString(2, directoryName);
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    public void releaseLock() throws Exception {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement21());
        try {
            pstmt.setString(1, lockName);
            pstmt.setString(2, directoryName);
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    private boolean isLocked(DatabaseInterface dbi) throws Exception {
        PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement13());
        try {
            pstmt.setString(1, lockName);
            pstmt.setString(2, directoryName);
            ResultSet rs = pstmt.executeQuery();
            try {
                // The lock counts as held as soon as the query returns any row.
                return rs.next();
            } finally {
                rs.close();
            }
        } finally {
            pstmt.close();
        }
    }
}
