/*
 * Generates PostgreSQL-specific SQL for a shared database interface and runs a few JDBC operations
 * directly. Most methods return fixed statement text with '?' placeholders, or build text from
 * arguments, for callers to prepare and bind. The groups cover table DDL, ACL access checks, an
 * event table used as a bit mask, a block-based index store, a cycle table, crypto key tables and
 * an IMAP mail listing. The methods that take a Connection move byte blocks between content
 * tables, read the database size, delete rows, or use the ROIOBJECTID sequence. None of the
 * instance methods read or write instance fields, so each call depends only on its arguments and
 * the connection.
 */
package valdator.roi.ejb.database.postgres;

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

public class PostgreSQLDatabaseImpl implements DatabaseInterface
{
    /**
     * Returns no LIMIT fragment, and supportsLimit reports false, so a caller that checks
     * supportsLimit first never needs this text.
     */
    public String getLimit(int size)
    {
        return null;
    }

    public boolean supportsLimit()
    {
        return false;
    }

    public String getDBName()
    {
        return "postgresql";
    }

    public int getDbInterfaceKey()
    {
        return 2;
    }

    /**
     * Leaves the column list open after the mandatory BIGINT ID column, and
     * getCreateTableEndStatement closes it with ")". Column text from getTableAttribute has no
     * leading comma, so the caller must add separators between the pieces. With table DOCS the
     * begin text is "CREATE TABLE DOCS (ID BIGINT NOT NULL".
     */
    public String getCreateTableBeginStatement(String tablename) throws Exception
    {
        return new StringBuffer().append("CREATE TABLE ")
                                 .append(tablename)
                                 .append(" (ID BIGINT NOT NULL")
                                 .toString();
    }

    public String getCreateTableEndStatement(String tablename) throws Exception
    {
        return ")";
    }

    /**
     * Maps an attribute type name to one column definition of the form "<database object name>
     * <SQL type>". For STRING named TITLE with data length 255 the result is "TITLE VARCHAR
     * (255)". A type name that no branch matches gives "", and a null datatype throws
     * NullPointerException at the first equals call.
     */
    public String getTableAttribute(String datatype, AttributeObjectClientBean attrObject)
        throws Exception
    {
        String createTableStmt = "";
        // STRING is tested in its own if, before the else-if chain that begins with CISTRING. No
        // later branch matches "STRING", so the text set here survives to the return.
        if (datatype.equals("STRING"))
        {
            int dataLen = attrObject.getDataLength();
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" VARCHAR (")
                                                .append(dataLen)
                                                .append(")")
                                                .toString();
        }
        if (datatype.equals("CISTRING"))
        {
            int dataLen = attrObject.getDataLength();
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" VARCHAR (")
                                                .append(dataLen)
                                                .append(")")
                                                .toString();
        }
        else if (datatype.equals("LONGTEXT"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" TEXT")
                                                .toString();
        }
        else if (datatype.equals("LONG"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" BIGINT")
                                                .toString();
        }
        else if (datatype.equals("BOOLEAN"))
        {
            // Booleans are stored as INTEGER columns, not as a native boolean type.
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("INTEGER"))
        {
            int dataLen = attrObject.getDataLength();
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("DOUBLE"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" NUMERIC")
                                                .toString();
        }
        else if (datatype.equals("DATABASEOBJECT"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" BIGINT")
                                                .toString();
        }
        else if (datatype.equals("GLOBALOBJECT"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" BIGINT")
                                                .toString();
        }
        else if (datatype.equals("INTERNALOBJECT"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" BIGINT")
                                                .toString();
        }
        else if (datatype.equals("DATE"))
        {
            // Dates are stored as BIGINT, the same column type used for the object reference types
            // above.
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" BIGINT")
                                                .toString();
        }
        else if (datatype.equals("DIRECTORYOBJECT"))
        {
            int dataLen = attrObject.getDataLength();
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" BIGINT")
                                                .toString();
        }
        else if (datatype.equals("BOOLEAN_ARRAY"))
        {
            // Each *_ARRAY type yields a single INTEGER column here. Only the column is declared;
            // this method does not write any element values.
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("DATE_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("INTEGER_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("LONG_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("DOUBLE_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("STRING_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("GLOBALOBJECT_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("INTERNALOBJECT_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("DATABASEOBJECT_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        else if (datatype.equals("DIRECTORYOBJECT_ARRAY"))
        {
            createTableStmt = new StringBuffer().append(createTableStmt)
                                                .append(attrObject.getDataBaseObjectName())
                                                .append(" INTEGER")
                                                .toString();
        }
        return createTableStmt;
    }

    /**
     * Adds the primary key on the id column, which is the ID column that
     * getCreateTableBeginStatement always declares.
     */
    public String getPrimaryKeyStatement(String objectname) throws Exception
    {
        return new StringBuffer().append(" alter table ")
                                 .append(objectname)
                                 .append(
            " add primary key (id)")
            .toString();
    }

    /**
     * Builds "CREATE UNIQUE INDEX IX ON T(A,B)" for unique=true. For unique=false the keyword is
     * dropped and the text has a double space before INDEX, which SQL accepts. Columns are
     * inserted exactly as given.
     */
    public String getCreateIndexStatement(String dbobject, String indexname, String columns, boolean unique)
        throws
        Exception
    {
        return new StringBuffer().append("CREATE ")
                                 .append(unique ? "UNIQUE" : "")
                                 .append(" INDEX ")
                                 .append(indexname)
                                 .append(" ON ")
                                 .append(dbobject)
                                 .append("(")
                                 .append(columns)
                                 .append(")")
                                 .toString();
    }

    public String getAlterTableAddColumn(String tablename, AttributeObjectClientBean attrObject)
        throws Exception
    {
        // Reuses getTableAttribute, so an unknown data type gives an empty column definition.
        return new StringBuffer().append("alter TABLE ")
            .append(tablename)
            .append(" add ")
            .append(getTableAttribute(attrObject.getDataType(), attrObject))
            .toString();
    }

    /**
     * These fixed names, and the column names returned just below (VALUE, OBJECTID, ATTRIBUTEID,
     * SEQUENCE), are what callers use to address the per-type array value tables.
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

    /**
     * Counts matching rows to decide access to one object. There are seven placeholders, bound in
     * this order: owner, owner, revoke user, owner, user, ACL id, object id. A row matches in
     * three cases. The caller owns the object and the ACL has a USERID 0 row. The caller does not
     * own it, the ACL has a USERID 999 row, and no ACLUSERREVOKE row exists for that ACL and user.
     * Or the caller does not own it and is listed by USERID.
     */
    public String getObjectAccessSelect()
    {
        return
            "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or (go.OWNER != ? and (au.USERID=?))) and au.ACLID = ? and go.ID = ?)";
    }

    /**
     * Lists the ACL ids that apply to one user: ACLs with a USERID 999 row that the user is not
     * revoked from, or ACLs that list the user directly. GROUP BY ACLID removes duplicates. Both
     * placeholders take the user id.
     */
    public String getObjectAccessSelectAclId()
    {
        return
            "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID";
    }

    /**
     * Deletes event rows whose VALUE bit mask has been fully cleared (0), and rows older than the
     * bound CREATEDATE.
     */
    public String getEAStatement1()
    {
        return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
    }

    /**
     * Adds a class name filter to the event select. Entries starting with "!" are excluded and all
     * others are included. For {"!A","B","C"} the filter is "and (classname not in ('A') and
     * classname in ('B','C'))". A null or empty array, or one holding only null or empty strings,
     * adds no filter.
     */
    public String getEAStatement2(String[] classnames, String column)
    {
        String statement = "";
        if (classnames != null)
        {
            if (classnames.length > 0)
            {
                String notIn = "";
                String in = "";
                String notInSep = "";
                String inSep = "";
                int len = classnames.length;
                for (int i = 0; i < len; i++)
                {
                    // Null and empty entries are skipped, so they never create an empty '' item in
                    // either list.
                    if (classnames[i] != null && classnames[i].length() > 0)
                    {
                        if (classnames[i].startsWith("!"))
                        {
                            // The separator stays "" until the list already holds one item. From
                            // then on it is "," for the rest of the loop.
                            if (notIn.length() > 0)
                            {
                                notInSep = ",";
                            }
                            // Drops the leading "!" and doubles every single quote, so a name like
                            // O'X becomes the SQL literal 'O''X'.
                            notIn = new StringBuffer().append(notIn)
                                                      .append(notInSep)
                                                      .append("'")
                                                      .append(classnames[i].substring(
                1).replace("'", "''"))
                .append("'").toString();
        }
        else
        {
            if (in.length() > 0)
            {
                inSep = ",";
            }
            in = new StringBuffer().append(in)
                                   .append(inSep)
                                   .append("'")
                                   .append(classnames[i].replace("'", "''"))
                                   .append("'")
                                   .toString();
        }
    }
}
if (notIn.length() > 0)
{
    notIn = new StringBuffer().append("classname not in (")
                              .append(notIn)
                              .append(
        ")")
        .toString();
    }
    if (in.length() > 0)
    {
        in = new StringBuffer().append("classname in (").append(in).append(")").toString();
    }
    // When both lists exist they are joined with AND: a row must be outside the excluded names and
    // inside the included names.
    if (notIn.length() > 0 && in.length() > 0)
    {
        statement = new StringBuffer().append("and (")
                                      .append(notIn)
                                      .append(" and ")
                                      .append(in)
                                      .append(
            ")")
            .toString();
    }
    else if (notIn.length() > 0)
    {
        statement = new StringBuffer().append("and (")
                                      .append(notIn)
                                      .append(")")
                                      .toString();
    }
    else if (in.length() > 0)
    {
        statement = new StringBuffer().append("and (").append(in).append(")").toString();
    }
}
}

// VALUE is used as a bit mask. A row is returned when it shares at least one bit with the bound
// mask. Rows come newest first, and the class filter, if any, is placed before the ORDER BY.
String retStatement = new StringBuffer().append(
    "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and (VALUE & (?)) > 0 ")
    .append(statement)
    .append(" order by CREATEDATE desc")
    .toString();
return retStatement;
}

/**
 * FOR UPDATE locks the selected rows until the surrounding transaction ends, so it only protects
 * anything while auto-commit is off.
 */
public String getEAStatement3()
{
    return
        "select * from EVENTASSISTANCE where ID=? and SUBID=? for update";
    }

    /**
     * Clears the bound mask bits from one event row. Statement 6 does the same for all rows of a
     * SUBID. Rows left at 0 are later removed by statement 1.
     */
    public String getEAStatement4()
    {
        return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)) where SUBID=? and ID=?";
    }

    public String getEAStatement5()
    {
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

    /**
     * The six placeholders follow the column order shown: ID, SUBID, VALUE, CREATEDATE, TYPE,
     * CLASSNAME.
     */
    public String getEAStatement8()
    {
        return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?)";
    }

    /**
     * Statements 1 to 4 reset the index store: they empty the document, content and sequence
     * tables, then seed the ROI_SEQUENCE counter at 1000.
     */
    public String getIndexStatement1()
    {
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
        return
            "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";
    }

    public String getIndexStatement5()
    {
        return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
    }

    /**
     * Statements 6 and 7 read the ROI_SEQUENCE counter and write back a new value. Whoever calls
     * them supplies the increment and the ordering between the two.
     */
    public String getIndexStatement6()
    {
        return
            "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
    }

    public String getIndexStatement7()
    {
        return
            "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";
    }

    /**
     * INDEX_DOCUMENT_T holds one row per index file, identified by NAME within DIRECTORY_NAME. Its
     * bytes are stored as blocks in INDEX_CONTENT_T, keyed by DOCID and block ID.
     */
    public String getIndexStatement8()
    {
        return
            "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";
    }

    public String getIndexStatement9()
    {
        return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
    }

    public String getIndexStatement10()
    {
        return
            "delete from INDEX_CONTENT_T where DOCID=?";
    }

    public String getIndexStatement11()
    {
        return "delete from INDEX_DOCUMENT_T where ID=?";
    }

    public String getIndexStatement12()
    {
        return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
    }

    /**
     * Returns the name, id, length and block size of every file in a directory in one query, where
     * statement 12 returns names only.
     */
    public String getIndexStatement12InitReadOnly()
    {
        return
            "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
    }

    public String getIndexStatement13()
    {
        return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
    }

    public String getIndexStatement14()
    {
        return
            "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
    }

    /**
     * LASTMODIFIED is read by statement 14 and written by 15. Statement 18 sets length and
     * modification time together by document id.
     */
    public String getIndexStatement15()
    {
        return
            "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";
    }

    public String getIndexStatement16()
    {
        return
            "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";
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
        return
            "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
    }

    /**
     * Creates a document row with ID fixed at 0, and only the name and directory bound.
     */
    public String getIndexStatement20()
    {
        return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME) VALUES (0,?,?)";
    }

    public String getIndexStatement21()
    {
        return
            "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
    }

    /**
     * Lists every document id with its block size in id order, across all directories. Statement
     * 23 counts a document's blocks and statement 24 reads one of them.
     */
    public String getIndexStatement22()
    {
        return "select ID,BLOCKSIZE from index_document_t order by id";
    }

    public String getIndexStatement23()
    {
        return "select count(*) from index_content_t where docid=?";
    }

    public String getIndexStatement24()
    {
        return
            "select CONTENT from index_content_t where id=? and docid=?";
    }

    public String getIndexStatement25()
    {
        return
            "update index_document_t set length=? where id=?";
    }

    /**
     * FPRCYCLE stores LEVEL, LEFTOBJECT and RIGHTOBJECT triples. TRUNCATE clears all of them
     * before a new pass, and statements 3 and 4 read them in LEVEL order.
     */
    public String getCyckleCheckerStatement01()
    {
        return "truncate table FPRCYCLE";
    }

    public String getCyckleCheckerStatement02()
    {
        return
            "insert into FPRCYCLE (LEVEL,LEFTOBJECT,RIGHTOBJECT) values (?,?,?)";
    }

    public String getCyckleCheckerStatement03()
    {
        return
            "select LEVEL,LEFTOBJECT,RIGHTOBJECT from FPRCYCLE  where LEFTOBJECT = ? and LEVEL < ? order by LEVEL";
    }

    public String getCyckleCheckerStatement04()
    {
        return "select LEVEL from FPRCYCLE  where RIGHTOBJECT = ? order by LEVEL";
    }

    public String getCyckleCheckerStatement05()
    {
        return
            "delete from FPRCYCLE  where RIGHTOBJECT = ? and LEFTOBJECT = ?";
    }

    /**
     * Counts the exact pair that statement 05 would delete, so a caller can test for it before
     * deleting.
     */
    public String getCyckleCheckerStatement05Check()
    {
        return
            "select count(*) from FPRCYCLE  where RIGHTOBJECT = ? and LEFTOBJECT = ?";
    }

    /**
     * Overwrites one stored block with the first endPointer bytes of internBuffer. The id argument
     * binds DOCID and contentId binds the block ID. Any SQLException is printed and rethrown as an
     * IOException without its cause.
     */
    public void indexDBOutputStreamUpdateContent(Connection conn, byte[] internBuffer,
                                                 long endPointer, long id, long contentId) throws IOException
    {

        PreparedStatement pstmt = null;
        try
        {
            pstmt =
                conn.
                prepareStatement(
                "update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
            // ByteArrayInputStream limits the stream to the buffer's own length, so an endPointer
            // larger than the array yields fewer bytes than the length passed to setBinaryStream.
            ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0,
                (int) endPointer);
            pstmt.setBinaryStream(1, bais, (int) endPointer);
            pstmt.setLong(2, id);
            pstmt.setLong(3, contentId);
            pstmt.executeUpdate();
            pstmt.close();
            // The statement is nulled after a successful close so the finally block does not close
            // it again. Close errors in finally are ignored.
            pstmt = null;
        }
        catch (SQLException e)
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
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Inserts a new block whose ID is seqId and whose DOCID is id. Note the argument roles are
     * reversed compared with the update method above, where id also binds DOCID but the second
     * long binds ID. SQLException is handled the same way.
     */
    public void indexDBOutputStreamInsertContent(Connection conn, byte[] internBuffer,
                                                 long endPointer, long seqId, long id) throws IOException
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt =
                conn.
                prepareStatement(
                "insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
            ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0,
                (int) endPointer);
            pstmt.setLong(1, seqId);
            pstmt.setLong(2, id);
            pstmt.setBinaryStream(3, bais, (int) endPointer);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
        }
        catch (SQLException e)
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
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Copies every block of one document into another document, in the same or another content
     * table, and deletes the source blocks when isMove is true. The destination document is
     * emptied first, then each source block is read by its ID and inserted with the same ID under
     * the destination DOCID. Table names are inserted into the SQL as given.
     */
    public void contentEJBMoveOrCopyContent(Connection conn, Long sourceDocId,
                                            Long destinationDocId,
                                            boolean isMove, String sourceTableName, String destinationTableName)
        throws Exception
    {

        PreparedStatement pstmt = null;
        PreparedStatement pstmtSo = null;
        PreparedStatement pstmtDe = null;
        ResultSet rs = null;
        try
        {
            // This first query supplies the block IDs. Its result set stays open while the other
            // statements on this connection run inside the loop.
            pstmt =
                conn.
                prepareStatement(new StringBuffer().append("select id from ")
                                                   .append(sourceTableName)
                                                   .append(" where docid=?")
                                                   .toString());
            pstmt.setLong(1, sourceDocId.longValue());
            rs = pstmt.executeQuery();
            if (rs != null)
            {
                pstmtSo =
                    conn.
                    prepareStatement(new StringBuffer().append("select content from ")
                                                       .append(sourceTableName)
                                                       .append(
                    " where docid=? and id=?")
                    .toString());
                pstmtSo.setLong(1, sourceDocId.longValue());
                // count(*) always returns one row, so the unchecked next() is safe to rely on
                // here.
                pstmtDe =
                    conn.
                    prepareStatement(new StringBuffer().append("select count(*) from ")
                                                       .append(destinationTableName)
                                                       .append(
                    " where docid=?")
                    .toString());
                pstmtDe.setLong(1, destinationDocId.longValue());
                ResultSet rs1 = pstmtDe.executeQuery();
                rs1.next();
                int count = rs1.getInt(1);
                // Existing destination blocks are deleted before the insert. Without this, copying
                // onto a document that already has blocks would leave old blocks mixed in or
                // repeat block IDs.
                if (count > 0)
                {
                    pstmtDe.close();
                    pstmtDe = null;
                    pstmtDe =
                        conn.
                        prepareStatement(new StringBuffer().append("delete from ")
                                                           .append(destinationTableName)
                                                           .append(" where docid=?")
                                                           .toString());
                    pstmtDe.setLong(1, destinationDocId.longValue());
                    pstmtDe.execute();
                }
                pstmtDe.close();
                pstmtDe = null;
                rs1.close();
                rs1 = null;
                // DOCID (parameter 2) is bound once for all inserts. Only ID and CONTENT change
                // for each block.
                pstmtDe =
                    conn.
                    prepareStatement(new StringBuffer().append("insert into ")
                                                       .append(destinationTableName)
                                                       .append(
                    " (ID, DOCID, CONTENT) values (?, ?, ?)")
                    .toString());
                pstmtDe.setLong(2, destinationDocId.longValue());
                boolean delete = false;
                // For every source block ID, this fetches the CONTENT bytes and inserts them
                // unchanged. A NULL CONTENT makes buffer.length throw, and that exception goes to
                // the catch below.
                while (rs.next())
                {
                    if (isMove)
                    {
                        delete = true;
                    }
                    long id = rs.getLong(1);
                    int len = 0;
                    pstmtSo.setLong(2, id);
                    ResultSet rsSo = pstmtSo.executeQuery();
                    rsSo.next();
                    byte[] buffer = rsSo.getBytes(1);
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
                // The source rows are removed only for a move that copied at least one block, and
                // only after every insert has run.
                if (delete == true)
                {
                    pstmtSo =
                        conn.
                        prepareStatement(new StringBuffer().append("delete from ")
                                                           .append(sourceTableName)
                                                           .append(" where docid=?")
                                                           .toString());
                    pstmtSo.setLong(1, sourceDocId.longValue());
                    pstmtSo.execute();
                    pstmtSo.close();
                    pstmtSo = null;
                }
            }
        }
        catch (Exception e)
        {
            // Each exception is printed and then passed to ExceptionUtils.handleException. Whether
            // the caller sees a failure depends on that method.
            e.printStackTrace(System.err);
            ExceptionUtils.handleException(e);
        }
        finally
        {
            // Only the first statement and its result set are closed here. Close errors, including
            // those on a statement that was never created, are ignored.
            try
            {
                pstmt.close();
                pstmt = null;
            }
            catch (Exception e)
            {

            }
            try
            {
                rs.close();
                rs = null;
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Inserts one content block (ID = number, DOCID = id) holding the first len bytes of buffer.
     * SQL errors are not caught and go to the caller after the statement is closed.
     */
    public void contentEJBMoveContent(Connection conn, String tableName,
                                      long number, Long id, byte[] buffer, int len) throws Exception
    {
        PreparedStatement pstmtDe = null;
        try
        {
            pstmtDe =
                conn.
                prepareStatement(new StringBuffer().append("insert into ")
                                                   .append(tableName)
                                                   .append(
                " (ID, DOCID, CONTENT) values (?, ?,?)")
                .toString());
            pstmtDe.setLong(1, number);
            pstmtDe.setLong(2, id.longValue());
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
            pstmtDe.setBinaryStream(3, bais, len);
            pstmtDe.execute();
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
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Inserts one block from a ContentTransferBean, using its buffer up to getBufferLength. It is
     * the same insert as contentEJBMoveContent, with the bytes taken from the bean.
     */
    public void contentEJBTransferContent(Connection conn, String tableName, long blockNumber, Long id,
                                          ContentTransferBean ctb) throws Exception
    {

        PreparedStatement pstmt = null;
        try
        {
            pstmt =
                conn.
                prepareStatement(new StringBuffer().append("insert into ")
                                                   .append(tableName)
                                                   .append(
                " (ID, DOCID, CONTENT) values (?, ?,?)")
                .toString());
            pstmt.setLong(1, blockNumber);
            pstmt.setLong(2, id.longValue());
            ByteArrayInputStream bais =
                new ByteArrayInputStream(ctb.getBuffer(), 0,
                                         ctb.getBufferLength());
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
            catch (Exception e)
            {
            }
        }
    }

    /**
     * With update false, this inserts a new block. With update true, it rewrites the CONTENT of
     * the existing block that matches DOCID = id and ID = blockNumber. An update that matches no
     * row changes nothing and raises no error.
     */
    public void contentEJBTransferContentUpdate(Connection conn, String tableName,
                                                boolean update, long blockNumber, Long id,
                                                ContentTransferBean ctb) throws Exception
    {

        PreparedStatement pstmt = null;
        try
        {
            if (!update)
            {
                String statement = new StringBuffer().append("insert into ")
                                                     .append(tableName)
                                                     .append(
                    " (ID, DOCID, CONTENT) values (?, ?,?)")
                    .toString();
                pstmt = conn.prepareStatement(statement);
                pstmt.setLong(1, blockNumber);
                pstmt.setLong(2, id.longValue());
                ByteArrayInputStream bais =
                    new ByteArrayInputStream(ctb.getBuffer(), 0,
                                             ctb.getBufferLength());
                pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
            }
            else
            {
                // Parameter order differs from the insert branch: here CONTENT is parameter 1, and
                // DOCID and ID follow.
                String statement = new StringBuffer().append("update ")
                                                     .append(tableName)
                                                     .append(" set CONTENT=? where DOCID = ? and ID = ?")
                                                     .toString();
                pstmt = conn.prepareStatement(statement);
                long amount = ctb.getBufferLength();
                ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, (int) amount);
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
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns the sum of relpages over all pg_class entries, in bytes, using 8*1024 bytes per
     * page. relpages is PostgreSQL's page count estimate, updated by VACUUM and ANALYZE. The
     * initial -1 is replaced before any normal return, because an SQL error propagates instead of
     * returning.
     */
    public long getDbSize(Connection conn) throws Exception
    {
        PreparedStatement pstmt = null;
        long lFreeBytes = -1;
        try
        {

            // Example: 1200 pages in total give 1200*8*1024 = 9830400 bytes.
            String sStmt = "SELECT (sum(relpages)*8*1024) FROM pg_class";

            long sum = 0;
            pstmt = conn.prepareStatement(sStmt);
            ResultSet rs = pstmt.executeQuery();
            if (rs != null)
            {
                rs.next();
                sum += rs.getLong(1);
                rs.close();
                rs = null;
            }

            pstmt.close();
            pstmt = null;
            lFreeBytes = sum;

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
            catch (Exception e)
            {
            }
        }
        return lFreeBytes;
    }

    /**
     * Doubles every "%" in the string except those already written as "\%". Strings with no "%"
     * are returned as they are, and null returns null.
     */
    public String replaceWildCards(String s) throws Exception
    {
        String sNew = s;
        if (sNew != null && sNew.indexOf("%") >= 0)
        {
            StringUtils su = new StringUtils();
            // The three steps depend on each other. First each "\%" is swapped for a marker
            // string, so the doubling step in the middle cannot touch it. Then the marker is
            // turned back into "\%".
            sNew = su.strReplace(sNew, "\\%", "_xx_xx__xx__________B S P____________xx");
            sNew = su.strReplace(sNew, "%", "%%");
            sNew = su.strReplace(sNew, "_xx_xx__xx__________B S P____________xx", "\\%");
        }
        return sNew;
    }

    /**
     * Escapes LIKE wildcards only for qualifiers 0 and 5, and only when booleanValue is true. For
     * those inputs getQualifierStatement produces "ilike" and "not ilike". For "a_b%" the result
     * is "a\_b\%", so both characters match literally. All other qualifiers and null values are
     * returned unchanged.
     */
    public String escapeWildCards(String value, int qualifier, boolean booleanValue)
        throws Exception
    {
        if (value != null)
        {
            if (qualifier == 0 || qualifier == 5)
            {
                if (booleanValue == true)
                {
                    // As regular expressions, "\\%" matches a literal % and "_" matches _. The
                    // replacement "\\\\%" yields the two characters \%.
                    value = value.replaceAll("\\%", "\\\\%");
                    value = value.replaceAll("_", "\\\\_");
                }
            }
        }
        return value;
    }

    /**
     * CRYPTKEYS stores one public and private key pair per IDENT. The public and private key
     * selects below read the two columns separately.
     */
    public String getCryptKeyStatementInsertKeys()
    {
        return
            "insert into CRYPTKEYS (IDENT,PUBLICKEY,PRIVATEKEY) values (?,?,?)";
    }

    public String getCryptKeyStatementDeleteKeys()
    {
        return
            "delete from CRYPTKEYS where IDENT=?";
    }

    public String getCryptKeyStatementSelectPublicKey()
    {
        return "select PUBLICKEY from CRYPTKEYS where IDENT=?";
    }

    public String getCryptKeyStatementSelectPrivatKey()
    {
        return "select PRIVATEKEY from CRYPTKEYS where IDENT=?";
    }

    /**
     * CRYPTKEYCLASSES links an IDENT to class names. The EntryExists select returns a row only
     * when that exact pair is registered.
     */
    public String getCryptKeyClassesStatementRegisterClass()
    {
        return
            "insert into CRYPTKEYCLASSES (IDENT,CLASS) values (?,?)";
    }

    public String getCryptKeyClassesStatementUnregisterClass()
    {
        return
            "delete from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
    }

    public String getCryptKeyClassesStatementSelectClass()
    {
        return
            "select CLASS from CRYPTKEYCLASSES where IDENT=?";
    }

    public String getCryptKeyClassesStatementEntryExists()
    {
        return
            "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
    }

    /**
     * Builds a UNION of two selects over one folder's mail. The first returns seen=1 for mails
     * that have an access counter row for the user with lastaccessdate after the document's
     * LASTCONTENTMODIFYDATE. The second returns seen=0 for all the others. Placeholders per half,
     * in order: folder, date if selectFromDate is non-null, deletor, one per class id, five ACL
     * values unless isAdmin, and the access user. With 3 class ids, a date and a non-admin user,
     * that is 12 per half and 24 in total.
     */
    public String getImapMailboxAllMails(int anzahlClassIds, final Long selectFromDate, final boolean isAdmin)
    {
        StringBuffer classIds = new StringBuffer();
        String clause = null;
        // Puts " OR " between the terms, never before the first. With 3 ids the group is
        // "roi_0.CLASSID=? OR roi_0.CLASSID=? OR roi_0.CLASSID=?".
        for (int i = 0; i < anzahlClassIds; i++)
        {
            if (clause != null)
            {
                classIds.append(clause);
            }
            else
            {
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
        // A constant seen flag for each half, which lets one UNION result report read state
        // without a separate query.
        selectStmt.append("1 AS seen, ");
        selectStmt.append("roi_3.draft, ");
        selectStmt.append("roi_3.recent ");
        selectStmt.append("from ");
        selectStmt.append("GLOBALOBJECT roi_0, ");
        selectStmt.append("RELATIONOBJECT roi_1, ");
        selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
        selectStmt.append("MAILOBJECT roi_3");
        // Admins skip the ACL joins and the ACL conditions, so their query has five fewer
        // placeholders in each half.
        if (!isAdmin)
        {
            selectStmt.append(", ACLUSERTABLE roi_au, ");
            selectStmt.append("ACLOBJECTTABLE roi_aot");
        }
        selectStmt.append(" where ");
        selectStmt.append("roi_1.LEFTOBJECT=? and ");
        // Only the presence of a date changes the text. The date value itself must still be bound
        // by the caller at this position.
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
            selectStmt.append("and ");
            selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
            selectStmt.append("and ");
            selectStmt.append("( ");
            selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
            selectStmt.append("or ");
            selectStmt.append(
                "(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
            selectStmt.append("or ");
            selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
        }
        // EXISTS here and NOT EXISTS in the second half use the same subquery, so each mail
        // appears in exactly one half.
        selectStmt.append("and ");
        selectStmt.append(
            "EXISTS (select fdo.id from ");
        selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
        selectStmt.append("where ");
        selectStmt.append(
            "roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
        selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)");
        selectStmt.append(") ");
        // UNION also removes duplicate rows. The ORDER BY at the end sorts the combined result by
        // uid, newest first.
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
        if (!isAdmin)
        {
            selectStmt.append(", ACLUSERTABLE roi_au, ");
            selectStmt.append("ACLOBJECTTABLE roi_aot");
        }
        selectStmt.append(" where ");
        selectStmt.append("roi_1.LEFTOBJECT=? and ");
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
            selectStmt.append("and ");
            selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
            selectStmt.append("and ");
            selectStmt.append("( ");
            selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
            selectStmt.append("or ");
            selectStmt.append(
                "(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
            selectStmt.append("or ");
            selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
        }
        selectStmt.append("and ");
        selectStmt.append(
            "NOT EXISTS (select fdo.id from ");
        selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
        selectStmt.append("where ");
        selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
        selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
        selectStmt.append("order by uid desc");
        return selectStmt.toString();
    }

    /**
     * Counts entries whose DISTINGUISHEDNAME matches and whose PASSWORD or LMPASSWORD matches. It
     * takes three placeholders: the name, then one value for each password column.
     */
    public String getCredentialManagerSelect()
    {
        return
            "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ? OR LMPASSWORD = ?)";
    }

    /**
     * Reads column 1 as bytes. The caller must already have moved the result set to a row.
     */
    public byte[] getBlob(ResultSet rs) throws SQLException
    {
        return rs.getBytes(1);
    }

    /**
     * Deletes the row with the given id from each table named in al, preparing and closing one
     * statement per table. A null al does nothing. Table names go into the SQL as given. Of the
     * other arguments, only id is used.
     */
    public void deleteTables(Connection conn, String deleteTables, String deleteTablesFrom,
                             String deleteTablesWhere, ArrayList al, Long id) throws SQLException
    {
        if (al != null)
        {
            int len = al.size();
            for (int i = 0; i < len; i++)
            {
                String table = (String) al.get(i);
                String stmt = new StringBuffer().append("delete from ")
                                                .append(table)
                                                .append(
                    " where id=?")
                    .toString();
                PreparedStatement pstmtDel = conn.prepareStatement(stmt);
                pstmtDel.setLong(1, id.longValue());
                pstmtDel.execute();
                pstmtDel.close();
                pstmtDel = null;
            }
        }
    }

    /**
     * Returns the prefix and suffix that wrap a column for case-insensitive comparison: {"lower(",
     * ")"} by default, and {"", ""} only for GlobalObject.Name. The table and attribute names are
     * matched ignoring case. Null names get the lower() wrapping.
     */
    public String[] getLower(String tablename, String attributnam) throws Exception
    {
        boolean bol = true;
        if (tablename != null && attributnam != null && tablename.equalsIgnoreCase(
            "GlobalObject") && attributnam.equalsIgnoreCase("Name"))
        {
            bol = false;
        }
        String[] lower = new String[2];
        if (bol == true)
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

    /**
     * Same as the three-argument form with no value list, so codes 10 and 11 produce "in (null)".
     */
    public String getQualifierStatement(int toDo, boolean booleanValue)
    {
        return getQualifierStatement(toDo, booleanValue, null);
    }

    /**
     * Maps a comparison code to the SQL that follows a column. Codes 0 to 5 are equality and
     * ordering. Codes 6 and 7 are null tests. Codes 8 and 9 are like and not like. Codes 10 and 11
     * are in and not in. When booleanValue is true, codes 0, 5, 8 and 9 use PostgreSQL's
     * case-insensitive ilike. Any other code returns null.
     */
    public String getQualifierStatement(int toDo, boolean booleanValue, String attrValue)
    {
        String retQual = null;
        switch (toDo)
        {
        case 0:
            retQual = (booleanValue == true) ? " ilike ?" : "= ?";
            break;
        case 1:
            retQual = "< ?";
            break;
        case 2:
            retQual = "<= ?";
            break;
        }
        // The cases are split over two switches. No code appears in both, so each code still gets
        // exactly one result.
        switch (toDo)
        {
        case 3:
            retQual = "> ?";
            break;
        case 4:
            retQual = ">= ?";
            break;
        case 5:
            retQual = (booleanValue == true) ? " not ilike ?" : "!= ?";
            break;
        case 6:
            retQual = " IS NULL ";
            break;
        case 7:
            retQual = " IS NOT NULL ";
            break;
        case 8:
            retQual = (booleanValue == true) ? " ilike ?" : " like ?";
            break;
        case 9:
            retQual = (booleanValue == true) ? " not ilike ?" : " not like ?";
            break;
        // attrValue is inserted as raw SQL inside the parentheses. It must be a ready-made list,
        // such as "?,?" or quoted literals.
        case 10:
            retQual = new StringBuffer().append(" in (").append(attrValue).append(") ").toString();
            break;
        case 11:
            retQual = new StringBuffer().append(" not in (").append(attrValue).append(") ").toString();
            break;
        }
        return retQual;
    }

    /**
     * Both return no DISTINCT text: getDistinctByGroupBy returns "" and getDistinct returns null.
     * Callers must handle each of these empty values.
     */
    public String getDistinctByGroupBy()
    {
        return "";
    }

    public String getDistinct()
    {
        return null;
    }

    /**
     * Joins the elements with PostgreSQL's || operator. {"a","b","c"} gives "a||b||c", and null or
     * empty input gives "".
     */
    public String buildConcat(String[] elements)
    {
        String retS = "";
        String colon = "";
        if (elements != null)
        {
            int len = elements.length;
            for (int i = 0; i < len; i++)
            {
                retS = new StringBuffer().append(retS).append(colon).append(elements[i]).toString();
                colon = "||";
            }
        }
        return retS;
    }

    /**
     * Like buildConcat, but elements flagged in withIf are wrapped so that an empty value adds ''.
     * {"a","b"} with {false,true} gives "a||case when length(b) > 0 then b else '' end". withIf
     * must be at least as long as elements.
     */
    public String buildConcatIf(String[] elements, boolean[] withIf)
    {
        String retS = "";
        String colon = "";
        if (elements != null)
        {
            int len = elements.length;
            for (int i = 0; i < len; i++)
            {
                if (withIf[i] == false)
                {
                    retS = new StringBuffer().append(retS).append(colon).append(elements[i]).toString();
                }
                else
                {
                    retS = new StringBuffer().append(retS).append(colon).append("case when length(").append(
                        elements[i])
                        .append(") > 0 then ")
                        .append(elements[i])
                        .append(" else '' end")
                        .toString();
                }
                colon = "||";
            }
        }
        return retS;
    }

    /**
     * Uses ilike for a case-insensitive match. The value is placed into the SQL as given, so it
     * must be a placeholder or an already quoted literal.
     */
    public String buildCIWhere(String column, String value)
    {
        return new StringBuffer().append(column).append(" ilike ").append(value).toString();
    }

    /**
     * Builds a CASE expression: for ("x>0","1","0") the result is "case when x>0 then 1 else 0
     * end".
     */
    public String buildIf(String stmt, String yesValue, String noValue)
    {
        return new StringBuffer().append("case when ")
                                 .append(stmt)
                                 .append(" then ")
                                 .append(yesValue)
                                 .append(" else ")
                                 .append(noValue)
                                 .append(" end")
                                 .toString();
    }

    public String buildLength(String value)
    {
        return new StringBuffer().append("length(").append(value).append(")").toString();
    }

    public String getTextComparator()
    {
        return "=";
    }

    /**
     * PostgreSQL needs no cast here, so the column is returned unchanged.
     */
    public String castLongToString(String column)
    {
        return column;
    }

    public static long savePointCounter = 0;

    /**
     * Takes the next value of the ROIOBJECTID sequence, through DatabaseUtils.queryLong with no
     * bind value.
     */
    public long getSequenceId(Connection conn) throws SQLException
    {
        return DatabaseUtils.queryLong(conn, "select nextval('ROIOBJECTID')", null);
    }

    /**
     * greatest() means the sequence only moves forward. With last_value 500 and id 800 it is set
     * to 800, and the next nextval returns 801. With id 300 it stays at 500.
     */
    public void setSequenceIdAbove(Connection conn, long id) throws SQLException
    {
        DatabaseUtils.queryLong(conn, "select setval('ROIOBJECTID', greatest(last_value, ?)) from ROIOBJECTID", new Long(id));
    }

}
