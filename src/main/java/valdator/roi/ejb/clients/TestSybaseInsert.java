/*
 * Runs as its own thread that logs in with the system user and password from RoiProperties, takes
 * a JDBC connection from ConnectionUtils and turns autocommit off. It prints the isolation_level
 * option twice, inserts one row into test_table, reads a row back in the same transaction, and
 * then waits about two minutes before it commits. During that wait the row is still uncommitted,
 * so a second session, such as the polling select client in this package, can show what it sees of
 * that row.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestSybaseInsert extends Thread {

    /**
     *  Constructor for the TestSybaseInsert object
     */
    public TestSybaseInsert() {
    }

    /**
     *  Main processing method for the TestSybaseInsert object
     */
    public void run() {
        try {

            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestSybaseInsert");

            SessionController sessionController = SessionController.connect(credential);

            ConnectionUtils cu = new ConnectionUtils(sessionController);

            Connection conn = cu.getConnection();

            PreparedStatement pstmtT = null;

            // With autocommit off, the insert below stays in one open transaction until the
            // commit. With autocommit on, the row would be committed at once and the wait would
            // hold nothing open.
            conn.setAutoCommit(false);

            System.err.println("Insert 1");

            pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");

            ResultSet rs = pstmtT.executeQuery();
            // Assumes that one row comes back; with none, getString throws and the catch block
            // ends the run before anything is inserted.
            rs.next();
            System.err.println("Insert isolation_level: " + rs.getString(1));
            rs.close();
            pstmtT.close();
            pstmtT = null;

            System.err.println("Insert 3");

            pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");

            rs = pstmtT.executeQuery();
            rs.next();
            System.err.println("Insert isolation_level: " + rs.getString("setting"));
            rs.close();
            pstmtT.close();
            pstmtT = null;

            System.err.println("Insert 4");

            pstmtT = conn.prepareStatement("insert into test_table (id, testchar) values (?, ?)");
            pstmtT.setLong(1, 6);
            pstmtT.setString(2, "6");
            pstmtT.executeUpdate();
            pstmtT = null;

            System.err.println("Insert 5");

            pstmtT = conn.prepareStatement("select * from test_table");
            rs = pstmtT.executeQuery();
            // The query has no ORDER BY, so the printed testchar comes from whichever row arrives
            // first, not necessarily the row just inserted with id 6.
            rs.next();
            System.err.println("Insert: " + rs.getString("testchar"));
            rs.close();
            pstmtT.close();
            pstmtT = null;

            System.err.println("Insert 6");

            // keep the transaction open for two minutes
            for (long i = 0; i < 120; i++) {
                // sleep is Thread.sleep, inherited by this class; an interruption throws into the
                // catch block, so the commit below is skipped.
                sleep(1000);
            }

            System.err.println("Insert 7");

            conn.commit();

            conn.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     *  Starts the insert test thread
     *
     *@param  args  ohne Bedeutung
     */
    public static void main(String args[]) {
        TestSybaseInsert tps = new TestSybaseInsert();
        // start() runs run() on a new thread and main returns at once; the JVM keeps running until
        // that non-daemon thread ends.
        tps.start();
    }
}
