/*
 * Each handler instance holds at most one nesting level of the thread's shared ThreadConnection.
 * begin takes a level, and end or abort gives it back through finish. Only the finish that brings
 * the depth to zero commits or rolls back the connection, and only then are the queued events
 * sent. Events queued by publishAtCommit live on the ThreadConnection, not on any handler.
 */
package valdator.roi.ejb.common;

import java.sql.Connection;
import java.util.Vector;

import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

/**
 * Transaction of the current thread over its connection (ConnectionUtils); begin/end/abort nest.
 * The outermost begin turns autocommit off, the outermost end commits; an abort at any depth
 * marks the transaction for rollback, which the outermost end or abort then performs. The
 * TransactionTracker of the thread is cleared when the outermost transaction finishes. The
 * events of the transaction (publishAtCommit) go out after the commit and never after a rollback.
 */
public class RoiTransactionHandler {

    /**
     * Non-null only between begin and finish; while it is null, end and abort do nothing.
     */
    private ConnectionUtils.ThreadConnection threadConnection = null;

    public void begin() throws Exception {
        if (threadConnection != null) {
            // One instance cannot nest, so each nested level needs its own handler.
            throw new IllegalStateException("transaction already begun");
        }
        ConnectionUtils.ThreadConnection tc = ConnectionUtils.current();
        if (tc.depth == 0) {
            // Only the outermost begin opens the connection and turns autocommit off; clearing
            // rollbackOnly keeps a stale flag from a finished transaction from applying.
            tc.open().setAutoCommit(false);
            tc.rollbackOnly = false;
        }
        tc.depth++;
        threadConnection = tc;
    }

    /**
     * Keeps the event for the commit of the thread's transaction; false when no transaction is open.
     */
    public static boolean publishAtCommit(String topicId, MessageBean messageBean) {
        ConnectionUtils.ThreadConnection tc = ConnectionUtils.current();
        if (tc.depth == 0) {
            return false;
        }
        // Events from all levels collect in one vector, in the order they were queued.
        tc.events.add(new Object[] { topicId, messageBean });
        return true;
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
        // Cleared first, so a second end or abort on this instance returns at once.
        threadConnection = null;
        if (abort) {
            tc.rollbackOnly = true;
        }
        // With depth 2, the inner end brings it to 1 and returns; the outer end brings it to 0 and
        // commits.
        if (--tc.depth > 0) {
            return;
        }
        Connection connection = tc.connection;
        boolean rolledBack = tc.rollbackOnly;
        // The flag and the event list are reset before the commit, so the ThreadConnection is
        // clean for the next transaction even if the commit throws.
        tc.rollbackOnly = false;
        Vector events = tc.events;
        tc.events = new Vector();
        try {
            if (rolledBack) {
                connection.rollback();
            } else {
                connection.commit();
            }
        } catch (Exception e) {
            // After a failed commit a rollback is tried, its own failure is ignored and the commit
            // error is rethrown, so no events are sent.
            try {
                connection.rollback();
            } catch (Exception e1) {
            }
            throw e;
        } finally {
            // The tracker is cleared, autocommit is restored and the connection is released
            // whether or not the commit worked.
            TransactionTracker.clear("ThreadId_" + Thread.currentThread().hashCode());
            try {
                connection.setAutoCommit(true);
            } finally {
                tc.closeIfUnused();
            }
        }
        for (int i = 0; !rolledBack && i < events.size(); i++) {
            Object[] event = (Object[]) events.get(i);
            try {
                // Each event is sent on its own; a failed send is logged and the remaining events
                // still go out.
                new MessageUtils().sendThroughEJB((String) event[0], (MessageBean) event[1], false);
            } catch (Exception e) {
                System.err.println("RoiTransactionHandler: event " + event[0] + " not sent: " + e);
            }
        }
        // An end that met an inner abort throws after the rollback; an abort does not, since its
        // caller asked for the rollback.
        if (rolledBack && !abort) {
            throw new Exception("Transaction rolled back: an inner transaction was aborted");
        }
    }
}
