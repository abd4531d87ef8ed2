/*
 * Logs in with the system credentials from RoiProperties, takes a JDBC connection with autocommit
 * off and prints the isolation_level option twice. It then polls test_table every half second and
 * prints the testchar of every row. Each output line is tagged with the pass number and the row
 * index within that pass, so changes made by another session, such as the insert client's
 * uncommitted row, show up in the pass where they first become visible.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestSybaseSelect {

    /**
     *  Runs the select test
     *
     *@param  args  ohne Bedeutung
     */
    public static void main(String args[]) {
        TestSybaseSelect tpi = new TestSybaseSelect();
        tpi.doTest();
    }

    /**
     *  Constructor for the TestSybaseSelect object
     */
    public TestSybaseSelect() {
    }

    /**
     *  Main processing method for the TestSybaseSelect object
     */
    public void doTest() {
        try {

            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestSybaseSelect");

            SessionController sessionController = SessionController.connect(credential);

            ConnectionUtils cu = new ConnectionUtils(sessionController);

            Connection conn = cu.getConnection();

            PreparedStatement pstmtT = null;

            // Because autocommit is off, all the polling queries share one transaction; whether
            // another session's uncommitted rows appear depends on the isolation level printed
            // below.
            conn.setAutoCommit(false);

            System.err.println("Select 1");

            pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");

            ResultSet rs = pstmtT.executeQuery();
            rs.next();
            System.err.println("Select isolation_level: " + rs.getString("setting"));
            rs.close();
            pstmtT.close();
            pstmtT = null;

            System.err.println("Select 3");

            pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");

            rs = pstmtT.executeQuery();
            rs.next();
            System.err.println("Select isolation_level: " + rs.getString("setting"));
            rs.close();
            pstmtT.close();
            pstmtT = null;

            System.err.println("Select 4");

            int i = 0;
            boolean run = true;
            while (run) {

                int j = 0;
                // The statement is prepared anew on each pass and closed before the pause, so only
                // one statement is open at a time.
                pstmtT = conn.prepareStatement("select * from test_table");
                rs = pstmtT.executeQuery();
                while (rs.next()) {
                    // For example, "Select (3,1): 6" is the second row of the fourth pass, and its
                    // testchar is "6".
                    System.err.println("Select (" + i + "," + j + "): " + rs.getString("testchar"));
                    j++;
                }

                rs.close();
                pstmtT.close();
                pstmtT = null;

                // This gives about two passes per second; an interruption throws out of the loop
                // into the catch block.
                Thread.sleep(500);
                i++;
            }


            System.err.println("Select 5");

            conn.commit();

            conn.close();
        } catch (Exception e) {
            // Any failure in the login, a query or the pause ends the polling and is printed to
            // standard error.
            e.printStackTrace(System.err);
        }
    }
}
