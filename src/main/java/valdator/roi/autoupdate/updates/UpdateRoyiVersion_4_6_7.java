/*
 * Creates three tables of the same shape, totextindex1, totextindex2 and topathindex, each with an
 * auto-numbered SORTID primary key and a unique bigint ID, using DDL written for each database
 * vendor. runUpdate reads the vendor name from NGFSDB and calls one private create method per
 * table on the shared connection. An unknown name throws before any table is created. Only after
 * the tables exist can the optional row go into topathindex.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_6_7 implements UpdateModuleInterface {

	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		Connection conn = dbTools.getConnection();
		PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
		ResultSet rSet = pStmt.executeQuery();
		// Only the first NGFSDB row is read. With no row, getString throws SQLException, and a
		// null value makes the equals calls below throw NullPointerException. The vendor names are
		// matched case-sensitively.
		rSet.next();
		String dbName = rSet.getString(1);
		rSet.close();
		rSet = null;
		pStmt.close();
		pStmt = null;

		if (dbName.equals("postgresql")) {
			// Only PostgreSQL takes a start number, because its SORTID comes from a separately
			// created sequence. The other vendors use their built-in auto-increment columns.
			this.createPSQL(conn, "totextindex1", 171);
			this.createPSQL(conn, "totextindex2", 172);
			this.createPSQL(conn, "topathindex", 173);
		} else if (dbName.equals("mssql")) {
			this.createMSSQL(conn, "totextindex1");
			this.createMSSQL(conn, "totextindex2");
			this.createMSSQL(conn, "topathindex");
		} else if (dbName.equals("mysql")) {
			this.createMySQL(conn, "totextindex1");
			this.createMySQL(conn, "totextindex2");
			this.createMySQL(conn, "topathindex");
		} else if (dbName.equals("sybase")) {
			this.createSybase(conn, "totextindex1");
			this.createSybase(conn, "totextindex2");
			this.createSybase(conn, "topathindex");
		} else {
			throw new Exception("Unknown database type: " + dbName);
		}

		// if the old deployment already contains 004_UpdateUsers.xml, add a marker row to topathindex
		if( new File(deployPath + "/roi.ear.old/autoupdate/parsexmls/installation/004_UpdateUsers.xml").exists() ) {
			// Only ID is supplied, and SORTID comes from the table's default or auto-increment
			// column. Because ID has a unique index on every vendor, running this insert a second
			// time fails.
			pStmt = conn.prepareStatement("insert into topathindex (id) values (9999);");
			pStmt.execute();
			pStmt.close();
			pStmt = null;
		}
		
		System.err.println("UpdateRoyiVersion_4_6_7 successfull");
	}
	/**
	 * The sequence must exist before the column default names it. setval with true marks number as
	 * already used, so 171 gives a first default SORTID of 172. OWNED BY makes dropping the column
	 * or table drop the sequence too. The public. prefix in the ALTER statements requires the
	 * table to be created in the public schema.
	 */
	private void createPSQL(Connection conn, String tableName, int number) throws Exception {
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE "+tableName+" ( sortid integer NOT NULL, id bigint DEFAULT 0 NOT NULL );");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER TABLE public."+tableName+" OWNER TO postgres;");
		pStmt.execute();
		pStmt.close();
		
		
		pStmt = conn.prepareStatement("CREATE SEQUENCE "+tableName+"_sortid_seq INCREMENT BY 1 NO MAXVALUE NO MINVALUE CACHE 1;");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER TABLE public."+tableName+"_sortid_seq OWNER TO postgres;");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER SEQUENCE "+tableName+"_sortid_seq OWNED BY "+tableName+".sortid;");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("SELECT pg_catalog.setval('"+tableName+"_sortid_seq', "+number+", true);");
		pStmt.execute();
		pStmt.close();
		
		
		pStmt = conn.prepareStatement("ALTER TABLE "+tableName+" ALTER COLUMN sortid SET DEFAULT nextval('"+tableName+"_sortid_seq'::regclass);");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER TABLE ONLY "+tableName+" ADD CONSTRAINT "+tableName+"_id_key UNIQUE (id);");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("ALTER TABLE ONLY "+tableName+" ADD CONSTRAINT "+tableName+"_pkey PRIMARY KEY (sortid);");
		pStmt.execute();
		pStmt.close();
	}
	/**
	 * SORTID is an IDENTITY(1,1) column and the clustered primary key. The index name repeats the
	 * table name, so totextindex1 gives totextindex1_TOTEXTINDEX1_UNI.
	 */
	private void createMSSQL(Connection conn, String tableName) throws Exception {
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE ["+tableName+"] ([SORTID] INT IDENTITY(1,1)  ,[ID] BIGINT NOT NULL  DEFAULT 0 ,CONSTRAINT "+"["+tableName+"_PRIMARY]  PRIMARY KEY  CLUSTERED  ([SORTID]));");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("CREATE  UNIQUE  INDEX ["+tableName+"_"+tableName.toUpperCase()+"_UNI] ON ["+tableName+"] ([ID]);");
		pStmt.execute();
		pStmt.close();
	}
	/**
	 * The whole table is created in one statement, and the unique key is named from the
	 * upper-cased table name, for example TOPATHINDEX_UNI.
	 */
	private void createMySQL(Connection conn, String tableName) throws Exception {
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE "+tableName+" (" +
			"SORTID int(11) NOT NULL auto_increment, " +
			"ID bigint(16) NOT NULL default 0, " +
			"PRIMARY KEY  (SORTID), " +
			"UNIQUE KEY "+tableName.toUpperCase()+"_UNI (ID)) ENGINE=InnoDB DEFAULT CHARSET=latin1;");
		pStmt.execute();
		pStmt.close();
	}
	/**
	 * Here ID has no default of 0, so every insert must supply it. The unique index is created
	 * separately, so totextindex2 gets TOTEXTINDEX2_UNI.
	 */
	private void createSybase(Connection conn, String tableName) throws Exception {
		PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE \""+tableName+"\" ( \"SORTID\" integer NOT NULL DEFAULT autoincrement, \"ID\" bigint NOT NULL, PRIMARY KEY (\"SORTID\"));");
		pStmt.execute();
		pStmt.close();
		pStmt = conn.prepareStatement("CREATE UNIQUE INDEX "+tableName.toUpperCase()+"_UNI ON "+tableName+" (ID ASC);");
		pStmt.execute();
		pStmt.close();
	}
}
