/*
 * Adds a DELETED integer column with default 0 to MAILOBJECT and registers it in the metadata
 * tables as a BOOLEAN attribute of the MAILOBJECT class. runUpdate reads the vendor name from
 * NGFSDB to pick the ALTER TABLE dialect, and an unknown name throws before any change. It then
 * inserts a DATABASEOBJECT row and an ATTRIBUTEOBJECT row that share one new sequence id.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_8 implements UpdateModuleInterface {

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

		if (dbName.equals("postgresql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add COLUMN DELETED INTEGER DEFAULT 0");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add DELETED INT DEFAULT 0");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add COLUMN DELETED INT (1) DEFAULT 0");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table MAILOBJECT add DELETED INTEGER DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// The same newId keys both inserts below, so the DATABASEOBJECT row, classed as an
		// ATTRIBUTEOBJECT, and the ATTRIBUTEOBJECT row describe one attribute. The DATABASEOBJECT
		// row is written first.
		long newId = dbTools.getSequenceId();
		pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "DELETED");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		long classIdMail = dbTools.getClassIdFromClassName("MAILOBJECT");
		// CLASS holds the MAILOBJECT class id, which attaches the attribute to its owning class.
		// DATABASEOBJECTNAME matches the column added above.
		pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED)"+
									  " values (?, 'Deleted', ?, 'BOOLEAN', 0, 0, 0, 0, 0, 1, 1, 'DELETED', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdMail);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		
		System.err.println("UpdateRoyiVersion_4_6_8 successfull");
	}
}
