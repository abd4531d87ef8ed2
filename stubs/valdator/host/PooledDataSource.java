package valdator.host;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Stack;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Stands in for the pooled DataSource java:/RoiDS of the application server, for any JDBC URL
 * (the driver is found by DriverManager): close() of a connection hands it back to the pool,
 * rolled back and in autocommit mode.
 */
public class PooledDataSource implements DataSource {

    private final String url;
    private final String user;
    private final String password;
    private final Stack idle = new Stack();

    public PooledDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        Connection physical = null;
        synchronized (idle) {
            while (physical == null && !idle.isEmpty()) {
                physical = (Connection) idle.pop();
                if (!physical.isValid(5)) {
                    physical.close();
                    physical = null;
                }
            }
        }
        if (physical == null) {
            physical = DriverManager.getConnection(url, user, password);
        }
        final Connection connection = physical;
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class},
            new InvocationHandler() {
                private boolean closed = false;

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("isClosed")) {
                        return Boolean.valueOf(closed || connection.isClosed());
                    }
                    if (method.getName().equals("close")) {
                        if (!closed) {
                            closed = true;
                            if (!connection.getAutoCommit()) {
                                connection.rollback();
                                connection.setAutoCommit(true);
                            }
                            synchronized (idle) {
                                idle.push(connection);
                            }
                        }
                        return null;
                    }
                    if (closed) {
                        throw new SQLException("Connection is closed");
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
    }

    public Connection getConnection(String username, String password) throws SQLException {
        // This connection bypasses the pool and is the driver's own, so its close really closes it
        // rather than handing it back to idle.
        return DriverManager.getConnection(url, username, password);
    }

    public PrintWriter getLogWriter() {
        // The log writer and login timeout are not kept: their setters ignore the value,
        // getLogWriter always gives null and getLoginTimeout always 0, unlike a DataSource that
        // stores them.
        return null;
    }

    public void setLogWriter(PrintWriter out) {
    }

    public void setLoginTimeout(int seconds) {
    }

    public int getLoginTimeout() {
        return 0;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class iface) throws SQLException {
        throw new SQLException("Not a wrapper");
    }

    public boolean isWrapperFor(Class iface) {
        return false;
    }
}
