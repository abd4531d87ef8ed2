package valdator.roi.lucene.ejb.common;

import java.sql.Connection;

/**
 * Lock of a Lucene index stored in the database, held as a row of the index tables.
 */
public class IndexDBLock {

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
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void releaseLock() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
