/*
 * Supplies the Sybase form of DatabaseInterface. Most methods return fixed SQL text, or build
 * statement fragments from their arguments, for callers to prepare and bind. A smaller group runs
 * statements directly on a Connection the caller passes in, mostly to store binary blocks in
 * content tables. The class has no fields, so each method depends only on its arguments and the
 * connection. Table names passed to the content methods are concatenated into the SQL, while keys
 * and data are bound as parameters. Every setBinaryStream call passes an explicit length, which
 * limits how many bytes of the array are written.
 */
package valdator.roi.ejb.database.sybase;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SyBaseDatabaseImpl implements DatabaseInterface {

// Sybase kann es nicht.

  public String getLimit(int count) {
    // No limit clause exists for this database and supportsLimit() reports false; appending this
    // null to a StringBuffer would insert the text "null", so the result is only usable after
    // checking supportsLimit().
    return null;
  }

  public String getDBName() {
    return "sybase";
  }

  public boolean supportsLimit() {
    return false;
  }

  public int getDbInterfaceKey() {
    return 4;
  }

  /**
   * Opens the column list with the mandatory ID column and leaves the parenthesis open for the
   * columns that follow; example: tabName T gives "CREATE TABLE T (ID BIGINT NOT NULL".
   */
  public String getCreateTableBeginStatement(String tabName) throws Exception {
    return new StringBuffer().append("CREATE TABLE ")
        .append(tabName).append(" (ID BIGINT NOT NULL").toString();
  }
  
  public String getCreateTableEndStatement(String tabName) throws Exception {
    // Closes the column list opened by getCreateTableBeginStatement; the table name is not used in
    // the result.
    return ")";
  }

  /**
   * Maps a datatype code to one nullable column definition of the form name TYPE NULL, using the
   * attribute's database object name; example: LONG named AMOUNT gives "AMOUNT BIGINT NULL". The
   * text has no leading comma, so any separator after the ID column comes from the caller. A code
   * matching no branch yields an empty string, and a null datatype throws NullPointerException at
   * the first equals.
   */
  public String getTableAttribute(String datatype, AttributeObjectClientBean attrObject) throws Exception {
    String createTableStmt = "";
    // STRING is tested in its own if, not in the chain below; for STRING every later comparison
    // fails, so the VARCHAR text built here is what gets returned.
    if(datatype.equals("STRING")) {
      // The data length goes into the VARCHAR size exactly as the attribute reports it, without
      // any range check here.
      int dataLen = attrObject.getDataLength();
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" VARCHAR (").
          append(dataLen).append(") NULL").toString();
    }

    // CISTRING produces exactly the same VARCHAR definition as STRING; nothing case-related is
    // added to the column.
    if(datatype.equals("CISTRING")) {
      int dataLen = attrObject.getDataLength();
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" VARCHAR (").
          append(dataLen).append(") NULL").toString();
    } else if(datatype.equals("LONGTEXT")) {
      // LONGTEXT gets a LONG VARCHAR column with no length, unlike the sized VARCHAR of STRING and
      // CISTRING.
      createTableStmt = new StringBuffer().append(createTableStmt)
          .append(attrObject.getDataBaseObjectName()).append(" LONG VARCHAR NULL").toString();
    } else if (datatype.equals("LONG")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" BIGINT NULL").toString();
    } else if (datatype.equals("BOOLEAN")) {
      // BOOLEAN values are stored in an INTEGER column.
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("INTEGER")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("DOUBLE")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" DOUBLE NULL").toString();
    } else if (datatype.equals("DATABASEOBJECT")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" BIGINT NULL").toString();
    } else if (datatype.equals("GLOBALOBJECT")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" BIGINT NULL").toString();
    } else if (datatype.equals("INTERNALOBJECT")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" BIGINT NULL").toString();
    } else if (datatype.equals("DATE")) {
      // DATE is held in a BIGINT column, the same as LONG and the object reference types, not in a
      // SQL date type.
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" BIGINT NULL").toString();
    } else if (datatype.equals("DIRECTORYOBJECT")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" BIGINT NULL").toString();
    } else if(datatype.equals("BOOLEAN_ARRAY")) {
      // Every *_ARRAY code, including LONG_ARRAY and DOUBLE_ARRAY, gets the same INTEGER column
      // whatever its element type.
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("DATE_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("INTEGER_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("LONG_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("DOUBLE_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("STRING_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    } else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
      createTableStmt = new StringBuffer().append(
          createTableStmt).append(attrObject.getDataBaseObjectName()).append(" INTEGER NULL").toString();
    }

    // Empty when the code matched no branch, so a caller concatenating it adds no column text.
    return createTableStmt;
  }

  public String getPrimaryKeyStatement(String table) throws Exception {
    // Adds a primary key on the ID column that getCreateTableBeginStatement always creates; the
    // leading space lets the text be appended directly, e.g. table T gives " alter table T add
    // primary key (id)".
    return new StringBuffer().append(" alter table ").append(table).append(" add primary key (id)").toString();
  }

  public String getCreateIndexStatement(String tableName, String indexName, String indexColumns, boolean unique) throws Exception {
    // With unique false an empty string goes in, leaving "CREATE  INDEX" with two spaces. Example:
    // T, IX1, "A,B", true gives "CREATE UNIQUE INDEX IX1 ON T(A,B)"; indexColumns is inserted as
    // given.
    return new StringBuffer().append("CREATE ")
        .append(unique ? "UNIQUE" : "").append(" INDEX ")
        .append(indexName).append(" ON ").append(tableName).append("(").append(indexColumns).append(")")
        .toString();
  }

  /**
   * Example: table T and the TITLE attribute above give "alter TABLE T add TITLE VARCHAR (100)
   * NULL".
   */
  public String getAlterTableAddColumn(String table, AttributeObjectClientBean abo) throws Exception {
    // Reuses getTableAttribute with the attribute's own datatype, so the added column gets the
    // same type CREATE TABLE would give it; a datatype with no mapping leaves the statement ending
    // in "add ".
    return new StringBuffer().append(
        "alter TABLE ").append(table).append(" add ").append(
        getTableAttribute(abo.getDataType(), abo)).toString();
  }

  public String getAvBooleanArrayTableName() {
    return "AVBOOLEANARRAY";
  }

  public String getAvDatabaseObjectArrayTableName() {
    return "AVDATABASEOBJECTARRAY";
  }

  public String getAvDateArrayTableName() {
    return "AVDATEARRAY";
  }

  public String getAvDirectoryObjectArrayTableName() {
    return "AVDIRECTORYOBJECTARRAY";
  }

  public String getAvDoubleArrayTableName() {
    return "AVDOUBLEARRAY";
  }

  public String getAvGlobalobjectArrayTableName() {
    return "AVGLOBALOBJECTARRAY";
  }

  public String getAvIntegerArrayTableName() {
    return "AVINTEGERARRAY";
  }

  public String getAvInternalObjectArrayTableName() {
    return "AVINTERNALOBJECTARRAY";
  }

  public String getAvLongArrayTableName() {
    return "AVLONGARRAY";
  }

  public String getAvStringArrayTableName() {
    return "AVSTRINGARRAY";
  }

  public String getAVValueDatabaseName() {
    return "VALUE";
  }

  public String getAVObjectIdDatabaseName() {
    return "OBJECTID";
  }

  public String getAVAttributeIdDatabaseName() {
    return "ATTRIBUTEID";
  }

  public String getAVSequenceDatabaseName() {
    return "SEQUENCE";
  }

  public String getObjectAccessSelect() {
    // Seven placeholders, in order: owner test, owner test, user for the revoke subquery, owner
    // test, user id, ACL id, object id. A row passes in one of three ways: the owner with a USERID
    // 0 row; a non-owner with a USERID 999 row and no ACLUSERREVOKE entry for the bound user; or a
    // non-owner listed by user id. A count above zero means one of these applied.
    return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or (go.OWNER != ? and (au.USERID=?))) and au.ACLID = ? and go.ID = ?)";
  }
  /**
   * Both placeholders take the same user id: the first excludes ACLs that revoke the user from the
   * 999 row, the second matches ACLs naming the user directly, and group by lists each ACLID once.
   */
  public String getObjectAccessSelectAclId() {
    // includes check to allow everyone
    return "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID";
  }

  public String getEAStatement1() {
    // Purges rows whose VALUE bitmask is zero and rows created before the bound cutoff.
    return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
  }

  /**
   * Selects event rows for one SUBID whose VALUE shares at least one bit with the bound mask,
   * optionally narrowed by class names. A name starting with "!" goes, without the "!", into a NOT
   * IN list; others go into an IN list; null and empty entries are skipped. Names are quoted
   * straight into the SQL text, not bound. Example: {"A","!B","C"} adds "and (classname not in
   * ('B') and classname in ('A','C'))" before the ordering.
   */
  public String getEAStatement2(String[] classNames, String eventType) {
    String statement = "";
    if (classNames != null && classNames.length > 0) {
      String notIn = "";
      String in = "";
      String notInSep = "";
      String inSep = "";
      int len = classNames.length;
      for (int i = 0; i < len; i++) {
        if (classNames[i] != null && classNames[i].length() > 0) {
          if (classNames[i].startsWith("!")) {
            // The separator turns into a comma once the list holds its first entry, so only the
            // first name has no leading comma.
            if (notIn.length() > 0) {
              notInSep = ",";
            }
            notIn = new StringBuffer().append(notIn).append(notInSep)
                .append("'").append(classNames[i].substring(1)).append("'").toString();
          } else {
            if (in.length() > 0) {
              inSep = ",";
            }
            in = new StringBuffer().append(in).append(inSep).append("'")
                .append(classNames[i]).append("'").toString();
          }
        }
      }
      if (notIn.length() > 0) {
        notIn = new StringBuffer().append("classname not in (").append(notIn).append(")").toString();
      }
      if (in.length() > 0) {
        in = new StringBuffer().append("classname in (").append(in).append(")").toString();
      }
      // When both lists exist they are joined with and, so a row must pass both.
      if (notIn.length() > 0 && in.length() > 0) {
        statement = new StringBuffer().append("and (").
            append(notIn).append(" and ").append(in).append(")").toString();
      } else if (notIn.length() > 0) {
        statement = new StringBuffer().append("and (").append(notIn).append(")").toString();
      } else if (in.length() > 0) {
        statement = new StringBuffer().append("and (").append(in).append(")").toString();
      }
    }
    // With no usable class names the statement stays empty and only the SUBID and mask tests
    // apply; newest rows come first.
    return new StringBuffer().append(
        "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and (VALUE & ?) > 0 ").append(statement)
        .append(" order by CREATEDATE desc").toString();
  }

  public String getEAStatement3() {
    // for update locks the selected row within the caller's transaction until it ends.
    return "select * from EVENTASSISTANCE where ID=? and SUBID=? for update";
  }

  public String getEAStatement4() {
    // Clears the bound bits by AND with their complement; example: VALUE 7 with mask 2 leaves 5.
    // Placeholders are mask, SUBID, ID.
    return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=? and ID=?";
  }

  public String getEAStatement5() {
    return "select * from EVENTASSISTANCE where SUBID=? for update";
  }

  public String getEAStatement6() {
    // Same bit clearing as getEAStatement4, applied to every row of the SUBID at once.
    return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=?";
  }

  public String getEAStatement7() {
    return "delete from EVENTASSISTANCE where ID=?";
  }

  public String getEAStatement8() {
    return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?)";
  }

  public String getIndexStatement1() {
    // Empties the table completely, as there is no where clause; the next two statements do the
    // same for their tables.
    return "delete from INDEX_DOCUMENT_T";
  }

  public String getIndexStatement2() {
    return "delete from INDEX_CONTENT_T";
  }

  public String getIndexStatement3() {
    return "delete from INDEX_SEQUENCE_T";
  }

  public String getIndexStatement4() {
    // Seeds the ROI_SEQUENCE row that getIndexStatement6 reads and getIndexStatement7 rewrites.
    return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT, SEQUENCE_ID) values ('ROI_SEQUENCE', 1000)";
  }

  public String getIndexStatement5() {
    return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement6() {
    return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
  }

  public String getIndexStatement7() {
    return "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";
  }

  public String getIndexStatement8() {
    return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";
  }

  public String getIndexStatement9() {
    return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement10() {
    return "delete from INDEX_CONTENT_T where DOCID=?";
  }

  public String getIndexStatement11() {
    return "delete from INDEX_DOCUMENT_T where ID=?";
  }

  public String getIndexStatement12() {
    return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
  }

  public String getIndexStatement12InitReadOnly() {
    // Returns NAME, ID, LENGTH and BLOCKSIZE for every document of one directory, a wider form of
    // getIndexStatement12.
    return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
  }

  public String getIndexStatement13() {
    return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement14() {
    return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement15() {
    return "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement16() {
    return "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement17() {
    return "select LENGTH from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }

  public String getIndexStatement18() {
    // Keyed by ID, unlike statements 14 to 17, which find the document by NAME and DIRECTORY_NAME.
    return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";
  }

  public String getIndexStatement19() {
    return "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
  }

  public String getIndexStatement20() {
    // Inserts a document row with ID 0 and only name and directory set; LENGTH, BLOCKSIZE and
    // LASTMODIFIED get whatever the table supplies for missing columns.
    return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME) VALUES (0,?,?)";
  }

  public String getIndexStatement21() {
    return "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
  }

  public String getIndexStatement22() {
    return "select ID,BLOCKSIZE from index_document_t order by id";
  }

  public String getIndexStatement23() {
    return "select count(*) from index_content_t where docid=?";
  }

  public String getIndexStatement24() {
    return "select CONTENT from index_content_t where id=? and docid=?";
  }

  public String getIndexStatement25() {
    return "update index_document_t set length=? where id=?";
  }

  public String getCyckleCheckerStatement01() {
    // Removes all rows of FPRCYCLE at once.
    return "truncate table FPRCYCLE";
  }

  public String getCyckleCheckerStatement02() {
    return "insert into FPRCYCLE (LEVEL,LEFTOBJECT,RIGHTOBJECT) values (?,?,?)";
  }

  public String getCyckleCheckerStatement03() {
    // Returns the edges leaving one object below a level cap, lowest level first.
    return "select LEVEL,LEFTOBJECT,RIGHTOBJECT from FPRCYCLE  where LEFTOBJECT = ? and LEVEL < ? order by LEVEL";
  }

  public String getCyckleCheckerStatement04() {
    return "select LEVEL from FPRCYCLE  where RIGHTOBJECT = ? order by LEVEL";
  }

  public String getCyckleCheckerStatement05() {
    return "delete from FPRCYCLE  where RIGHTOBJECT = ? and LEFTOBJECT = ?";
  }

  public String getCyckleCheckerStatement05Check() {
    // Counts exactly the pair getCyckleCheckerStatement05 deletes; both take RIGHTOBJECT first,
    // then LEFTOBJECT.
    return "select count(*) from FPRCYCLE  where RIGHTOBJECT = ? and LEFTOBJECT = ?";
  }

  /**
   * Overwrites CONTENT of one existing block with the first endPointer bytes of internBuffer;
   * bytes after endPointer are not written. SQL errors are printed to standard error and rethrown
   * as an IOException carrying only a fixed message, not the SQLException's text.
   */
  public void indexDBOutputStreamUpdateContent(Connection conn, byte internBuffer[], long endPointer, long id, long contentId) throws java.io.IOException {
    PreparedStatement pstmt = null;
    try {
      pstmt = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
      
      ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int) endPointer);
      // In this update id binds DOCID and contentId binds the block ID, after the content in
      // parameter 1.
      pstmt.setBinaryStream(1, bais, (int) endPointer);
      pstmt.setLong(2, id);
      pstmt.setLong(3, contentId);
      pstmt.executeUpdate();
      // Closing and nulling on success stops the finally block from closing the same statement a
      // second time.
      pstmt.close();
      pstmt = null;
    } catch (SQLException e) {
      e.printStackTrace(System.err);
      throw new java.io.IOException("Fehler in IndexDBOutputStream.writeBuffer");
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * seqId becomes the block's ID and id its DOCID; error handling matches the update method above.
   */
  public void indexDBOutputStreamInsertContent(Connection conn, byte internBuffer[], long endPointer, long seqId, long id) throws java.io.IOException {
    PreparedStatement pstmt = null;

    try {
      pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
      ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int) endPointer);
      pstmt.setLong(1, seqId);
      pstmt.setLong(2, id);
      pstmt.setBinaryStream(3, bais, (int) endPointer);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = null;
    } catch (SQLException e) {
      e.printStackTrace(System.err);
      throw new java.io.IOException("Fehler in IndexDBOutputStream.writeBuffer");
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Copies every content block of one document into destinationTableName under destinationDocId,
   * keeping the block IDs, and with isMove deletes the source blocks afterwards. Existing blocks
   * of the destination document are removed first, so the copy replaces them. Each block is read
   * by its own query and inserted one at a time. Any exception is printed and passed to
   * ExceptionUtils.handleException rather than thrown from here directly.
   */
  public void contentEJBMoveOrCopyContent(Connection conn, Long sourceDocId, Long destinationDocId, boolean isMove, String sourceTableName, String destinationTableName) throws Exception {
    PreparedStatement pstmt = null;
    PreparedStatement pstmtSo = null;
    PreparedStatement pstmtDe = null;
    ResultSet rs = null;
    try {
      // hole alle id dieser blöcke
      pstmt = conn.prepareStatement(new StringBuffer().append("select ").append(
        "id").append(" from ").append(sourceTableName).append(" where docid=?").toString());
      pstmt.setLong(1, sourceDocId.longValue());
      rs = pstmt.executeQuery();
      if (rs != null) {
        // select zum lesen der daten
        pstmtSo = conn.prepareStatement(new StringBuffer().append(
            "select ").append("content").append(" from ").append(
            sourceTableName).append(" where docid=? and id=?").toString());
        // The source DOCID is bound once; only the block id in parameter 2 changes inside the
        // loop.
        pstmtSo.setLong(1, sourceDocId.longValue());
        pstmtDe = conn.prepareStatement(new StringBuffer().append(
            "select count(*) from ").append(destinationTableName).append(" where docid=?").toString());
        pstmtDe.setLong(1, destinationDocId.longValue());
        ResultSet rs1 = pstmtDe.executeQuery();
        // count(*) always yields exactly one row, so next() is called without testing its result.
        rs1.next();
        int count = rs1.getInt(1);
        // Existing destination blocks are deleted only if some exist, so afterwards the
        // destination document holds just the copied blocks.
        if (count > 0) {
          // bestehende Daten löschen
          pstmtDe.close();
          pstmtDe = null;
          pstmtDe = conn.prepareStatement(new StringBuffer().append(
              "delete from ").append(destinationTableName).append(" where docid=?").toString());
          pstmtDe.setLong(1, destinationDocId.longValue());
          pstmtDe.execute();
        }
        // Closes either the count statement or the delete that replaced it before pstmtDe is
        // reused for the insert.
        pstmtDe.close();
        pstmtDe = null;
        rs1.close();
        rs1 = null;
        // destination insert
        pstmtDe = conn.prepareStatement(new StringBuffer().append(
            "insert into ").append(destinationTableName).append(
            " (ID, DOCID, CONTENT) values (?, ?, ?)").toString());
        // DOCID is fixed for every insert; ID and CONTENT are set per block inside the loop.
        pstmtDe.setLong(2, destinationDocId.longValue());
        boolean delete = false;
        while (rs.next()) {
          // delete is set only inside the loop, so moving a document that has no blocks issues no
          // delete.
          if (isMove) {
            delete = true;
          }
          long id = rs.getLong(1);
          // read source
          pstmtSo.setLong(2, id);
          ResultSet rsSo = pstmtSo.executeQuery();
          rsSo.next();
          // The whole block is loaded into memory; a null CONTENT leaves buffer null and the
          // length read below throws.
          byte buffer[] = rsSo.getBytes(1);
          int len = buffer.length;
          rsSo.close();
          rsSo = null;
          // write destination
          pstmtDe.setLong(1, id);
          ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
          pstmtDe.setBinaryStream(3, bais, len);
          pstmtDe.execute();
        }
        pstmtSo.close();
        pstmtSo = null;
        pstmtDe.close();
        pstmtDe = null;
        // Source rows are deleted only after every block has been copied, in one statement for the
        // whole document.
        if (delete) {
          // alle daten aus sourcetabelle löschen
          pstmtSo = conn.prepareStatement(new StringBuffer().append(
              "delete from ").append(sourceTableName).append(" where docid=?").toString());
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
      // pstmt and rs are closed here, each in its own try, so a null reference or a failed close
      // on one does not skip the other.
      try {
        pstmt.close();
        pstmt = null;
      } catch (Exception ignore) {
      }
      try {
        rs.close();
        rs = null;
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Inserts one block, with the first len bytes of buffer, into tableName after printing the
   * arguments to standard error; buffer is printed via its default toString, not its contents. SQL
   * errors reach the caller unchanged, and the finally block only closes the statement.
   */
  public void contentEJBMoveContent(Connection conn, String tableName, long id, Long docId, byte buffer[], int len) throws Exception {
    PreparedStatement pstmtDe = null;
    try {
      System.err.println(new StringBuffer().append(
          "##### Sybase.contentEJBMoveContent() #####\n").append(
          "  tableName:     ").append(tableName).append("\n").append(
          "  id:            ").append(id).append("\n").append(
          "  docId:         ").append(docId).append("\n").append(
          "  len:           ").append(len).append("\n").append(
          "  buffer:        ").append(buffer).append("\n")
          .append("##############################################\n").toString());
      // destination insert
      pstmtDe = conn.prepareStatement(new StringBuffer().append(
          "insert into ").append(tableName).append(
          " (ID, DOCID, CONTENT) values (?, ?,?)").toString());
      pstmtDe.setLong(1, id);
      pstmtDe.setLong(2, docId.longValue());
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
      pstmtDe.setBinaryStream(3, bais, len);
      pstmtDe.execute();
      pstmtDe.close();
      pstmtDe = null;
    } finally {
      try {
        if (pstmtDe != null) {
          pstmtDe.close();
          pstmtDe = null;
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Inserts one block taking data and length from the ContentTransferBean: blockNumber becomes the
   * ID and id the DOCID. Exceptions propagate; the finally block only closes the statement.
   */
  public void contentEJBTransferContent(Connection conn, String tableName, long blockNumber, Long id, ContentTransferBean ctb) throws Exception {
    PreparedStatement pstmt = null;
    try {
      pstmt = conn.prepareStatement(new StringBuffer().append("insert into ")
                                    .append(tableName).append(" (ID, DOCID, CONTENT) values (?, ?,?)").toString());
      pstmt.setLong(1, blockNumber);
      pstmt.setLong(2, id.longValue());
      ByteArrayInputStream bais = new ByteArrayInputStream(
          ctb.getBuffer(), 0, ctb.getBufferLength());
      pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
      pstmt.execute();
      bais = null;
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Either inserts a new block or overwrites CONTENT of the existing one, depending on update.
   * Both paths bind the same block number, document id and buffer, only in different positions.
   */
  public void contentEJBTransferContentUpdate(Connection conn, String tableName, boolean update, long blockNumber, Long id, ContentTransferBean ctb) throws Exception {
    PreparedStatement pstmt = null;
    try {
      if (!update) {
        String statement = new StringBuffer().append("insert into ").append(
            tableName).append(" (ID, DOCID, CONTENT) values (?, ?, ?)").toString();
        pstmt = conn.prepareStatement(statement);
        pstmt.setLong(1, blockNumber);
        pstmt.setLong(2, id.longValue());
        ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());

        pstmt.setBinaryStream(3, bais, ctb.getBufferLength());

      } else {
        // The update binds CONTENT first, then DOCID and ID, reversing the insert's order.
        String statement = new StringBuffer().append("update ").append(
            tableName).append(" set CONTENT=? where ").append(
            "DOCID=? and ID=?").toString();
        pstmt = conn.prepareStatement(statement);

        long amount = ctb.getBufferLength();
        ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, (int) amount);
        pstmt.setBinaryStream(1, bais, (int) amount);

        pstmt.setLong(2, id.longValue());
        pstmt.setLong(3, blockNumber);
      }
      // One execute serves both branches; an update matching no row changes nothing and throws no
      // exception.
      pstmt.execute();
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Datenbankgröße; für Sybase nicht implementiert.
   *
   * @param conn Ein DB Connection
   * @return Fuer DB "sybase" Nicht implementiert, immer 0
   * @throws Exception
   */
  public long getDbSize(Connection conn) throws Exception {
    long totalBytes = 0;
    return totalBytes;
  }

  /**
   * Replace wildcard for sybase
   *
   * @param s String
   * @throws Exception
   * @return String
   */
  public String replaceWildCards(String s) throws Exception {
    // Doubles every % that is not preceded by a backslash, keeping \% as it is. The escaped form
    // is first swapped for a marker string, the remaining % are doubled, and then the marker
    // becomes \% again. Null input and input without % are returned unchanged.
    String sNew = s;
    if (sNew != null && sNew.indexOf("%") >= 0) {
      StringUtils su = new StringUtils();
      sNew = su.strReplace(sNew, "\\%", "_xx_xx__xx__________B S P____________xx");
      sNew = su.strReplace(sNew, "%", "%%");
      sNew = su.strReplace(sNew, "_xx_xx__xx__________B S P____________xx",
                           "\\%");
    }
    return sNew;
  }

  /**
   * Returns value as given; qualifier and caseInsensitive do not change the result here.
   */
  public String escapeWildCards(String value, int qualifier, boolean caseInsensitive) throws Exception {
    String sNew = value;
    return sNew;
  }

  /**
   * Returns the prefix and suffix that wrap a column in lower(...). The Name attribute of
   * GlobalObject, matched ignoring case, gets two empty strings instead. A null table or attribute
   * also gets lower(...).
   */
  public String[] getLower(String tablename, String attribute)
      throws Exception {
    boolean returnLower = true;
    if (tablename != null && attribute != null &&
        tablename.equalsIgnoreCase("GlobalObject") &&
        attribute.equalsIgnoreCase("Name")) {
      returnLower = false;
    }
    String[] lower = new String[2];
    if (returnLower) {
      lower[0] = "lower(";
      lower[1] = ")";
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
    // A returned row means the IDENT and CLASS pair is already registered.
    return "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
  }


  /**
   * Builds a UNION of two selects over the mail documents linked from one folder. The first half
   * returns documents whose ACCESSCOUNTERUSEROBJECT row for the bound user has a lastaccessdate
   * after LASTCONTENTMODIFYDATE, with seen 1; the second returns the rest, with seen 0. Each half
   * repeats its placeholders in the same order: LEFTOBJECT, FILTERDATE if selectFromDate is set,
   * DELETOR, the class ids, five ACL values unless isAdmin, and finally the access user.
   */
  public String getImapMailboxAllMails(int amountOfClassIds, Long selectFromDate, boolean isAdmin)
  {
    StringBuffer classIds = new StringBuffer();
    String clause = null;
    // clause is set only after the first pass, so " OR " goes before every term except the first;
    // example: 3 gives roi_0.CLASSID=? OR roi_0.CLASSID=? OR roi_0.CLASSID=?. amountOfClassIds
    // must be at least 1, because 0 leaves the class group empty.
    for (int i = 0; i < amountOfClassIds; i++) {
      if(clause != null) {
        classIds.append(clause);
      } else {
        clause = " OR ";
      }
      classIds.append("roi_0.CLASSID=?");
    }

    StringBuffer selectStmt = new StringBuffer();
    selectStmt.append("(select "); // documents read
    selectStmt.append("roi_1.id AS uid, ");
    selectStmt.append("roi_0.id, ");
    selectStmt.append("roi_0.CREATEDATE, "); // internal date
    selectStmt.append("roi_3.rfc822date, ");
    selectStmt.append("roi_3.deleted, ");              // FLAGS
    selectStmt.append("roi_3.answered, ");
    selectStmt.append("roi_3.flagged, ");
    selectStmt.append("1 AS seen, ");
    selectStmt.append("roi_3.draft, ");
    selectStmt.append("roi_3.recent ");
    selectStmt.append("from ");
    selectStmt.append("GLOBALOBJECT roi_0, "); //the document itself
    selectStmt.append("RELATIONOBJECT roi_1, ");
    selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
    selectStmt.append("MAILOBJECT roi_3");
    // Non-admins join the ACL tables and get the same three-way access test as
    // getObjectAccessSelect; admins get no ACL filter.
    if(!isAdmin) {
      selectStmt.append(", ACLUSERTABLE roi_au, ");
      selectStmt.append("ACLOBJECTTABLE roi_aot");
    }
    selectStmt.append(" where ");
    selectStmt.append("roi_1.LEFTOBJECT=? and ");
    // Only the placeholder is added, never the date itself, so the caller binds selectFromDate in
    // both halves.
    if(selectFromDate != null) {
      selectStmt.append("roi_1.FILTERDATE>=? and ");
    }
    selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
    selectStmt.append("and ");
    selectStmt.append("((");
    selectStmt.append(classIds);
    selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
    if(!isAdmin) {
      selectStmt.append("and "); // apply ACLS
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
    selectStmt.append("UNION ");
    selectStmt.append("(select "); // documents unread
    selectStmt.append("roi_1.id AS uid, ");
    selectStmt.append("roi_0.id, ");
    selectStmt.append("roi_0.CREATEDATE, "); // internal date
    selectStmt.append("roi_3.rfc822date, ");
    selectStmt.append("roi_3.deleted, ");              // FLAGS
    selectStmt.append("roi_3.answered, ");
    selectStmt.append("roi_3.flagged, ");
    selectStmt.append("0 AS seen, ");
    selectStmt.append("roi_3.draft, ");
    selectStmt.append("roi_3.recent ");
    selectStmt.append("from ");
    selectStmt.append("GLOBALOBJECT roi_0, "); //the document itself
    selectStmt.append("RELATIONOBJECT roi_1, ");
    selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
    selectStmt.append("MAILOBJECT roi_3");
    if(!isAdmin) {
      selectStmt.append(", ACLUSERTABLE roi_au, ");
      selectStmt.append("ACLOBJECTTABLE roi_aot");
    }
    selectStmt.append(" where ");
    selectStmt.append("roi_1.LEFTOBJECT=? and ");
    if(selectFromDate != null) {
      selectStmt.append("roi_1.FILTERDATE>=? and ");
    }
    selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
    selectStmt.append("and ");
    selectStmt.append("((");
    selectStmt.append(classIds);
    selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
    if(!isAdmin) {
      selectStmt.append("and "); // apply ACLS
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
    // NOT EXISTS is the exact complement of the first half's EXISTS while all other conditions
    // match, so each document shows up in exactly one half.
    selectStmt.append("NOT EXISTS (select fdo.id from ");
    selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
    selectStmt.append("where ");
    selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
    selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
    // uid is the RELATIONOBJECT id, so the order follows relation ids, not dates.
    selectStmt.append("order by uid desc");
    return selectStmt.toString();
  }

  public String getCredentialManagerSelect() {
    // Three placeholders: the name, then one value compared with PASSWORD and one with LMPASSWORD;
    // a count above zero means either matched.
    return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ? OR LMPASSWORD = ?)";
  }
  public String getQualifierStatement(int qual,boolean isCI)
  {
    // Passes a null value, so codes 10 and 11 give " in (null) " and " not in (null) ".
    return getQualifierStatement(qual,isCI,null);
  }
  /**
   * Maps a qualifier code to operator text with a ? placeholder. Codes 6 and 7 have no
   * placeholder, and codes 10 and 11 insert value as a ready-made list, e.g. 10 with "1,2" gives "
   * in (1,2) ". isCI does not change the result, and codes outside 0 to 11 return null.
   */
  public String getQualifierStatement(int qual,boolean isCI,String value) {
    String retQual = null;
    if (qual == 0) // "="
    {
      retQual = "= ?";
    } else if (qual == 1) // "<"
    {
      retQual = "< ?";
    } else if (qual == 2) // "<="
    {
      retQual = "<= ?";
    }
    // A new if starts here instead of else if; codes 0 to 2 fail every test below, so the value
    // set above is kept.
    if (qual == 3) // ">"
    {
      retQual = "> ?";
    } else if (qual == 4) // ">="
    {
      retQual = ">= ?";
    } else if (qual == 5) // "!="
    {
      retQual = "!= ?";
    } else if (qual == 6) // " IS NULL "
    {
      retQual = " IS NULL ";
    } else if (qual == 7) // " IS NOT NULL "
    {
      retQual = " IS NOT NULL ";
    } else if (qual == 8) // " like "
    {
      retQual = " like ?";
    } else if (qual == 9) // " not like "
    {
      retQual = " not like ?";
    } else if(qual == 10) { // in
      retQual = new StringBuffer().append(" in (").append(value).append(") ").toString();
    } else if(qual == 11) { // not in
      retQual = new StringBuffer().append(" not in (").append(value).append(") ").toString();
    }

    return retQual;
  }
  public String getDistinctByGroupBy() {
    // No DISTINCT keyword is produced; callers get an empty string to insert.
    return "";
  }

  public String getDistinct() {
    return "";
  }
  /**
   * getBlob
   *
   * @param rs ResultSet
   * @return byte[]
   */
  public byte[] getBlob(ResultSet rs) throws SQLException {
    // Reads column 1, so the query must select the binary column first.
    return rs.getBytes(1);
  }
  public void deleteTables(Connection conn, String delTables, String delTablesFrom, String delWhere, ArrayList delTableAL, Long id) throws SQLException {
    // Deletes the row with the given id from each table named in delTableAL, one statement per
    // table; delTables, delTablesFrom and delWhere take no part here. A null list deletes nothing,
    // and a failing delete throws and skips the remaining tables.
    if(delTableAL != null) {
      int len = delTableAL.size();
      for(int i=0;i<len;i++) {
        String table = (String) delTableAL.get(i);
        String stmt = new StringBuffer().append("delete from ").append(table).append(" where id=?").toString();
        PreparedStatement pstmtDel = conn.prepareStatement(stmt  );
        pstmtDel.setLong(1,id.longValue());
        pstmtDel.execute();
        pstmtDel.close();
        pstmtDel = null;
      }
    }
  }
  /**
   * Joins the elements with +, e.g. {"A","B","C"} gives "A+B+C"; a null or empty array gives "".
   */
  public String buildConcat(String[] elements)
  {
    String retS = "";
    String colon = "";
    if(elements != null) {
      int len = elements.length;
      for(int i=0;i<len;i++) {
        retS = new StringBuffer().append(retS).append(colon).append(elements[i]).toString();
        colon = "+";
      }
    }
    return retS;
  }
  /**
   * withIf must be at least as long as elements. A flagged element is wrapped so that an empty
   * value contributes ''; example: {"A","B"} with {false,true} gives "A+case when len(B) > 0 then
   * B else '' end".
   */
  public String buildConcatIf(String[] elements, boolean[] withIf)
  {
    String retS = "";
    String colon = "";
    if(elements != null) {
      int len = elements.length;
      for(int i=0;i<len;i++) {
        if(!withIf[i]) {
          retS = new StringBuffer().append(retS).append(colon).append(elements[i]).toString();
        } else {
          retS = new StringBuffer().append(retS).append(colon)
              .append("case when len(").append(elements[i]).append(") > 0 then ")
              .append(elements[i]).append(" else '' end").toString();
        }
        colon = "+";
      }
    }
    return retS;
  }


  public String buildCIWhere(String field,String value)
  {
    // value is appended as given, so the caller supplies the quotes or placeholder and any
    // wildcards.
    return new StringBuffer().append(field).append(" like ").append(value).toString();
  }
  public String buildIf(String stmt, String then, String elsePart)
  {
    return new StringBuffer().append("case when ").append(stmt).append(" then ")
        .append(then).append(" else ").append(elsePart).append(" end").toString();
  }
  public String buildLength(String field)
  {
    // len() is the length function used, as in buildConcatIf.
    return new StringBuffer().append("len(").append(field).append(")").toString();
  }
  public String getTextComparator()
  {
    return " like ";
  }
  public String castLongToString(String field)
  {
    // Casts to varchar without a length, so the database default length applies.
    return new StringBuffer().append("cast(").append(field).append(" as varchar)").toString();
  }
  public long getSequenceId(Connection conn) throws SQLException {
    // Inserts a row with DEFAULT into ROIOBJECTID and returns what DatabaseUtils.insert yields for
    // that insert.
    return DatabaseUtils.insert(conn, "insert into ROIOBJECTID (ID) values (DEFAULT)", null);
  }
  /**
   * An id inserted as it is lifts the autoincrement default above it.
   */
  public void setSequenceIdAbove(Connection conn, long id) throws SQLException {
    // Inserts only when the current maximum is below id; example: max 50 and id 80 inserts 80,
    // while max 80 and id 80 changes nothing.
    if (DatabaseUtils.queryLong(conn, "select max(ID) from ROIOBJECTID", null) < id) {
      DatabaseUtils.insert(conn, "insert into ROIOBJECTID (ID) values (?)", new Long(id));
    }
  }
}
