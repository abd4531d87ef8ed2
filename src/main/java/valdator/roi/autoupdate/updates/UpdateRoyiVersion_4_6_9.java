/*
 * Adds two filter columns to RelationObject, FILTERFLAG and FILTERDATE, fills them from the object
 * each relation points to, and indexes each one together with LEFTOBJECT. For each column the
 * steps run in this order: vendor-specific ALTER TABLE, metadata rows in DATABASEOBJECT and
 * ATTRIBUTEOBJECT under one new sequence id, backfill, then index. PostgreSQL, MSSQL and Sybase
 * share an UPDATE ... FROM form, while MySQL uses a multi-table UPDATE. Between the two FILTERDATE
 * backfills, it replaces zero or null RFC822DATE values in MailObject with the global object's
 * creation date.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_9 implements UpdateModuleInterface {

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

		// add FILTERFLAG column		
		System.out.println("Adding column FILTERFLAG to RelationObject...");
		// An unknown vendor name throws here, before any schema change is made.
		if (dbName.equals("postgresql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERFLAG INTEGER DEFAULT 0");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERFLAG INT DEFAULT 0");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERFLAG INT (1) DEFAULT 0");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERFLAG INTEGER DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		//Databaseobject hinzufügen
		long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// newId keys both the DATABASEOBJECT row and the ATTRIBUTEOBJECT row below, which ties the
		// column's name entry to its attribute description.
		long newId = dbTools.getSequenceId();
		pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "FILTERFLAG");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		// Attributeobject hinzufügen
		long classIdRelation = dbTools.getClassIdFromClassName("RELATIONOBJECT");
		// The attribute is typed BOOLEAN and attached to the RELATIONOBJECT class. Its
		// DATABASEOBJECTNAME matches the new column name.
		pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED)"+
									  		" values (?, 'FilterFlag', ?, 'BOOLEAN', 0, 0, 0, 0, 0, 1, 1, 'FILTERFLAG', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdRelation);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding column FILTERFLAG");
		
		// Fill new column FILTERFLAG
		System.out.println("Fill new column FILTERFLAG with data from GlobalObject...");
		if (dbName.equals("postgresql") 
		 || dbName.equals("mssql") 
		 || dbName.equals("sybase")) {
			// Each relation takes the isfolder value of its RIGHTOBJECT. Relations whose
			// RIGHTOBJECT has no globalobject row are not touched by this statement.
			pStmt = conn.prepareStatement("update relationobject set FILTERFLAG = globalobject.isfolder from globalobject where relationobject.RIGHTOBJECT = globalobject.id");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("update relationobject, globalobject set relationobject.FILTERFLAG = globalobject.isfolder where relationobject.RIGHTOBJECT = globalobject.id");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column FILTERFLAG");

		// Add index RO_FILTERFLAG_IDX
		System.out.println("Adding index RO_FILTERFLAG_IDX...");
		// Both filter indexes lead with LEFTOBJECT, so they fit queries that fix one left object
		// and then narrow on the second column.
		pStmt = conn.prepareStatement("CREATE INDEX RO_FILTERFLAG_IDX on RelationObject (LEFTOBJECT,FILTERFLAG)");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding index RO_FILTERFLAG_IDX");
		
		// add FILTERDATE column		
		System.out.println("Adding column FILTERDATE to RelationObject...");
		if (dbName.equals("postgresql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERDATE BIGINT DEFAULT 0");
		} else if (dbName.equals("mssql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERDATE BIGINT DEFAULT 0");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("alter table RelationObject add COLUMN FILTERDATE BIGINT (16) DEFAULT 0");
		} else if (dbName.equals("sybase")) {
			pStmt = conn.prepareStatement("alter table RelationObject add FILTERDATE BIGINT DEFAULT 0");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;

		//Databaseobject hinzufügen
		classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
		// A fresh sequence id is drawn, because the FILTERFLAG metadata rows already carry the
		// previous id.
		newId = dbTools.getSequenceId();
		pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classId);
		pStmt.setString(3, "FILTERDATE");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		// Attributeobject hinzufügen
		classIdRelation = dbTools.getClassIdFromClassName("RELATIONOBJECT");
		// Unlike FILTERFLAG, this attribute is of type DATE and has REQUIRED set to 1.
		pStmt = conn.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED)"+
									  		" values (?, 'FilterDate', ?, 'DATE', 0, 0, 0, 1, 0, 1, 1, 'FILTERDATE', 0, 0, 0, 0)");
		pStmt.setLong(1, newId);
		pStmt.setLong(2, classIdRelation);
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding column FILTERFLAG");
		
		// Fill new column FILTERDATE
		System.out.println("Fill new column FILTERDATE with data from GlobalObject...");
		if (dbName.equals("postgresql") 
		 || dbName.equals("mssql") 
		 || dbName.equals("sybase")) {
			// In this first pass, every relation gets its RIGHTOBJECT's createdate. Relations that
			// point to mails are overwritten with the mail date further down.
			pStmt = conn.prepareStatement("update relationobject set FILTERDATE = globalobject.createdate from globalobject where relationobject.RIGHTOBJECT = globalobject.id");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("update relationobject, globalobject set relationobject.FILTERDATE = globalobject.createdate where relationobject.RIGHTOBJECT = globalobject.id");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column FILTERDATE");
		
		// Fill empty column RFC822DATE in MailObject
		System.out.println("Correct empty column RFC822DATE in MailObject...");
		if (dbName.equals("postgresql") 
		 || dbName.equals("mssql") 
		 || dbName.equals("sybase")) {
			// This runs before the mail-based FILTERDATE pass, so a mail with a missing date (0 or
			// null) passes on its creation date instead of 0. For example, a mail with RFC822DATE
			// 0 and createdate 1700 gets 1700, and its relation's FILTERDATE then becomes 1700.
			pStmt = conn.prepareStatement("update mailobject set RFC822DATE = globalobject.createdate"+
										  " from globalobject where mailobject.id = globalobject.id"+
										  " and (mailobject.RFC822DATE = 0 or mailobject.RFC822DATE is null)");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("update mailobject, globalobject set mailobject.RFC822DATE = globalobject.createdate"+
										  " where mailobject.id = globalobject.id"+
										  " and (mailobject.RFC822DATE = 0 or mailobject.RFC822DATE is null)");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column RFC822DATE");
		
		// Fill new column FILTERDATE from MailObject
		System.out.println("Fill new column FILTERDATE with data from MailObject...");
		if (dbName.equals("postgresql") 
		 || dbName.equals("mssql") 
		 || dbName.equals("sybase")) {
			// This second pass overwrites FILTERDATE only for relations whose RIGHTOBJECT is a
			// mailobject row. The final value is therefore the mail date for mails and the
			// creation date for every other matched object.
			pStmt = conn.prepareStatement("update relationobject set FILTERDATE = mailobject.RFC822DATE from mailobject where relationobject.RIGHTOBJECT = mailobject.id");
		} else if (dbName.equals("mysql")) {
			pStmt = conn.prepareStatement("update relationobject, mailobject set relationobject.FILTERDATE = mailobject.RFC822DATE where relationobject.RIGHTOBJECT = mailobject.id");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished filling column FILTERDATE");
		
		// Add index RO_FILTERDATE_IDX
		System.out.println("Adding index RO_FILTERDATE_IDX...");
		// This index has the same LEFTOBJECT-first layout as RO_FILTERFLAG_IDX, paired here with
		// FILTERDATE, and is built after both fill passes.
		pStmt = conn.prepareStatement("CREATE INDEX RO_FILTERDATE_IDX on RelationObject (LEFTOBJECT,FILTERDATE)");
		pStmt.execute();
		pStmt.close();
		pStmt = null;
		System.out.println("Finished adding index RO_FILTERDATE_IDX");
		
		System.err.println("UpdateRoyiVersion_4_6_9 successfull");
	}
}
