/*
 * Supplies the SQL Server dialect of DatabaseInterface. Most methods return fixed SQL text with ?
 * placeholders, which callers prepare and bind in the order the text shows. Some methods build SQL
 * from their arguments: column definitions, class-name filters, the IMAP mailbox query, comparison
 * qualifiers and string concatenation. Others run statements themselves on a Connection the caller
 * passes in, for content block copies, row deletes and identity handling. They prepare, execute
 * and close their own PreparedStatements and leave the Connection to the caller. The class has no
 * fields, so any instance can be shared.
 */
package valdator.roi.ejb.database.mssql;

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

public class MSSqlDatabaseImpl implements DatabaseInterface
{
  @Override
  public String getLimit(final int count)
  {
    // Returns no limit clause, which matches supportsLimit() returning false for this dialect.
    return null;
  }
  
  @Override
  public String getDBName()
  {
    return "mssql";
    
  }
  
  @Override
  public int getDbInterfaceKey()
  {
    return 1;
    
  }
  
  @Override
  public boolean supportsLimit()
  {
    return false;
  }
  
  @Override
  public String getCreateTableBeginStatement(final String tableName) throws Exception
  {
    // Opens the column list with the mandatory ID column. Fragments from getTableAttribute follow,
    // and getCreateTableEndStatement closes the parenthesis. Neither side adds a separator, so the
    // caller must put the commas between fragments. NOT NULL here is what later lets
    // getPrimaryKeyStatement make ID the primary key.
    return "CREATE TABLE " + tableName + " (ID BIGINT NOT NULL";
  }
  
  @Override
  public String getCreateTableEndStatement(final String tableName) throws Exception
  {
    return ")";
  }
  
  /**
   * Maps an attribute datatype name to a single "column TYPE" fragment. STRING and CISTRING become
   * NVARCHAR of the attribute's data length; for example, column NAME with length 80 gives "NAME
   * NVARCHAR (80)". Object references and DATE become BIGINT, BOOLEAN and INTEGER become INT, and
   * DOUBLE becomes FLOAT. Each *_ARRAY type gets only an INT column. Comparisons are
   * case-sensitive, and a null datatype throws NullPointerException on the first equals call.
   */
  @Override
  public String getTableAttribute(final String datatype, final AttributeObjectClientBean attrObject) throws Exception
  {
    String createTableStmt = "";
    if (datatype.equals("STRING"))
    {
      final int dataLen = attrObject.getDataLength();
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NVARCHAR (" + dataLen + ")";
    }
    // STRING is handled by the separate if above, and the else-if chain starts here. A STRING
    // input therefore tests every branch below without matching, and it keeps the NVARCHAR text.
    if (datatype.equals("CISTRING"))
    {
      final int dataLen = attrObject.getDataLength();
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NVARCHAR (" + dataLen + ")";
    }
    else if (datatype.equals("LONGTEXT"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NTEXT";
    }
    else if (datatype.equals("LONG"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
    }
    else if (datatype.equals("BOOLEAN"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("INTEGER"))
    {
      attrObject.getDataLength();
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("DOUBLE"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " FLOAT";
    }
    else if (datatype.equals("DATABASEOBJECT"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
    }
    else if (datatype.equals("GLOBALOBJECT"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
    }
    else if (datatype.equals("INTERNALOBJECT"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
    }
    else if (datatype.equals("DATE"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
    }
    else if (datatype.equals("DIRECTORYOBJECT"))
    {
      attrObject.getDataLength();
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
    }
    else if (datatype.equals("BOOLEAN_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("DATE_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("INTEGER_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("LONG_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("DOUBLE_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("STRING_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("GLOBALOBJECT_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("INTERNALOBJECT_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("DATABASEOBJECT_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    else if (datatype.equals("DIRECTORYOBJECT_ARRAY"))
    {
      createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
    }
    
    // Returns an empty string for any datatype not listed, so callers get no column text rather
    // than an error.
    return createTableStmt;
  }
  
  @Override
  public String getPrimaryKeyStatement(final String tableName) throws Exception
  {
    // Must run after the CREATE TABLE. It relies on ID having been declared NOT NULL, which SQL
    // Server requires for a primary key column.
    return " alter table " + tableName + " add primary key (id)";
  }
  
  @Override
  public String getCreateIndexStatement(final String tableName, final String indexName, final String indexColumns, final boolean unique) throws Exception
  {
    // With unique false, the text becomes "CREATE  INDEX ..." with two spaces, which SQL Server
    // accepts. For example, ("T","IX1","A,B",true) gives "CREATE UNIQUE INDEX IX1 ON T(A,B)".
    return "CREATE " + (unique ? "UNIQUE" : "") + " INDEX " + indexName + " ON " + tableName + "(" + indexColumns + ")";
    
  }
  
  @Override
  public String getAlterTableAddColumn(final String tableName, final AttributeObjectClientBean attrObject) throws Exception
  {
    // Reuses getTableAttribute with the bean's own data type, so an added column gets the same
    // definition it would get in a CREATE TABLE.
    return "alter TABLE " +tableName+ " add " + getTableAttribute(attrObject.getDataType(), attrObject);
  }
  
  /**
   * This getter and the nine below it return fixed upper-case table names. Renaming any of them
   * means renaming the matching table in the database.
   */
  @Override
  public String getAvBooleanArrayTableName()
  {
    return "AVBOOLEANARRAY";
    
  }
  
  @Override
  public String getAvDatabaseObjectArrayTableName()
  {
    return "AVDATABASEOBJECTARRAY";
  }
  
  @Override
  public String getAvDateArrayTableName()
  {
    return "AVDATEARRAY";
    
  }
  
  @Override
  public String getAvDirectoryObjectArrayTableName()
  {
    return "AVDIRECTORYOBJECTARRAY";
    
  }
  
  @Override
  public String getAvDoubleArrayTableName()
  {
    return "AVDOUBLEARRAY";
  }
  
  @Override
  public String getAvGlobalobjectArrayTableName()
  {
    return "AVGLOBALOBJECTARRAY";
    
  }
  
  @Override
  public String getAvIntegerArrayTableName()
  {
    return "AVINTEGERARRAY";
    
  }
  
  @Override
  public String getAvInternalObjectArrayTableName()
  {
    return "AVINTERNALOBJECTARRAY";
    
  }
  
  @Override
  public String getAvLongArrayTableName()
  {
    return "AVLONGARRAY";
    
  }
  
  @Override
  public String getAvStringArrayTableName()
  {
    return "AVSTRINGARRAY";
    
  }
  
  @Override
  public String getAVValueDatabaseName()
  {
    // This getter and the next three return fixed column names that callers use when they build
    // statements against the array-value tables.
    return "VALUE";
    
  }
  
  @Override
  public String getAVObjectIdDatabaseName()
  {
    return "OBJECTID";
    
  }
  
  @Override
  public String getAVAttributeIdDatabaseName()
  {
    return "ATTRIBUTEID";
    
  }
  
  @Override
  public String getAVSequenceDatabaseName()
  {
    return "SEQUENCE";
    
  }
  
  @Override
  public String getObjectAccessSelect()
  {
    // Takes seven parameters, in this order: owner, owner, user for the revoke check, owner, user,
    // ACL id, object id. A row passes through one of three alternatives: the owner matches and
    // au.USERID is 0; the owner differs, au.USERID is 999 and no ACLUSERREVOKE row exists for that
    // ACL and user; or the owner differs and au.USERID equals the user. Access exists when the
    // count is above 0.
    return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot "
            + "where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and "
            + "((go.OWNER=? and au.USERID=0) "
            + "or "
            + "(go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) "
            + "or "
            + "(go.OWNER != ? and (au.USERID=?))) "
            + "and au.ACLID = ? and go.ID = ?"
            + ")";
  }
  
  @Override
  public String getObjectAccessSelectAclId()
  {
    // Takes two parameters, both the user id: the first goes to the revoke subquery, the second to
    // the direct USERID match. GROUP BY returns each ACLID once even when both conditions hold.
    return "select ACLID from ACLUSERTABLE au "
        + "where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) "
        + "or USERID=? "
        + "group by ACLID";
  }
  
  @Override
  public String getEAStatement1()
  {
    // The single parameter is a cutoff date. Rows whose VALUE has no bits left are removed along
    // with rows older than the cutoff.
    return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
  }
  
  /**
   * Turns classNames into an extra filter. Entries starting with "!" go, with the "!" removed,
   * into a NOT IN list, while other entries go into an IN list; null and empty entries are
   * skipped. For example, {"A","!B","C"} gives "and (classname not in ('B') and classname in
   * ('A','C'))". A null or empty array adds no filter.
   */
  @Override
  public String getEAStatement2(final String[] classNames, final String eventType)
  {
    String ret;
    String statement = "";
    if ((classNames != null) && (classNames.length > 0))
    {
      String notIn = "";
      String in = "";
      String notInSep = "";
      String inSep = "";
      final int len = classNames.length;
      for (int i = 0; i < len; i++)
      {
        if ((classNames[i] != null) && (classNames[i].length() > 0))
        {
          if (classNames[i].startsWith("!"))
          {
            // The separator stays empty for the first entry and becomes "," once the list has
            // content. So "'A'" followed by C becomes "'A','C'".
            if (notIn.length() > 0)
            {
              notInSep = ",";
            }
            notIn = notIn + notInSep + "'" + classNames[i].substring(1) + "'";
          }
          else
          {
            if (in.length() > 0)
            {
              inSep = ",";
            }
            in = in + inSep + "'" + classNames[i] + "'";
          }
        }
      }
      if (notIn.length() > 0)
      {
        notIn = "classname not in (" + notIn + ")";
      }
      if (in.length() > 0)
      {
        in = "classname in (" + in + ")";
      }
      if ((notIn.length() > 0) && (in.length() > 0))
      {
        statement = "and (" + notIn + " and " + in + ")";
      }
      else if (notIn.length() > 0)
      {
        statement = "and (" + notIn + ")";
      }
      else if (in.length() > 0)
      {
        statement = "and (" + in + ")";
      }
    }
    // Binds SUBID and then a bit mask. (VALUE & ?) > 0 keeps rows sharing at least one bit with
    // the mask, and the newest rows come first.
    ret = "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and (VALUE & ?) > 0 "
        + statement
        + " order by CREATEDATE desc";
    return ret;
  }
  
  @Override
  public String getEAStatement3()
  {
    return "select * from EVENTASSISTANCE where ID=? and SUBID=? for update";
  }
  
  @Override
  public String getEAStatement4()
  {
    // Clears the bits given by the first parameter from one entry's VALUE. For example, VALUE 6
    // with parameter 2 becomes 6 & ~2 = 4.
    return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=? and ID=?";
  }
  
  @Override
  public String getEAStatement5()
  {
    return "select * from EVENTASSISTANCE where SUBID=? for update";
  }
  
  @Override
  public String getEAStatement6()
  {
    // Same bit clearing as getEAStatement4, but applied to every entry of the SUBID rather than
    // one ID.
    return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=?";
  }
  
  @Override
  public String getEAStatement7()
  {
    return "delete from EVENTASSISTANCE where ID=?";
  }
  
  @Override
  public String getEAStatement8()
  {
    // Takes six parameters, bound in the listed column order.
    return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?)";
  }
  
  // indexer 

  @Override
  public String getIndexStatement1()
  {
    // Index statements 1 to 4 empty the three index tables and reseed the sequence, so statement 4
    // must run after statement 3.
    return "delete from INDEX_DOCUMENT_T";
  }
  
  @Override
  public String getIndexStatement2()
  {
    return "delete from INDEX_CONTENT_T";
  }
  
  @Override
  public String getIndexStatement3()
  {
    return "delete from INDEX_SEQUENCE_T";
  }
  
  @Override
  public String getIndexStatement4()
  {
    // Seeds the ROI_SEQUENCE row with 1000. Statements 6 and 7 read and write only this row.
    return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";
  }
  
  @Override
  public String getIndexStatement5()
  {
    return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement6()
  {
    return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
  }
  
  @Override
  public String getIndexStatement7()
  {
    // The caller binds the new value it derived from the value read by getIndexStatement6. This
    // statement does no incrementing itself.
    return "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";
  }
  
  @Override
  public String getIndexStatement8()
  {
    return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";
  }
  
  @Override
  public String getIndexStatement9()
  {
    return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement10()
  {
    return "delete from INDEX_CONTENT_T where DOCID=?";
  }
  
  @Override
  public String getIndexStatement11()
  {
    return "delete from INDEX_DOCUMENT_T where ID=?";
  }
  
  @Override
  public String getIndexStatement12()
  {
    return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
  }

  @Override
  public String getIndexStatement12InitReadOnly()
  {
    return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement13()
  {
    return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement14()
  {
    return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement15()
  {
    return "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement16()
  {
    return "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement17()
  {
    return "select LENGTH from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement18()
  {
    return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";
  }
  
  @Override
  public String getIndexStatement19()
  {
    return "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
  }
  
  @Override
  public String getIndexStatement20()
  {
    // Inserts a directory entry with ID 0 and leaves LENGTH and BLOCKSIZE unset.
    return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME) VALUES (0,?,?)";
  }
  
  @Override
  public String getIndexStatement21()
  {
    return "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
  }

  @Override
  public String getIndexStatement22()
  {
    return "select ID,BLOCKSIZE from index_document_t order by id";
  }
  
  @Override
  public String getIndexStatement23()
  {
    return "select count(*) from index_content_t where docid=?";
  }
  
  @Override
  public String getIndexStatement24()
  {
    return "select CONTENT from index_content_t where id=? and docid=?";
  }

  @Override
  public String getIndexStatement25()
  {
    return "update index_document_t set length=? where id=?";
  }
  
  @Override
  public String getCyckleCheckerStatement01()
  {
    // TRUNCATE empties FPRCYCLE completely before the cycle checker inserts its
    // LEVEL/LEFTOBJECT/RIGHTOBJECT rows again.
    return "truncate table FPRCYCLE";
  }
  
  @Override
  public String getCyckleCheckerStatement02()
  {
    return "insert into FPRCYCLE (LEVEL,LEFTOBJECT,RIGHTOBJECT) values (?,?,?)";
  }
  
  @Override
  public String getCyckleCheckerStatement03()
  {
    // Returns the rows leading from one left object below a level bound, ordered by ascending
    // level.
    return "select LEVEL,LEFTOBJECT,RIGHTOBJECT from FPRCYCLE  where LEFTOBJECT = ? and LEVEL < ? order by LEVEL";
  }
  
  @Override
  public String getCyckleCheckerStatement04()
  {
    return "select LEVEL from FPRCYCLE  where RIGHTOBJECT = ? order by LEVEL";
  }
  
  @Override
  public String getCyckleCheckerStatement05()
  {
    return "delete from FPRCYCLE  where RIGHTOBJECT = ? and LEFTOBJECT = ?";
  }
  
  @Override
  public String getCyckleCheckerStatement05Check()
  {
    // Counts the pair that getCyckleCheckerStatement05 would delete, so a caller can check for it
    // before deleting.
    return "select count(*) from FPRCYCLE  where RIGHTOBJECT = ? and LEFTOBJECT = ?";
  }
  
  /**
   * Overwrites the CONTENT of one existing block with the first endPointer bytes of internBuffer.
   * Here id is the DOCID and contentId is the block ID, the reverse of the naming in the insert
   * method below. endPointer must lie between 0 and internBuffer.length, and it is narrowed to
   * int.
   */
  @Override
  public void indexDBOutputStreamUpdateContent(final Connection conn, final byte[] internBuffer, final long endPointer, final long id, final long contentId)
      throws IOException
  {
    PreparedStatement pstmt = null;
    try
    {
      pstmt = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
      final ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int) endPointer);
      pstmt.setBinaryStream(1, bais, (int) endPointer);
      pstmt.setLong(2, id);
      pstmt.setLong(3, contentId);
      pstmt.executeUpdate();
      // Closing and nulling here means the finally block finds null and does not close the
      // statement a second time.
      pstmt.close();
      pstmt = null;
    }
    catch (final SQLException e)
    {
      // The SQLException is printed and replaced by an IOException with a fixed message. The
      // original exception is not attached as the cause.
      e.printStackTrace(System.err);
      throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
    }
    finally
    {
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (final Exception e)
      {
      }
    }
  }
  
  /**
   * Inserts a new block: seqId becomes the block ID, id becomes the DOCID, and CONTENT receives
   * the first endPointer bytes of internBuffer. Failures are reported the same way as in the
   * update method above.
   */
  @Override
  public void indexDBOutputStreamInsertContent(final Connection conn, final byte[] internBuffer, final long endPointer, final long seqId, final long id)
      throws IOException
  {
    PreparedStatement pstmt = null;
    try
    {
      // neuer Inhalt einfügen
      pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
      final ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int) endPointer);
      pstmt.setLong(1, seqId);
      pstmt.setLong(2, id);
      pstmt.setBinaryStream(3, bais, (int) endPointer);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = null;
    }
    catch (final SQLException e)
    {
      e.printStackTrace(System.err);
      throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
    }
    finally
    {
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (final Exception e)
      {
      }
    }
  }
  
  /**
   * Copies every content block of sourceDocId from sourceTableName into destinationTableName under
   * destinationDocId, keeping each block's ID. Any blocks the destination already has for that
   * document are removed first. With isMove, the source blocks are deleted after all copies
   * succeed. Any exception is printed and handed to ExceptionUtils.handleException. The table
   * names are inserted into the SQL text as given.
   */
  @Override
  public void contentEJBMoveOrCopyContent(final Connection conn, final Long sourceDocId, final Long destinationDocId, final boolean isMove, final String sourceTableName,
      final String destinationTableName)
      throws Exception
  {
    PreparedStatement pstmt = null;
    PreparedStatement pstmtSo = null;
    PreparedStatement pstmtDe = null;
    ResultSet rs = null;
    ConnectionUtils cu = null;
    try
    {
      long contentSize = 0;
      // Auswahl nach IDs aus der sourceTable
      pstmt = conn.prepareStatement("select id from " + sourceTableName + " where docid=?");
      pstmt.setLong(1, sourceDocId.longValue());
      rs = pstmt.executeQuery();
      if (rs != null)
      {
        // Prepared once with DOCID bound. Only the block ID is rebound inside the loop.
        pstmtSo = conn.prepareStatement("select content from " + sourceTableName + " where docid=? and id=?");
        pstmtSo.setLong(1, sourceDocId.longValue());
        // Existieren bereits Blöcke in der DestinationTable? Falls ja -> löschen
        pstmtDe = conn.prepareStatement("select count(*) from " + destinationTableName + " where docid=?");
        pstmtDe.setLong(1, destinationDocId.longValue());
        ResultSet rs1 = pstmtDe.executeQuery();
        // count(*) always returns exactly one row, so next() is called without checking its
        // result.
        rs1.next();
        final int count = rs1.getInt(1);
        if (count > 0)
        {
          pstmtDe.close();
          pstmtDe = null;
          pstmtDe = conn.prepareStatement("delete from " + destinationTableName + " where docid=?");
          pstmtDe.setLong(1, destinationDocId.longValue());
          pstmtDe.execute();
        }
        // Closes whichever statement pstmtDe holds at this point, either the count query or the
        // delete, before pstmtDe is reused for the insert.
        pstmtDe.close();
        pstmtDe = null;
        rs1.close();
        rs1 = null;
        pstmtDe = conn.prepareStatement("insert into " + destinationTableName + " (ID, DOCID, CONTENT) values (?, ?, ?)");
        // DOCID is the same for every copied block, so it is bound once here. ID and CONTENT are
        // bound again for each row.
        pstmtDe.setLong(2, destinationDocId.longValue());
        boolean delete = false;
        while (rs.next())
        {
          // delete nur setzen, wenn Blöcke vorhanden sind; gelöscht wird nach dem Kopieren
          if (isMove)
          {
            // The move flag is only raised inside the loop, so a source document with no blocks
            // causes no delete.
            delete = true;
          }
          final long id = rs.getLong(1);
          // Zu kopierende Zeile bei der sourceTable suchen
          pstmtSo.setLong(2, id);
          ResultSet rsSo = pstmtSo.executeQuery();
          // Die Ergebnis-Zeile (Blob) anspringen
          rsSo.next();
          // erst in einen byte buffer lesen, dann in die Zieltabelle schreiben
          final byte buffer[] = rsSo.getBytes(1);
          final int len = buffer.length;
          rsSo.close();
          rsSo = null;
          // in die Zieltabelle kopieren
          pstmtDe.setLong(1, id);
          // InputStream mit byte[] pufferfüllung zum kopieren nutzen
          final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
          pstmtDe.setBinaryStream(3, bais, len);
          pstmtDe.execute();
        }
        pstmtSo.close();
        pstmtSo = null;
        pstmtDe.close();
        pstmtDe = null;
        // Deleting only after the loop means an exception during copying jumps to the catch block
        // and leaves the source rows in place.
        if (delete)
        {
          // delete des source dokumentes
          pstmtSo = conn.prepareStatement("delete from " + sourceTableName + " where docid=?");
          pstmtSo.setLong(1, sourceDocId.longValue());
          pstmtSo.execute();
          pstmtSo.close();
          pstmtSo = null;
        }
      }
    }
    catch (final Exception e)
    {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    finally
    {
      try
      {
        // Only pstmt and rs are closed here. The other statements and result sets are closed on
        // the normal path above, and exceptions from close are swallowed.
        pstmt.close();
        pstmt = null;
      }
      catch (final Exception e)
      {
      }
      try
      {
        rs.close();
        rs = null;
      }
      catch (final Exception e)
      {
      }
    }
  }
  
  /**
   * Inserts one block row made of id, docId and the first len bytes of buffer. SQLExceptions are
   * not caught, so they reach the caller.
   */
  @Override
  public void contentEJBMoveContent(final Connection conn, final String tableName, final long id, final Long docId, final byte[] buffer, final int len) throws Exception
  {
    PreparedStatement pstmtDe = null;
    try
    {
      pstmtDe = conn.prepareStatement("insert into " + tableName + " (ID, DOCID, CONTENT) values (?, ?,?)");
      pstmtDe.setLong(1, id);
      pstmtDe.setLong(2, docId.longValue());
      // InputStream mit byte[] pufferfüllung zum kopieren nutzen
      final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
      pstmtDe.setBinaryStream(3, bais, len);
      pstmtDe.execute();
      // Nulling after the close stops the finally block from closing the statement again.
      pstmtDe.close();
      pstmtDe = null;
    }
    finally
    {
      try
      {
        if (pstmtDe != null)
        {
          pstmtDe.close();
          pstmtDe = null;
        }
      }
      catch (final Exception e)
      {
      }
    }
  }
  
  // ContentEJB
  @Override
  public void contentEJBTransferContent(final Connection conn, final String tableName, final long blockNumber, final Long id, final ContentTransferBean ctb) throws Exception
  {
    // Inserts one block using blockNumber as ID, id as DOCID, and the first getBufferLength()
    // bytes of the transfer bean's buffer as CONTENT.
    PreparedStatement pstmt = null;
    try
    {
      pstmt = conn.prepareStatement("insert into " + tableName + " (ID, DOCID, CONTENT) values (?, ?,?)");
      pstmt.setLong(1, blockNumber);
      pstmt.setLong(2, id.longValue());
      ByteArrayInputStream bais = null;
      bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
      pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
      pstmt.execute();
      bais = null;
    }
    finally
    {
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (final Exception e)
      {
      }
    }
  }
  
  /**
   * With update false, inserts a new block exactly as contentEJBTransferContent does. With update
   * true, replaces the CONTENT of the existing block where DOCID is id and ID is blockNumber. The
   * parameter positions differ between the two forms: in the update, CONTENT is bound first. An
   * update that matches no row does not raise an error.
   */
  @Override
  public void contentEJBTransferContentUpdate(final Connection conn, final String tableName, final boolean update, final long blockNumber, final Long id,
      final ContentTransferBean ctb)
      throws Exception
  {
    PreparedStatement pstmt = null;
    try
    {
      if (!update)
      {
        final String statement = "insert into " + tableName + " (ID, DOCID, CONTENT) values (?, ?,?)";
        pstmt = conn.prepareStatement(statement);
        pstmt.setLong(1, blockNumber);
        pstmt.setLong(2, id.longValue());
        final ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
        pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
      }
      else
      {
        final String statement = "update " + tableName + " set CONTENT=? where " + "DOCID = ? and ID = ?";
        pstmt = conn.prepareStatement(statement);
        // The buffer length is widened to long and narrowed back to int for the stream, so the
        // value is unchanged.
        final long amount = ctb.getBufferLength();
        final ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, (int) amount);
        pstmt.setBinaryStream(1, bais, (int) amount);
        pstmt.setLong(2, id.longValue());
        pstmt.setLong(3, blockNumber);
      }
      pstmt.execute();
    }
    finally
    {
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (final Exception e)
      {
      }
    }
  }
  
  // getDbSize
  @Override
  public long getDbSize(final Connection conn) throws Exception
  {
    PreparedStatement pstmt = null;
    final long totalBytes = 0;
    return totalBytes;
  }
  
  // SearchEJB
  @Override
  public String replaceWildCards(final String s) throws Exception
  {
    // Doubles each '%' but leaves "\%" sequences as they are. A temporary marker stands in for
    // "\%" while the doubling runs; the marker contains no '%', so it survives and is then turned
    // back. For example, "50%\%x" becomes "50%" + marker + "x", then "50%%" + marker + "x", then
    // "50%%\%x". Null and strings without '%' are returned unchanged.
    String sNew = s;
    // jedes '%' in ein '%%' wandeln, vorhandene "\%" bleiben erhalten
    if ((sNew != null) && (sNew.indexOf("%") >= 0))
    {
      final StringUtils su = new StringUtils();
      sNew = su.strReplace(sNew, "\\%", "_xx_xx__xx__________B S P____________xx");
      sNew = su.strReplace(sNew, "%", "%%");
      sNew = su.strReplace(sNew, "_xx_xx__xx__________B S P____________xx", "\\%");
    }
    return sNew;
  }
  
  @Override
  public String escapeWildCards(final String value, final int qualifier, final boolean caseInsensitive) throws Exception
  {
    // Returns the value as given, whatever the qualifier and case-insensitivity flag.
    return value;
  }
  
  @Override
  // SearchEJB
  public String[] getLower(final String tablename, final String attributename) throws Exception
  {
    // Builds a prefix/suffix pair that wraps a column expression. The pair is empty only for table
    // GlobalObject with attribute Name, matched ignoring case. For example,
    // ("GLOBALOBJECT","name") gives {"",""}, while ("MailObject","Subject") or any null argument
    // gives {"lower(",")"}.
    boolean returnLower = true;
    
    if ((tablename != null) && (attributename != null))
    {
      // für GlobalObject.Name wird kein lower() verwendet
      if (tablename.equalsIgnoreCase("GlobalObject") && attributename.equalsIgnoreCase("Name"))
      {
        returnLower = false;
      }
    }
    
    final String[] lower = new String[2];
    if (returnLower)
    {
      lower[0] = "lower(";
      lower[1] = ")";
    }
    else
    {
      lower[0] = "";
      lower[1] = "";
    }
    return lower;
  }
  
  @Override
  public String getCryptKeyStatementInsertKeys()
  {
    // Takes three parameters in column order: IDENT, then the public key, then the private key.
    return "insert into CRYPTKEYS (IDENT,PUBLICKEY,PRIVATEKEY) values (?,?,?)";
  }
  
  @Override
  public String getCryptKeyStatementDeleteKeys()
  {
    return "delete from CRYPTKEYS where IDENT=?";
  }
  
  @Override
  public String getCryptKeyStatementSelectPublicKey()
  {
    return "select PUBLICKEY from CRYPTKEYS where IDENT=?";
  }
  
  @Override
  public String getCryptKeyStatementSelectPrivatKey()
  {
    return "select PRIVATEKEY from CRYPTKEYS where IDENT=?";
  }
  
  @Override
  public String getCryptKeyClassesStatementRegisterClass()
  {
    return "insert into CRYPTKEYCLASSES (IDENT,CLASS) values (?,?)";
  }
  
  @Override
  public String getCryptKeyClassesStatementUnregisterClass()
  {
    return "delete from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
  }
  
  @Override
  public String getCryptKeyClassesStatementSelectClass()
  {
    return "select CLASS from CRYPTKEYCLASSES where IDENT=?";
  }
  
  @Override
  public String getCryptKeyClassesStatementEntryExists()
  {
    return "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
  }
  
  /**
   * Builds a UNION of two selects that differ only in the constant seen value and in EXISTS versus
   * NOT EXISTS on a user access newer than the last content change. As a result, each mail falls
   * into exactly one branch. Each branch takes, in order: LEFTOBJECT, FILTERDATE when
   * selectFromDate is not null, DELETOR, one CLASSID per class id, five ACL values unless isAdmin,
   * then ACCESSUSER. For example, two class ids with a date and no admin rights need 11 values per
   * branch, 22 in all.
   */
  @Override
  public String getImapMailboxAllMails(final int amountOfClassIds, final Long selectFromDate, final boolean isAdmin)
  {
    final StringBuffer classIds = new StringBuffer();
    String clause = null;
    // Joins the CLASSID tests with " OR ". For example, 2 gives "roi_0.CLASSID=? OR
    // roi_0.CLASSID=?". The clause stays null on the first pass, so no OR comes before the first
    // test.
    for (int i = 0; i < amountOfClassIds; i++)
    {
      if (clause != null)
      {
        classIds.append(clause);
      }
      else
      {
        // das OR wird für den zweiten, dritten usw. classId benötigt.
        clause = " OR ";
      }
      classIds.append("roi_0.CLASSID=?");
    }
    final StringBuffer selectStmt = new StringBuffer();
    selectStmt.append("(select ");
    selectStmt.append("roi_1.id AS uid, ");
    selectStmt.append("roi_0.id, ");
    selectStmt.append("roi_0.CREATEDATE, ");
    selectStmt.append("roi_3.rfc822date, ");
    selectStmt.append("roi_3.deleted, ");
    selectStmt.append("roi_3.answered, ");
    selectStmt.append("roi_3.flagged, ");
    // seen = true(1), wenn ein Zugriff nach der letzten Inhaltsänderung existiert
    selectStmt.append("1 AS seen, ");
    selectStmt.append("roi_3.draft, ");
    selectStmt.append("roi_3.recent ");
    selectStmt.append("from ");
    selectStmt.append("GLOBALOBJECT roi_0, ");
    selectStmt.append("RELATIONOBJECT roi_1, ");
    selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
    selectStmt.append("MAILOBJECT roi_3");
    // The ACL tables are joined only for non-admin users, and the rights check below depends on
    // them.
    if (!isAdmin)
    {
      selectStmt.append(", ACLUSERTABLE roi_au, ");
      selectStmt.append("ACLOBJECTTABLE roi_aot");
    }
    selectStmt.append(" where ");
    selectStmt.append("roi_1.LEFTOBJECT=? and ");
    // ab Änderungsdatum ...
    if (selectFromDate != null)
    {
      selectStmt.append("roi_1.FILTERDATE>=? and ");
    }
    // The rows that pass are those not deleted (DELETOR 0) or deleted by the user bound here.
    selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
    selectStmt.append("and ");
    selectStmt.append("((");
    selectStmt.append(classIds);
    selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
    if (!isAdmin)
    {
      // Rechtepruefung ...
      selectStmt.append("and ");
      selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
      selectStmt.append("and ");
      selectStmt.append("( ");
      selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
      selectStmt.append("or ");
      // These are the same three ACL alternatives as in getObjectAccessSelect: the owner with
      // USERID 0, a non-owner with USERID 999 and no revoke, or a non-owner with an explicit
      // USERID.
      selectStmt.append("(roi_0.OWNER!=? " + "and roi_au.USERID=999 " + "and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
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
    // UNION also removes duplicate rows. Since the two branches differ in seen, any duplicates can
    // only come from within one branch.
    selectStmt.append("UNION ");
    selectStmt.append("(select ");
    selectStmt.append("roi_1.id AS uid, ");
    selectStmt.append("roi_0.id, ");
    selectStmt.append("roi_0.CREATEDATE, ");
    selectStmt.append("roi_3.rfc822date, ");
    selectStmt.append("roi_3.deleted, ");
    selectStmt.append("roi_3.answered, ");
    selectStmt.append("roi_3.flagged, ");
    // seen = false(0), wenn kein Zugriff nach der letzten Inhaltsänderung existiert
    selectStmt.append("0 AS seen, ");
    selectStmt.append("roi_3.draft, ");
    selectStmt.append("roi_3.recent ");
    selectStmt.append("from ");
    selectStmt.append("GLOBALOBJECT roi_0, ");
    selectStmt.append("RELATIONOBJECT roi_1, ");
    selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
    selectStmt.append("MAILOBJECT roi_3");
    if (!isAdmin)
    {
      selectStmt.append(", ACLUSERTABLE roi_au, ");
      selectStmt.append("ACLOBJECTTABLE roi_aot");
    }
    selectStmt.append(" where ");
    selectStmt.append("roi_1.LEFTOBJECT=? and ");
    // ab Änderungsdatum ...
    if (selectFromDate != null)
    {
      selectStmt.append("roi_1.FILTERDATE>=? and ");
    }
    selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
    selectStmt.append("and ");
    selectStmt.append("((");
    selectStmt.append(classIds);
    selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
    if (!isAdmin)
    {
      // Rechtepruefung ...
      selectStmt.append("and ");
      selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
      selectStmt.append("and ");
      selectStmt.append("( ");
      selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
      selectStmt.append("or ");
      selectStmt.append("(roi_0.OWNER!=? " + "and roi_au.USERID=999 " + "and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
      selectStmt.append("or ");
      selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
    }
    selectStmt.append("and ");
    selectStmt.append("NOT EXISTS (select fdo.id from ");
    selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
    selectStmt.append("where ");
    selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
    selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
    // Sorts by the relation row id, newest first.
    selectStmt.append("order by uid desc");
    return selectStmt.toString();
  }
  
  @Override
  public String getCredentialManagerSelect()
  {
    // Takes three parameters: the distinguished name, then a value for PASSWORD, then a value for
    // LMPASSWORD. A count above 0 means the name matched with either password column.
    return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ? OR LMPASSWORD = ?)";
  }
  
  @Override
  public String getQualifierStatement(final int qual, final boolean isCI)
  {
    // Passes a null attrValue, so codes 10 and 11 called through this overload produce " in (null)
    // " and " not in (null) ".
    return getQualifierStatement(qual, isCI, null);
  }
  
  /**
   * Maps qualifier codes to comparison text: 0 =, 1 <, 2 <=, 3 >, 4 >=, 5 !=, 6 IS NULL, 7 IS NOT
   * NULL, 8 like, 9 not like, 10 in, 11 not in. Codes 6 and 7 contain no placeholder, so no value
   * is bound for them. Codes 10 and 11 place attrValue into the text as it stands; for example,
   * "1,2,3" gives " in (1,2,3) ". Any other code returns null.
   */
  @Override
  public String getQualifierStatement(final int qual, final boolean isCI, final String attrValue)
  {
    // Auswahl des Qualifiers
    String retQual = null;
    if (qual == 0)
    {
      retQual = "= ?";
    }
    else if (qual == 1)
    {
      retQual = "< ?";
    }
    else if (qual == 2)
    {
      retQual = "<= ?";
    }
    if (qual == 3)
    {
      retQual = "> ?";
    }
    else if (qual == 4)
    {
      retQual = ">= ?";
    }
    else if (qual == 5)
    {
      retQual = "!= ?";
    }
    else if (qual == 6)
    {
      retQual = " IS NULL ";
    }
    else if (qual == 7)
    {
      retQual = " IS NOT NULL ";
    }
    else if (qual == 8)
    {
      retQual = " like ?";
    }
    else if (qual == 9)
    {
      retQual = " not like ?";
      
    }
    else if (qual == 10)
    {
      retQual = " in (" + attrValue + ") ";
      
    }
    else if (qual == 11)
    {
      retQual = " not in (" + attrValue + ") ";
      
    }
    return retQual;
  }
  
  @Override
  public String getDistinctByGroupBy()
  {
    return "";
  }
  
  @Override
  public String getDistinct()
  {
    return "";
  }
  
  @Override
  public byte[] getBlob(final ResultSet rs) throws SQLException
  {
    // Reads the whole blob in column 1 of the current row. The length is narrowed to int, and Blob
    // positions start at 1.
    final Blob blob = rs.getBlob(1);
    final int len = (int) blob.length();
    return blob.getBytes(1, len);
  }
  
  // DeleteTriggerEJB
  
  // löscht die Zeile mit der id aus jeder Tabelle in delTableAL
  @Override
  public void deleteTables(final Connection conn, final String delTables, final String delTablesFrom, final String delWhere, final ArrayList delTableAL,
      final Long id)
      throws SQLException
  {
    // Only delTableAL and id are used. Each list element must be a String table name, and each
    // table loses its row with that id. A null list deletes nothing.
    PreparedStatement pstmtDel;
    if (delTableAL != null)
    {
      final int len = delTableAL.size();
      for (int i = 0; i < len; i++)
      {
        final String table = (String) delTableAL.get(i);
        final String stmt = "delete from " + table + " where id=?";
        pstmtDel = conn.prepareStatement(stmt);
        pstmtDel.setLong(1, id.longValue());
        pstmtDel.execute();
        pstmtDel.close();
        pstmtDel = null;
      }
    }
  }
  
  @Override
  public String buildConcat(final String[] elements)
  {
    // Joins the elements with "+", SQL Server's string concatenation operator. For example,
    // {"a","b","c"} gives "a+b+c", while null or empty gives "". The variable colon holds the
    // separator, which is empty before the first element.
    String retS = "";
    String colon = "";
    if (elements != null)
    {
      final int len = elements.length;
      for (int i = 0; i < len; i++)
      {
        retS = retS + colon + elements[i];
        colon = "+";
      }
    }
    return retS;
  }
  
  @Override
  public String buildConcatIf(final String[] elements, final boolean[] withIf)
  {
    // withIf must have at least as many entries as elements. A flagged element is wrapped so that
    // its empty-length value becomes ''. For example, {"a","b"} with {false,true} gives "a+case
    // when len(b) > 0 then b else '' end".
    String retS = "";
    String colon = "";
    if (elements != null)
    {
      final int len = elements.length;
      for (int i = 0; i < len; i++)
      {
        if (!withIf[i])
        {
          retS = retS + colon + elements[i];
        }
        else
        {
          retS = retS + colon + "case when len(" + elements[i] + ") > 0 then " + elements[i] + " else '' end";
        }
        colon = "+";
      }
    }
    return retS;
  }
  
  @Override
  public String buildCIWhere(final String field, final String value)
  {
    // value is inserted as given, so the caller supplies the quotes or a placeholder. Case
    // handling depends on the column collation, not on this text.
    return field + " like " + value;
  }
  
  @Override
  public String buildIf(final String stmt, final String trueValue, final String falseValue)
  {
    return "case when " + stmt + " then " + trueValue + " else " + falseValue + " end";
  }
  
  @Override
  public String buildLength(final String field)
  {
    // SQL Server's LEN does not count trailing spaces.
    return "len(" + field + ")";
  }
  
  @Override
  public String getTextComparator()
  {
    return " like ";
  }
  
  @Override
  public String castLongToString(final String s)
  {
    // CAST to varchar without a length allows 30 characters, which is enough for any bigint value.
    final String retS = "cast(" + s + " as varchar)";
    return retS;
  }

  @Override
  public long getSequenceId(final Connection conn) throws SQLException
  {
    // Inserting a row of default values lets the table's identity column generate the next id. The
    // value returned comes from DatabaseUtils.insert.
    return DatabaseUtils.insert(conn, "insert into ROIOBJECTID default values", null);
  }

  /**
   * An id inserted as it is (IDENTITY_INSERT) lifts the identity of the table above it.
   */
  @Override
  public void setSequenceIdAbove(final Connection conn, final long id) throws SQLException
  {
    // The insert happens only when the current maximum is below id. For example, with a maximum of
    // 500 and id 700, 700 is inserted explicitly; with a maximum of 800, nothing is done.
    if (DatabaseUtils.queryLong(conn, "select max(ID) from ROIOBJECTID", null) < id)
    {
      // IDENTITY_INSERT has to be switched on for the explicit ID insert and switched off
      // afterwards, in this order.
      final String[] statements = { "set IDENTITY_INSERT ROIOBJECTID on", "insert into ROIOBJECTID (ID) values (?)", "set IDENTITY_INSERT ROIOBJECTID off" };
      for (int i = 0; i < statements.length; i++)
      {
        final PreparedStatement pstmt = conn.prepareStatement(statements[i]);
        try
        {
          // Only the middle statement has a placeholder.
          if (i == 1)
          {
            pstmt.setLong(1, id);
          }
          pstmt.execute();
        }
        finally
        {
          pstmt.close();
        }
      }
    }
  }
}
