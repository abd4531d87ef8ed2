/*
 * Adds the index MO_RFC822MESSAGEID_IDX on MailObject.RFC822MESSAGEID after reading the vendor
 * name from NGFSDB. MySQL goes through DatabaseTools.addIndex with the table, index name and
 * column. Every other vendor name, unknown ones included, gets a plain CREATE INDEX statement, so
 * this update never throws for an unrecognised vendor.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_7_0 implements UpdateModuleInterface {
	
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;
		
		// create index for MailObject RFC822MESSAGEID;
		if (dbName.equals("mysql")) {
	        dbTools.addIndex(conn, "MailObject", "MO_RFC822MESSAGEID_IDX", "RFC822MESSAGEID");
		}
		else {
			pStmt = conn.prepareStatement("CREATE INDEX MO_RFC822MESSAGEID_IDX on MailObject (RFC822MESSAGEID)");
			pStmt.execute();
 			pStmt.close();
			pStmt = null;
		}
		
		System.err.println("UpdateRoyiVersion_4_7_0 successfull");
    }

}
