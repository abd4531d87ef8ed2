/*
 * Adds two 255-character text columns, ADDITIONALNAME1 and ADDITIONALNAME2, to the D4wAddress
 * table and records each one in the metadata tables DATABASEOBJECT and ATTRIBUTEOBJECT. It first
 * reads the database kind from NGFSDB to pick the matching ALTER TABLE syntax. For each column it
 * then runs the ALTER, draws a fresh id from dbTools.getSequenceId and uses that one id for both
 * metadata inserts. Any SQL error, or an unrecognised database kind, leaves runUpdate as an
 * exception.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAddressVersion_4_1_7 implements UpdateModuleInterface {

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
        PreparedStatement pStmt = null;
        ResultSet rSet = null;
        Connection conn = dbTools.getConnection();
        String query, dbName;
        long classId, classIdAddressData, newId;

        // Only the first row of NGFSDB is read, and its NGFSDBNAME value selects the SQL dialect
        // for both ALTER statements below.
        pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        rSet = pStmt.executeQuery();
        rSet.next();
        dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;

        // Add ADDITIONALNAME1
        query = null;
        // The dialects differ: PostgreSQL and MySQL take the COLUMN keyword, SQL Server gets
        // NVARCHAR, MySQL adds BINARY and Sybase states NULL explicitly. Any other name throws
        // before the table is changed.
        if (dbName.equals("postgresql")) {
            query = "alter table D4wAddress add COLUMN ADDITIONALNAME1 VARCHAR (255)";
        } else if (dbName.equals("mssql")) {
            query = "alter table D4wAddress add ADDITIONALNAME1 NVARCHAR (255)";
        } else if (dbName.equals("mysql")) {
            query = "alter table D4wAddress add COLUMN ADDITIONALNAME1 VARCHAR (255) BINARY";
        } else if (dbName.equals("sybase")) {
            query = "alter table D4wAddress add ADDITIONALNAME1 VARCHAR (255) NULL";
        } else {
            throw new Exception("Unknown database type: " + dbName);
        }
        pStmt = conn.prepareStatement(query);
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        query = null;

        // The DATABASEOBJECT row is filed under the ATTRIBUTEOBJECT class, and the id drawn here
        // is reused as the ATTRIBUTEOBJECT row's ID, so the two rows share one key.
        classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
        newId = dbTools.getSequenceId();

        query = "insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)";
        pStmt = conn.prepareStatement(query);
        pStmt.setLong(1, newId);
        pStmt.setLong(2, classId);
        pStmt.setString(3, "ADDITIONALNAME1");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        query = null;

        classIdAddressData = dbTools.getClassIdFromClassName("D4WADDRESS");

        // CLASS points at the D4WADDRESS class, while DATALENGTH 255 and DATABASEOBJECTNAME mirror
        // the VARCHAR (255) column just added and the NAME written to DATABASEOBJECT.
        query = "insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values " +
                "(?, 'AdditionalName1', ?, 'STRING', 255, 0, 0, 1, 0, 1, 1, 'ADDITIONALNAME1', 0, 0, 0, 0)";
        pStmt = conn.prepareStatement(query);
        pStmt.setLong(1, newId);
        pStmt.setLong(2, classIdAddressData);
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        query = null;

        // Add ADDITIONALNAME2
        query = null;
        // This is the same dialect choice as for ADDITIONALNAME1, and dbName has not changed, so
        // the branch taken matches the first one.
        if (dbName.equals("postgresql")) {
            query = "alter table D4wAddress add COLUMN ADDITIONALNAME2 VARCHAR (255)";
        } else if (dbName.equals("mssql")) {
            query = "alter table D4wAddress add ADDITIONALNAME2 NVARCHAR (255)";
        } else if (dbName.equals("mysql")) {
            query = "alter table D4wAddress add COLUMN ADDITIONALNAME2 VARCHAR (255) BINARY";
        } else if (dbName.equals("sybase")) {
            query = "alter table D4wAddress add ADDITIONALNAME2 VARCHAR (255) NULL";
        } else {
            throw new Exception("Unknown database type: " + dbName);
        }
        pStmt = conn.prepareStatement(query);
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        query = null;

        classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
        // A new sequence id is drawn so that the second column's metadata rows get their own key
        // rather than the first column's.
        newId = dbTools.getSequenceId();

        query = "insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)";
        pStmt = conn.prepareStatement(query);
        pStmt.setLong(1, newId);
        pStmt.setLong(2, classId);
        pStmt.setString(3, "ADDITIONALNAME2");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        query = null;

        classIdAddressData = dbTools.getClassIdFromClassName("D4WADDRESS");

        query = "insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values " +
                "(?, 'AdditionalName2', ?, 'STRING', 255, 0, 0, 1, 0, 1, 1, 'ADDITIONALNAME2', 0, 0, 0, 0)";
        pStmt = conn.prepareStatement(query);
        pStmt.setLong(1, newId);
        pStmt.setLong(2, classIdAddressData);
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        query = null;

        // This line is reached only when every statement above succeeded, because any failure
        // throws out of the method first.
        System.err.println("UpdateAddressVersion_4_1_7 successfull");
    }
}
