/*
 * Implements the MySQL dialect of DatabaseInterface and holds no state of its own. Most methods
 * return fixed or assembled SQL text that other code prepares and binds, so the order of "?"
 * placeholders in each string is the contract with that code. Some methods run JDBC work directly
 * on a Connection passed in and never close it: copying, inserting or patching content blocks,
 * summing table sizes, and drawing or raising ids in ROIOBJECTID. Table DDL is built in pieces: a
 * begin statement, one getTableAttribute fragment per column, an end statement, and then a
 * separate primary-key ALTER.
 */
package valdator.roi.ejb.database.mysql;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MySqlDatabaseImpl implements DatabaseInterface
{
	/**
	 * Example: getLimit(10) gives "limit 10"; supportsLimit returning true says this clause can be
	 * used with this dialect.
	 */
	public String getLimit(int i)
	{
		return "limit "+i;
	}

	public boolean supportsLimit()
	{
		return true;
	}

	public String getDBName()
	{
		return "mysql";
	}

	public int getDbInterfaceKey()
	{
		return 1;
	}

	/**
	 * Opens the column list with the ID column and leaves the parenthesis open.
	 * getCreateTableEndStatement supplies the closing one, and no key is declared here because
	 * getPrimaryKeyStatement adds it on id afterwards.
	 */
	public String getCreateTableBeginStatement(String tableName) throws Exception
	{
		return "CREATE TABLE "+tableName+" (ID BIGINT (16) NOT NULL";
	}

	/**
	 * tableName is not used; this closes the column list and fixes the InnoDB engine and the
	 * latin1 character set with German collation for the whole table.
	 */
	public String getCreateTableEndStatement(String tableName) throws Exception
	{
		return ") ENGINE=InnoDB CHARACTER SET latin1 COLLATE=latin1_german1_ci";
	}

	/**
	 * Maps a datatype name to a "name TYPE" column fragment. Example: STRING with length 40 and
	 * object name TITLE gives "TITLE VARCHAR (40) BINARY". A datatype that matches no branch gives
	 * an empty string.
	 */
	public String getTableAttribute(String datatype, AttributeObjectClientBean attrObject) throws Exception
	{
		String createTableStmt = "";
		int dataLen = 0;
		// BINARY compares case-sensitively, while CISTRING below omits it and so follows the
		// case-insensitive table collation.
		if (datatype.equals("STRING")) {
			dataLen = attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName()+" VARCHAR ("+dataLen+") BINARY";
		}

		// A new if-chain starts here, so STRING is tested again, matches none of these branches
		// and keeps its fragment unchanged.
		if (datatype.equals("CISTRING")) {
			dataLen = attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName()+" VARCHAR ("+dataLen+")";
		} else if (datatype.equals("LONGTEXT")) {
			// LONGTEXT gets its own latin1_swedish_ci collation instead of the table's default.
			createTableStmt += attrObject.getDataBaseObjectName()+" LONGTEXT  COLLATE latin1_swedish_ci";
		} else if (datatype.equals("LONG")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" BIGINT (16)";
		} else if (datatype.equals("BOOLEAN")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (1)";
		} else if (datatype.equals("INTEGER")) {
			dataLen = attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName()+" INT ("+dataLen+")";
		} else if (datatype.equals("DOUBLE")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" FLOAT (32)";
		} else if (datatype.equals("DATABASEOBJECT")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" BIGINT (16)";
		} else if (datatype.equals("GLOBALOBJECT")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" BIGINT (16)";
		} else if (datatype.equals("INTERNALOBJECT")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" BIGINT (16)";
		} else if (datatype.equals("DATE")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" BIGINT (16)";
		} else if (datatype.equals("DIRECTORYOBJECT")) {
			dataLen = attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName()+" BIGINT (16)";
		} else if (datatype.equals("BOOLEAN_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("DATE_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("INTEGER_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("LONG_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("DOUBLE_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("STRING_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		} else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName()+" INT (10)";
		}
		return createTableStmt;
	}

	public String getPrimaryKeyStatement(String tableName) throws Exception
	{
		// Together with the begin statement, this gives each table a primary key on its id column.
		return " alter table "+tableName+" add primary key (id)";
	}

	public String getCreateIndexStatement(String tableName, String indexName, String indexColumns, boolean unique) throws Exception
	{
		// Example: ("T","I","A,B",true) gives "CREATE UNIQUE INDEX I ON T(A,B)". With unique
		// false, only an extra space is left where UNIQUE would be.
		return "CREATE "+(unique?"UNIQUE":"")+" INDEX "+indexName+" ON "+tableName+"("+indexColumns+")";

	}

	public String getAlterTableAddColumn(String tableName, AttributeObjectClientBean attrObject) throws Exception
	{
		// Reuses getTableAttribute with the bean's own datatype, so a type it does not know yields
		// "add ()".
		return "alter TABLE "+tableName+" add ("+getTableAttribute(attrObject.getDataType(), attrObject)+")";
	}

	/**
	 * These fixed names, and the column names from getAVValueDatabaseName onward, are returned
	 * unchanged whatever the arguments or state.
	 */
	public String getAvBooleanArrayTableName()
	{
		return "AVBOOLEANARRAY";
	}

	public String getAvDatabaseObjectArrayTableName()
	{
		return "AVDATABASEOBJECTARRAY";
	}

	public String getAvDateArrayTableName()
	{
		return "AVDATEARRAY";
	}

	public String getAvDirectoryObjectArrayTableName()
	{
		return "AVDIRECTORYOBJECTARRAY";
	}

	public String getAvDoubleArrayTableName()
	{
		return "AVDOUBLEARRAY";
	}

	public String getAvGlobalobjectArrayTableName()
	{
		return "AVGLOBALOBJECTARRAY";
	}

	public String getAvIntegerArrayTableName()
	{
		return "AVINTEGERARRAY";
	}

	public String getAvInternalObjectArrayTableName()
	{
		return "AVINTERNALOBJECTARRAY";
	}

	public String getAvLongArrayTableName()
	{
		return "AVLONGARRAY";
	}

	public String getAvStringArrayTableName()
	{
		return "AVSTRINGARRAY";
	}

	public String getAVValueDatabaseName()
	{
		return "VALUE";
	}

	public String getAVObjectIdDatabaseName()
	{
		return "OBJECTID";
	}

	public String getAVAttributeIdDatabaseName()
	{
		return "ATTRIBUTEID";
	}

	public String getAVSequenceDatabaseName()
	{
		return "SEQUENCE";
	}

	public String getObjectAccessSelect()
	{
		// Counts matches for three access rules: the owner through a USERID 0 entry, a non-owner
		// through a USERID 999 entry unless ACLUSERREVOKE lists that ACL for the user, or a
		// non-owner through an entry naming the user. Bind order is owner, owner, revoke user,
		// owner, user, ACLID, object ID.
		return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or (go.OWNER != ? and (au.USERID=?))) and au.ACLID = ? and go.ID = ?)";
	}

	public String getObjectAccessSelectAclId()
	{
		// Binds the revoke user first, then the direct user. GROUP BY returns each ACLID once even
		// when both conditions match.
		return "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID";
	}

	public String getEAStatement1()
	{
		// Removes rows whose bit mask VALUE is already 0, or whose CREATEDATE is older than the
		// bound cutoff.
		return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
	}

	/**
	 * Turns class names into an extra filter. Names prefixed with "!" go into NOT IN with the "!"
	 * removed; others go into IN; null and empty entries are skipped. Example: {"A","!B","C"}
	 * gives "and (classname not in ('B') and classname in ('A','C'))". A null or empty array adds
	 * no filter.
	 */
	public String getEAStatement2(String[] classNames, String eventType)
	{
		String statement = "";
		int len;
		if (classNames != null && classNames.length > 0) {
			len = classNames.length;
			String notIn = "";
			String in = "";
			String notInSep = "";
			String inSep = "";
			for (int i = 0; i < len; i++) {
				if (classNames[i] != null && classNames[i].length() > 0) {
					if (classNames[i].startsWith("!")) {
						// The separator is still empty for the first name and becomes a comma once
						// that list holds an entry, so no leading comma appears.
						if (notIn.length() > 0) {
							notInSep = ",";
						}
						notIn += notInSep+"'"+classNames[i].substring(1)+"'";
					} else {
						if (in.length() > 0) {
							inSep = ",";
						}
						in += inSep+"'"+classNames[i]+"'";
					}
				}
			}
			if (notIn.length() > 0) {
				notIn = "classname not in ("+notIn+")";
			}
			if (in.length() > 0) {
				in = "classname in ("+in+")";
			}
			if (notIn.length() > 0 && in.length() > 0) {
				statement = "and ("+notIn+" and "+in+")";
			} else if (notIn.length() > 0) {
				statement = "and ("+notIn+")";
			} else if (in.length() > 0) {
				statement = "and ("+in+")";
			}
		}
		// (VALUE & ?) > 0 keeps rows that share at least one bit with the bound mask. The newest
		// rows come first.
		return "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and (VALUE & ?) > 0 "+statement+" order by CREATEDATE desc";
	}

	public String getEAStatement3()
	{
		// FOR UPDATE locks the selected row until the transaction ends.
		return "select * from EVENTASSISTANCE where ID=? and SUBID=? for update";
	}

	public String getEAStatement4()
	{
		// Clears only the bits given in the first parameter and leaves the others set. Example:
		// VALUE 6 with mask 2 becomes 4.
		return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=? and ID=?";
	}

	public String getEAStatement5()
	{
		// The same locking as getEAStatement3, but for every row of a SUBID; getEAStatement6
		// clears bits on the same set.
		return "select * from EVENTASSISTANCE where SUBID=? for update";
	}

	public String getEAStatement6()
	{
		return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=?";
	}

	public String getEAStatement7()
	{
		return "delete from EVENTASSISTANCE where ID=?";
	}

	public String getEAStatement8()
	{
		return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?)";
	}

	public String getIndexStatement1()
	{
		// Statements 1 to 4 empty the three index tables and seed the ROI_SEQUENCE counter at
		// 1000.
		return "delete from INDEX_DOCUMENT_T";
	}

	public String getIndexStatement2()
	{
		return "delete from INDEX_CONTENT_T";
	}

	public String getIndexStatement3()
	{
		return "delete from INDEX_SEQUENCE_T";
	}

	public String getIndexStatement4()
	{
		return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";
	}

	public String getIndexStatement5()
	{
		return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement6()
	{
		// Statements 6 and 7 read and then write the sequence counter as two separate steps, so
		// the read and the write are not atomic by themselves.
		return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
	}

	public String getIndexStatement7()
	{
		return "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";
	}

	public String getIndexStatement8()
	{
		return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";
	}

	public String getIndexStatement9()
	{
		return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement10()
	{
		return "delete from INDEX_CONTENT_T where DOCID=?";
	}

	public String getIndexStatement11()
	{
		return "delete from INDEX_DOCUMENT_T where ID=?";
	}

	public String getIndexStatement12()
	{
		return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}

	public String getIndexStatement12InitReadOnly()
	{
		return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}

	public String getIndexStatement13()
	{
		return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement14()
	{
		return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement15()
	{
		return "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement16()
	{
		return "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement17()
	{
		return "select LENGTH from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	public String getIndexStatement18()
	{
		return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";
	}

	public String getIndexStatement19()
	{
		return "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}

	public String getIndexStatement20()
	{
		// Inserts a document row with ID 0 and only a name and directory; LENGTH and BLOCKSIZE are
		// not set.
		return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME) VALUES (0,?,?)";
	}

	public String getIndexStatement21()
	{
		return "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
	}

	public String getIndexStatement22()
	{
		// Lists every document with its block size in id order; statements 23 to 25 count blocks,
		// read one block and set a length.
		return "select ID,BLOCKSIZE from index_document_t order by id";
	}

	public String getIndexStatement23()
	{
		return "select count(*) from index_content_t where docid=?";
	}

	public String getIndexStatement24()
	{
		return "select CONTENT from index_content_t where id=? and docid=?";
	}

	public String getIndexStatement25()
	{
		return "update index_document_t set length=? where id=?";
	}

	public String getCyckleCheckerStatement01()
	{
		// TRUNCATE empties all of FPRCYCLE, and in MySQL it also commits implicitly.
		return "truncate table FPRCYCLE";
	}

	public String getCyckleCheckerStatement02()
	{
		return "insert into FPRCYCLE (LEVEL,LEFTOBJECT,RIGHTOBJECT) values (?,?,?)";
	}

	public String getCyckleCheckerStatement03()
	{
		// Returns the links starting from a given LEFTOBJECT that lie below a level, with the
		// lowest level first.
		return "select LEVEL,LEFTOBJECT,RIGHTOBJECT from FPRCYCLE "+" where LEFTOBJECT = ? and LEVEL < ? order by LEVEL";
	}

	public String getCyckleCheckerStatement04()
	{
		return "select LEVEL from FPRCYCLE "+" where RIGHTOBJECT = ? order by LEVEL";
	}

	public String getCyckleCheckerStatement05()
	{
		return "delete from FPRCYCLE "+" where RIGHTOBJECT = ? and LEFTOBJECT = ?";
	}

	public String getCyckleCheckerStatement05Check()
	{
		// Counts exactly the pair that getCyckleCheckerStatement05 deletes, so presence can be
		// tested before deleting.
		return "select count(*) from FPRCYCLE "+" where RIGHTOBJECT = ? and LEFTOBJECT = ?";
	}

	/**
	 * Overwrites the CONTENT of the block identified by DOCID id and block ID contentId with the
	 * first endPointer bytes of internBuffer.
	 */
	public void indexDBOutputStreamUpdateContent(Connection conn, byte[] internBuffer, long endPointer, long id, long contentId) throws IOException
	{
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
			ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int)endPointer);
			pstmt.setBinaryStream(1, bais, (int)endPointer);
			pstmt.setLong(2, id);
			pstmt.setLong(3, contentId);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		} finally {
			// The success path has already closed the statement and set it to null; this closes it
			// only when an exception cut that path short.
			try {if (pstmt != null) {pstmt.close();pstmt=null;}}catch(Exception e){}
		}
	}

	/**
	 * Same pattern as the update above, but it inserts a new block: seqId becomes the block ID and
	 * id becomes the DOCID.
	 */
	public void indexDBOutputStreamInsertContent(Connection conn, byte[] internBuffer, long endPointer, long seqId, long id) throws IOException
	{
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
			ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int)endPointer);
			pstmt.setLong(1, seqId);
			pstmt.setLong(2, id);
			pstmt.setBinaryStream(3, bais, (int)endPointer);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		} finally {
			try {if (pstmt != null) {pstmt.close();pstmt=null;}}catch(Exception e){}
		}
	}

	/**
	 * Copies every content block of sourceDocId into destinationDocId and keeps each block ID.
	 * Existing destination blocks are deleted first. With isMove, the source blocks are deleted
	 * once the copy is done. Errors are printed and passed to ExceptionUtils.handleException
	 * rather than thrown from here.
	 */
	public void contentEJBMoveOrCopyContent(Connection conn, Long sourceDocId, Long destinationDocId, boolean isMove, String sourceTableName, String destinationTableName) throws Exception
	{
		PreparedStatement pstmt = null;
		PreparedStatement pstmtSo = null;
		PreparedStatement pstmtDe = null;
		ResultSet rs = null;

		ConnectionUtils cu = null;

		try {

			byte[] buffer;
			int len;
			long id;
			long contentSize;

			contentSize = 0;
			// Table names are concatenated into the SQL text; only the ids are bound.
			pstmt = conn.prepareStatement("select id from "+sourceTableName+" where docid=?");
			pstmt.setLong(1, sourceDocId.longValue());
			rs = pstmt.executeQuery();
			if (rs != null) {
				pstmtSo = conn.prepareStatement("select content from "+sourceTableName+" where docid=? and id=?");
				pstmtSo.setLong(1, sourceDocId.longValue());
				pstmtDe = conn.prepareStatement("select count(*) from "+destinationTableName+" where docid=?");
				pstmtDe.setLong(1, destinationDocId.longValue());
				ResultSet rs1 = pstmtDe.executeQuery();
				rs1.next();
				int count = rs1.getInt(1);
				// Runs the delete only when the destination already has blocks; otherwise the
				// count statement is closed straight away.
				if (count > 0) {
					pstmtDe.close();
					pstmtDe = null;
					pstmtDe = conn.prepareStatement("delete from "+destinationTableName+" where docid=?");
					pstmtDe.setLong(1, destinationDocId.longValue());
					pstmtDe.execute();
				}
				// Closes whichever statement pstmtDe holds at this point, either the count or the
				// delete, before it is reused for the insert.
				pstmtDe.close();
				pstmtDe = null;
				rs1.close();
				rs1 = null;
				pstmtDe = conn.prepareStatement("insert into "+destinationTableName+" (ID, DOCID, CONTENT) values (?, ?, ?)");
				// DOCID is bound once. JDBC keeps a parameter value across executions, so each
				// loop pass rebinds only the block ID and the content.
				pstmtDe.setLong(2, destinationDocId.longValue());
				boolean delete = false;
				while (rs.next()) {
					// The flag is set only when at least one block exists, so a move of an empty
					// source deletes nothing, although the destination was still cleared.
					if (isMove) {
						delete = true;
					}
					id = rs.getLong(1);
					pstmtSo.setLong(2, id);
					ResultSet rsSo = pstmtSo.executeQuery();
					// Each block is read fully into memory and written back with its exact length.
					rsSo.next();
					buffer = rsSo.getBytes(1);
					len = buffer.length;
					rsSo.close();
					rsSo = null;
					pstmtDe.setLong(1, id);
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
					pstmtDe.setBinaryStream(3, bais, len);
					pstmtDe.execute();
				}
				pstmtSo.close();
				pstmtSo = null;
				pstmtDe.close();
				pstmtDe = null;
				if (delete) {
					pstmtSo = conn.prepareStatement("delete from "+sourceTableName+" where docid=?");
					pstmtSo.setLong(1, sourceDocId.longValue());
					pstmtSo.execute();
					pstmtSo.close();
					pstmtSo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		} finally {
			try {pstmt.close();pstmt=null;}catch(Exception e){}
			try {rs.close();rs=null;}catch(Exception e){}
		}
	}

	/**
	 * Inserts a single block with the first len bytes of buffer. SQL errors are not caught here;
	 * they reach the caller after the statement is closed.
	 */
	public void contentEJBMoveContent(Connection conn, String tableName, long id, Long docId, byte[] buffer, int len) throws Exception
	{
		PreparedStatement pstmtDe = null;
		try {
			pstmtDe = conn.prepareStatement("insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmtDe.setLong(1, id);
			pstmtDe.setLong(2, docId.longValue());
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
			pstmtDe.setBinaryStream(3, bais, len);
			pstmtDe.execute();
			pstmtDe.close();
			pstmtDe = null;
			
		} finally {
			try {if (pstmtDe != null) {pstmtDe.close();pstmtDe=null;}}catch(Exception e){}
		}
	}

	/**
	 * Writes one block: blockNumber becomes the ID, id becomes the DOCID, and the content is the
	 * first getBufferLength() bytes of the bean's buffer.
	 */
	public void contentEJBTransferContent(Connection conn, String tableName, long blockNumber, Long id, ContentTransferBean ctb) throws Exception
	{
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmt.setLong(1, blockNumber);
			pstmt.setLong(2, id.longValue());
			ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
			pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
			pstmt.execute();
			bais = null;
			
		} finally {
			try {if (pstmt != null) {pstmt.close();pstmt=null;}}catch(Exception e){}
		}
	}

	/**
	 * With update false, a whole block is inserted as in contentEJBTransferContent. With update
	 * true, only the modified span of an existing block is replaced in place.
	 */
	public void contentEJBTransferContentUpdate(Connection conn, String tableName, boolean update, long blockNumber, Long id, ContentTransferBean ctb) throws Exception
	{
		PreparedStatement pstmt = null;
		try {
			if (!update) {
				String statement = "insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)";
				pstmt = conn.prepareStatement(statement);
				pstmt.setLong(1, blockNumber);
				pstmt.setLong(2, id.longValue());
				ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
				pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
			} else {
				// MySQL INSERT(str,pos,len,newstr) replaces len bytes starting at the 1-based pos.
				// Because the replacement is exactly len bytes long, the block length does not
				// change.
				String statement = "update "+tableName+" set CONTENT=insert(CONTENT, ?, ?, ?) where DOCID = ? and ID = ?";
				pstmt = conn.prepareStatement(statement);
				// The stream starts at the same offset in the bean's buffer, so the buffer is laid
				// out like the whole block. Example: firstBytePos 100 and modifiedLength 20 copy
				// buffer[100..119] over block positions 101 to 120 (1-based).
				ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), (int)ctb.getFirstBytePos(), ctb.getModifiedLength());
				pstmt.setLong(1, ctb.getFirstBytePos() + 1);
				pstmt.setLong(2, ctb.getModifiedLength());
				pstmt.setBinaryStream(3, bais, ctb.getModifiedLength());
				pstmt.setLong(4, id.longValue());
				pstmt.setLong(5, blockNumber);
			}
			pstmt.execute();
		} finally {
			try {if (pstmt != null) {pstmt.close();pstmt=null;}}catch(Exception e){}
		}
	}

	public long getDbSize(Connection conn) throws Exception
	{
		PreparedStatement pstmt = null;
		long totalBytes = 0;
		try {
			// SHOW TABLE STATUS lists every table of the schema named roi, with its data and index
			// sizes in bytes.
			pstmt = conn.prepareStatement("show table status from roi");
			ResultSet rs = pstmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					try {
						long indexLength = 0;
						// getLong gives 0 for a NULL size. Any error on a row is swallowed so that
						// the remaining tables are still summed.
						indexLength = rs.getLong("Index_length");
						long dataLength = 0;
						dataLength = rs.getLong("Data_length");
						totalBytes += indexLength + dataLength;
					} catch (Exception e) {
					}
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
		} finally {
			try {if (pstmt != null) {pstmt.close();pstmt=null;}}catch(Exception e){}
		}
		return totalBytes;
	}

	/**
	 * Doubles every plain % and keeps escaped \% as they are. Example: a%b\%c becomes a%%b\%c.
	 * Null input, or input without %, is returned unchanged.
	 */
	public String replaceWildCards(String s) throws Exception
	{
		String sNew = s;
		if (sNew != null && sNew.indexOf("%") >= 0) {
			StringUtils su = new StringUtils();
			// Escaped \% is parked under a placeholder while the plain % are doubled.
			String masterWildcard = "_xx_xx__xx__________B S P____________xx";
			String escapeSequence = "\\%";
			// Parking must come before doubling, or \% would turn into \%%. Input that already
			// contains the placeholder text would come out as \%.
			sNew = su.strReplace(sNew, escapeSequence, masterWildcard);
			sNew = su.strReplace(sNew, "%", "%%");
			sNew = su.strReplace(sNew, masterWildcard, escapeSequence);
		}
		return sNew;
	}

	public String escapeWildCards(String value, int qualifier, boolean caseInsensitive) throws Exception
	{
		// Returns value unchanged; the qualifier and case flag have no effect in this dialect.
		return value;
	}

	/**
	 * Returns a prefix and suffix to wrap around a column expression. Example:
	 * lower[0]+"X"+lower[1] gives "lower(cast(X as char))". Only the Name attribute of
	 * GlobalObject, matched ignoring case, gets two empty strings; null arguments still get the
	 * wrapping.
	 */
	public String[] getLower(String tablename, String attributename) throws Exception
	{

		String[] lower;
		boolean returnLower = true;

		if (tablename != null && attributename != null) {
			if ((tablename.equalsIgnoreCase("GlobalObject")) && (attributename.equalsIgnoreCase("Name"))) {
				returnLower = false;
			}
		}

		lower = new String[2];
		if (returnLower) {
			lower[0] = "lower(cast(";
			lower[1] = " as char))";
		} else {
			lower[0] = "";
			lower[1] = "";
		}
		return lower;
	}

	public String getCryptKeyStatementInsertKeys()
	{
		return "insert into CRYPTKEYS (IDENT,PUBLICKEY,PRIVATEKEY) values (?,?,?)";
	}

	public String getCryptKeyStatementDeleteKeys()
	{
		return "delete from CRYPTKEYS where IDENT=?";
	}

	public String getCryptKeyStatementSelectPublicKey()
	{
		return "select PUBLICKEY from CRYPTKEYS where IDENT=?";
	}

	public String getCryptKeyStatementSelectPrivatKey()
	{
		return "select PRIVATEKEY from CRYPTKEYS where IDENT=?";
	}

	public String getCryptKeyClassesStatementRegisterClass()
	{
		return "insert into CRYPTKEYCLASSES (IDENT,CLASS) values (?,?)";
	}

	public String getCryptKeyClassesStatementUnregisterClass()
	{
		return "delete from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
	}

	public String getCryptKeyClassesStatementSelectClass()
	{
		return "select CLASS from CRYPTKEYCLASSES where IDENT=?";
	}

	public String getCryptKeyClassesStatementEntryExists()
	{
		return "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
	}

	/**
	 * Lists the mails of one folder as the UNION of two selects: seen=1 where the user's access
	 * counter is later than the document's LASTCONTENTMODIFYDATE, and seen=0 where it is not. Rows
	 * are ordered by the relation id (uid) in descending order.
	 */
	public String getImapMailboxAllMails(int amountOfClassIds, Long selectFromDate, boolean isAdmin)
	{
		StringBuffer classIds = new StringBuffer();
		String clause = null;
		// No separator is added before the first term, and " OR " before each later one. Example:
		// 3 gives "roi_0.CLASSID=? OR roi_0.CLASSID=? OR roi_0.CLASSID=?".
		for (int i = 0; i < amountOfClassIds; i++) {
			if (clause != null) {
				classIds.append(clause);
			} else {
				clause = " OR ";
			}
			classIds.append("roi_0.CLASSID=?");
		}

		StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("(select ");
		selectStmt.append("roi_1.id AS uid, ");
		selectStmt.append("roi_0.id, ");
		selectStmt.append("roi_0.CREATEDATE, ");
		selectStmt.append("roi_3.rfc822date, ");
		selectStmt.append("roi_3.deleted, ");
		selectStmt.append("roi_3.answered, ");
		selectStmt.append("roi_3.flagged, ");
		selectStmt.append("1 AS seen, ");
		selectStmt.append("roi_3.draft, ");
		selectStmt.append("roi_3.recent ");
		selectStmt.append("from ");
		selectStmt.append("GLOBALOBJECT roi_0, ");
		selectStmt.append("RELATIONOBJECT roi_1, ");
		selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
		selectStmt.append("MAILOBJECT roi_3");
		// Admins skip the ACL join and its conditions entirely, so they see all matching mails.
		if (!isAdmin) {
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot");
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		if (selectFromDate != null) {
			selectStmt.append("roi_1.FILTERDATE>=? and ");
		}
		// Bind order per branch: LEFTOBJECT, FILTERDATE if a date is given, DELETOR, one per class
		// id, then for non-admins owner, owner, revoke user, owner, user, and last ACCESSUSER.
		// Example: 2 class ids, a date, non-admin gives 11 per branch and 22 in all.
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if (!isAdmin) {
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
		}
		selectStmt.append("and ");
		selectStmt.append("EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)");
		selectStmt.append(") ");

		// The second branch repeats the first with the same bind order; only the seen flag and the
		// EXISTS test differ.
		selectStmt.append("UNION ");

		selectStmt.append("(select ");
		selectStmt.append("roi_1.id AS uid, ");
		selectStmt.append("roi_0.id, ");
		selectStmt.append("roi_0.CREATEDATE, ");
		selectStmt.append("roi_3.rfc822date, ");
		selectStmt.append("roi_3.deleted, ");
		selectStmt.append("roi_3.answered, ");
		selectStmt.append("roi_3.flagged, ");
		selectStmt.append("0 AS seen, ");
		selectStmt.append("roi_3.draft, ");
		selectStmt.append("roi_3.recent ");
		selectStmt.append("from ");
		selectStmt.append("GLOBALOBJECT roi_0, ");
		selectStmt.append("RELATIONOBJECT roi_1, ");
		selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
		selectStmt.append("MAILOBJECT roi_3");
		if (!isAdmin) {
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot");
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		if (selectFromDate != null) {
			selectStmt.append("roi_1.FILTERDATE>=? and ");
		}
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if (!isAdmin) {
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
		}
		selectStmt.append("and ");
		selectStmt.append("NOT EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
		selectStmt.append("order by uid desc");
		return selectStmt.toString();
	}

	public String getCredentialManagerSelect()
	{
		// Binds the distinguished name, then the same or differing values for the two password
		// columns; a count above zero means either column matched.
		return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? " + "and (PASSWORD = ? OR LMPASSWORD = ?)";
	}
	
	public String getQualifierStatement(int qual, boolean isCI)
	{
		// Passes a null attrValue, so qualifiers 10 and 11 produce " in (null) ".
		return getQualifierStatement(qual, isCI, null);
	}

	/**
	 * Maps a qualifier code to a comparison tail. Example: 4 gives ">= ?". Codes outside 0 to 11
	 * give null. Codes 6 and 7 need no bound value, and codes 10 and 11 insert attrValue as text
	 * rather than a placeholder.
	 */
	public String getQualifierStatement(int qual, boolean isCI, String attrValue)
	{
		String retQual = null;
		if (qual == 0) {
			retQual = "= ?";
		} else if (qual == 1) {
			retQual = "< ?";
		} else if (qual == 2) {
			retQual = "<= ?";
		}
		// A second chain starts here; codes 0 to 2 match none of its branches and keep their value
		// from the first chain.
		if (qual == 3) {
			retQual = "> ?";
		} else if (qual == 4) {
			retQual = ">= ?";
		} else if (qual == 5) {
			retQual = "!= ?";
		} else if (qual == 6) {
			retQual = " IS NULL ";
		} else if (qual == 7) {
			retQual = " IS NOT NULL ";
		} else if (qual == 8) {
			retQual = " like ?";
		} else if (qual == 9) {
			retQual = " not like ?";
		} else if (qual == 10) {
			retQual = " in ("+attrValue+") ";
		} else if (qual == 11) {
			retQual = " not in ("+attrValue+") ";
		}
		return retQual;
	}

	public String getDistinctByGroupBy()
	{
		return "";
	}

	public String getDistinct()
	{
		return null;
	}

	public byte[] getBlob(ResultSet rs) throws SQLException
	{
		// Reads the whole Blob in column 1. Blob.getBytes counts positions from 1, and the length
		// is cast to int.
		Blob blob = rs.getBlob(1);
		int len = (int)blob.length();
		return blob.getBytes(1, len);
	}

	public void deleteTables(Connection conn, String delTables, String delTablesFrom, String delWhere, ArrayList delTableAL, Long id) throws SQLException
	{
		// Builds a MySQL multi-table delete of the form DELETE t1,t2 FROM ... WHERE. Only
		// parameter 1 is bound, so delWhere needs exactly one placeholder, which receives id.
		String stmt = "delete " + delTables + " from " + delTablesFrom + " " + delWhere;
		PreparedStatement pstmtDel = conn.prepareStatement(stmt);
		pstmtDel.setLong(1, id.longValue());
		pstmtDel.execute();
		pstmtDel.close();
		pstmtDel = null;
	}

	/**
	 * Example: {"a","b"} gives "concat(a,b)". A null array gives an empty string.
	 */
	public String buildConcat(String[] elements)
	{
		String retS = "";
		String colon = "";
		if (elements != null) {
			retS = "concat(";
			int len = elements.length;
			for (int i = 0; i < len; i++) {
				retS += colon+elements[i];
				colon = ",";
			}
			retS += ")";
		}
		return retS;
	}

	/**
	 * withIf must be at least as long as elements. Example: {"a","b"} with {false,true} gives
	 * "concat(a,if (length(b) > 0, b, ''))". Because MySQL CONCAT returns NULL if any argument is
	 * NULL, the if turns a NULL element into an empty string.
	 */
	public String buildConcatIf(String[] elements, boolean[] withIf)
	{
		String retS = "";
		String colon = "";
		if (elements != null) {
			retS = "concat(";
			int len = elements.length;
			for (int i = 0; i < len; i++) {
				if(!withIf[i]) {
					retS += colon+elements[i];
				} else {
					retS += colon + "if (length(" + elements[i] + ") > 0, " + elements[i] + ", '')";
				}
				colon = ",";
			}
			retS += ")";
		}
		return retS;
	}
	
	public String buildCIWhere(String field, String value)
	{
		// Upper-cases the field cast to char and matches it with LIKE; value is inserted as given,
		// whether a placeholder or a literal.
		return "upper(cast("+field+" as char)) like "+value;
	}
	
	public String buildIf(String stmt, String trueValue, String falseValue)
	{
		return "if("+stmt+", "+trueValue+", "+falseValue+")";
	}

	public String buildLength(String field)
	{
		return "length("+field+")";
	}
	
	public String getTextComparator()
	{
		return "=";
	}
	
	public String castLongToString(String s)
	{
		return s;
	}

	public long getSequenceId(Connection conn) throws SQLException
	{
		// Inserts a row with a DEFAULT ID so that the column generates the value; the number
		// returned is whatever DatabaseUtils.insert reports.
		return DatabaseUtils.insert(conn, "insert into ROIOBJECTID (ID) values (DEFAULT)", null);
	}

	/**
	 * An id inserted as it is lifts the AUTO_INCREMENT counter above it.
	 */
	public void setSequenceIdAbove(Connection conn, long id) throws SQLException
	{
		// Inserts only when the current maximum is below id; an equal or higher maximum leaves the
		// table unchanged.
		if (DatabaseUtils.queryLong(conn, "select max(ID) from ROIOBJECTID", null) < id) {
			DatabaseUtils.insert(conn, "insert into ROIOBJECTID (ID) values (?)", new Long(id));
		}
	}
}
