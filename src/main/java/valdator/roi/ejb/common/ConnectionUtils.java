/*
 * Shares one JDBC connection per thread among ConnectionUtils instances. It does this through a
 * per-thread state object that counts holders and the open transaction depth. getConnection opens
 * or reopens the connection and registers this instance as a holder at most once. closeConnection
 * drops that hold and closes the connection once neither holders nor depth remain. Each
 * getConnection is meant to be paired with a closeConnection in a finally block, as
 * CryptKeyController does.
 */
package valdator.roi.ejb.common;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * The JDBC connection of the current thread (from the DataSource java:/RoiDS); the session
 * controller may be null. Every instance that got the connection holds it until its
 * closeConnection(); the connection is closed when no instance holds it and no transaction
 * (RoiTransactionHandler) is open on the thread, so nested users share it safely.
 */
public class ConnectionUtils {

    /** Connection, holders and transaction depth of one thread. */
    static class ThreadConnection {
        Connection connection = null;
        /**
         * Number of instances on this thread currently holding the connection.
         */
        int holders = 0;
        /**
         * Open transaction depth. While above zero, closeIfUnused keeps the connection, and
         * closeConnection from a non-holder leaves the holder count alone.
         */
        int depth = 0;
        boolean rollbackOnly = false;
        java.util.Vector events = new java.util.Vector();

        Connection open() throws Exception {
            // A connection that was closed elsewhere is replaced, so a closed handle is never
            // handed out.
            if (connection == null || connection.isClosed()) {
                connection = ((DataSource) EJBHomeHolder.getHome("java:/RoiDS")).getConnection();
            }
            return connection;
        }

        void closeIfUnused() throws Exception {
            if (holders == 0 && depth == 0 && connection != null) {
                // The field is cleared before close, so even a failing close leaves the state
                // ready to open a new connection.
                Connection c = connection;
                connection = null;
                c.close();
            }
        }
    }

    /**
     * Each thread gets its own ThreadConnection, so a connection is never handed to two threads.
     */
    private static ThreadLocal threadConnection = new ThreadLocal();

    private SessionController sessionController = null;
    /**
     * Whether this instance already counts as a holder. It keeps repeated getConnection calls from
     * raising the count more than once.
     */
    private boolean holding = false;

    public ConnectionUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    static ThreadConnection current() {
        ThreadConnection tc = (ThreadConnection) threadConnection.get();
        if (tc == null) {
            tc = new ThreadConnection();
            threadConnection.set(tc);
        }
        return tc;
    }

    public java.sql.Connection getConnection() throws Exception {
        ThreadConnection tc = current();
        Connection connection = tc.open();
        // Example: calling getConnection twice on one instance raises holders by 1 only, so a
        // single closeConnection releases it.
        if (!holding) {
            holding = true;
            tc.holders++;
        }
        return connection;
    }

    /**
     * Releases the connection this instance got; an instance that got none closes the thread's
     * connection outright (clean-up), in both cases only when no transaction is open.
     */
    public void closeConnection() throws Exception {
        ThreadConnection tc = current();
        if (holding) {
            holding = false;
            tc.holders--;
        } else if (tc.depth == 0) {
            // Resetting holders to 0 also discards the holds of other instances on this thread, so
            // the connection closes at once when no transaction is open.
            tc.holders = 0;
        }
        tc.closeIfUnused();
    }
}
