/*
 * Checks how nested RoiTransactionHandler instances behave: when an inner begin/end pair runs
 * inside an outer one, only the outermost end commits, and an abort at any depth rolls the whole
 * unit back. Rows are inserted through the test's own connection and counted through a second
 * connection from the RoiDS data source, so each count shows only committed rows. Each test also
 * requires the shared connection to be back in autocommit mode afterwards.
 */
package valdator.roi.ejb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import valdator.host.TestHost;

public class RoiTransactionHandlerTest {

    /**
     * Built with a null session. The assertions only hold if statements run through this
     * connection join the transaction that the handlers open.
     */
    private ConnectionUtils cu = new ConnectionUtils(null);

    @Before
    public void setUp() throws Exception {
        TestHost.boot();
        execute("create table if not exists RTHTEST (V INTEGER)");
        execute("delete from RTHTEST");
    }

    @After
    public void tearDown() throws Exception {
        execute("drop table RTHTEST");
        cu.closeConnection();
    }

    @Test
    public void commitsAtOutermostEnd() throws Exception {
        RoiTransactionHandler outer = new RoiTransactionHandler();
        outer.begin();
        RoiTransactionHandler inner = new RoiTransactionHandler();
        inner.begin();
        execute("insert into RTHTEST values (1)");
        inner.end();
        // A count of zero shows that the inner end left the row uncommitted; the outer end then
        // makes it visible to the other connection.
        assertEquals(0, countFromOtherConnection());
        outer.end();
        assertEquals(1, countFromOtherConnection());
        assertTrue(cu.getConnection().getAutoCommit());
    }

    @Test
    public void abortRollsBack() throws Exception {
        RoiTransactionHandler outer = new RoiTransactionHandler();
        outer.begin();
        RoiTransactionHandler inner = new RoiTransactionHandler();
        inner.begin();
        execute("insert into RTHTEST values (2)");
        inner.abort();
        // After an inner abort, the outer end must throw. The outer abort that follows ends the
        // unit, and the count of zero then proves the row was rolled back.
        try {
            outer.end();
            fail("end after an inner abort must report the rollback");
        } catch (Exception expected) {
        }
        outer.abort();
        assertEquals(0, countFromOtherConnection());

        // A single level with no nesting: begin, insert and abort must also leave the table empty.
        outer = new RoiTransactionHandler();
        outer.begin();
        execute("insert into RTHTEST values (3)");
        outer.abort();
        assertEquals(0, countFromOtherConnection());
        assertTrue(cu.getConnection().getAutoCommit());
    }

    private void execute(String sql) throws Exception {
        Statement st = cu.getConnection().createStatement();
        st.execute(sql);
        st.close();
    }

    /**
     * Uses a separate connection so it sees only committed data, and closes that connection in
     * finally even if the query fails.
     */
    private int countFromOtherConnection() throws Exception {
        Connection other = ((DataSource) EJBHomeHolder.getHome("java:/RoiDS")).getConnection();
        try {
            ResultSet rs = other.createStatement().executeQuery("select count(*) from RTHTEST");
            rs.next();
            return rs.getInt(1);
        } finally {
            other.close();
        }
    }
}
