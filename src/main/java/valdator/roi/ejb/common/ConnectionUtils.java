package valdator.roi.ejb.common;

/**
 * The JDBC connection of the current thread; the session controller may be null.
 */
public class ConnectionUtils {

    private SessionController sessionController = null;

    public ConnectionUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public java.sql.Connection getConnection() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void closeConnection() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
