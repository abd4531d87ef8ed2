package valdator.roi.ejb.common;

import java.sql.Connection;

/**
 * Transaction of the current thread over its connection (ConnectionUtils); begin/end/abort nest.
 * The outermost begin turns autocommit off, the outermost end commits; an abort at any depth
 * marks the transaction for rollback, which the outermost end or abort then performs. The
 * TransactionTracker of the thread is cleared when the outermost transaction finishes.
 */
public class RoiTransactionHandler {

    private ConnectionUtils.ThreadConnection threadConnection = null;

    public void begin() throws Exception {
        if (threadConnection != null) {
            throw new IllegalStateException("transaction already begun");
        }
        ConnectionUtils.ThreadConnection tc = ConnectionUtils.current();
        if (tc.depth == 0) {
            tc.open().setAutoCommit(false);
            tc.rollbackOnly = false;
        }
        tc.depth++;
        threadConnection = tc;
    }

    /**
     * Commits at the outermost level; throws if an inner abort has rolled the transaction back.
     */
    public void end() throws Exception {
        finish(false);
    }

    public void abort() throws Exception {
        finish(true);
    }

    private void finish(boolean abort) throws Exception {
        ConnectionUtils.ThreadConnection tc = threadConnection;
        if (tc == null) {
            return;
        }
        threadConnection = null;
        if (abort) {
            tc.rollbackOnly = true;
        }
        if (--tc.depth > 0) {
            return;
        }
        Connection connection = tc.connection;
        boolean rolledBack = tc.rollbackOnly;
        tc.rollbackOnly = false;
        try {
            if (rolledBack) {
                connection.rollback();
            } else {
                connection.commit();
            }
        } catch (Exception e) {
            try {
                connection.rollback();
            } catch (Exception e1) {
            }
            throw e;
        } finally {
            TransactionTracker.clear("ThreadId_" + Thread.currentThread().hashCode());
            try {
                connection.setAutoCommit(true);
            } finally {
                tc.closeIfUnused();
            }
        }
        if (rolledBack && !abort) {
            throw new Exception("Transaction rolled back: an inner transaction was aborted");
        }
    }
}
