package valdator.roi.ejb.database.common;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Callers fetch SQL fragments, statements and table names from this interface rather than writing
 * vendor-specific SQL, so any new query that differs between databases belongs here.
 */
public interface DatabaseInterface {
	/**
	 * Interface fields are implicitly public static final, so these keys are compile-time
	 * constants copied into callers; changing a value means recompiling every caller.
	 */
	public int DB_INTERFACE_MYSQL=1;
	public int DB_INTERFACE_POSTGRESQL=2;
	public int DB_INTERFACE_MSSQL=3;
	public int DB_INTERFACE_SYBASE=4;
	
	/**
	 * Only usable when supportsLimit() returns true; otherwise the row limit has to be applied
	 * some other way.
	 */
	public String getLimit(int limit);
	/**
	 * Returns true if the database supports the definition of an limit in the sql statement.
	 */
	public boolean supportsLimit();
	public String getDBName();
	public int getDbInterfaceKey();
	/**
	 * The begin and end statements wrap the column and primary key parts built by the methods
	 * below, so they must be emitted first and last.
	 */
	public String getCreateTableBeginStatement(String tableName) throws Exception;
	public String getCreateTableEndStatement(String tableName) throws Exception;
	public String getPrimaryKeyStatement(String tableName) throws Exception;
	public String getTableAttribute(String tableName,AttributeObjectClientBean attributeBean) throws Exception;
	public String getCreateIndexStatement(String indexName, String tableName, String index_attribute, boolean unique) throws Exception;

	/**
	 * Returns the Table.AttributeName to update a table 
	 * with a new attribute.
	 */
	public String getAlterTableAddColumn(String tableName,AttributeObjectClientBean attributeBean) throws Exception;
	/**
	 * Each array attribute type has its own table, and these getters supply its name, so don't
	 * hard-code the names.
	 */
	public String getAvBooleanArrayTableName();
	public String getAvDateArrayTableName();
	public String getAvDirectoryObjectArrayTableName();
	public String getAvDoubleArrayTableName();
	public String getAvIntegerArrayTableName();
	public String getAvLongArrayTableName();
	public String getAvGlobalobjectArrayTableName();
	public String getAvDatabaseObjectArrayTableName();
	public String getAvStringArrayTableName();
	public String getAvInternalObjectArrayTableName();
	public String getAVValueDatabaseName();
	public String getAVObjectIdDatabaseName();
	public String getAVAttributeIdDatabaseName();
	public String getAVSequenceDatabaseName();  
	public String getObjectAccessSelect();
	public String getObjectAccessSelectAclId();
	
	// EA Statements **************************
	public String getEAStatement1();
	/**
	 * This is the only EA statement that takes arguments, so its text depends on the folder list
	 * and ACL given on each call.
	 */
	public String getEAStatement2(String[] folders, String acl);
	public String getEAStatement3();
	public String getEAStatement4();
	public String getEAStatement5();
	public String getEAStatement6();
	public String getEAStatement7();
	public String getEAStatement8();
	// End of EA Statements ********************

	// Index Statements ************************
	public String getIndexStatement1();
	public String getIndexStatement2();
	public String getIndexStatement3();
	public String getIndexStatement4();
	public String getIndexStatement5();
	public String getIndexStatement6();
	public String getIndexStatement7();
	public String getIndexStatement8();
	public String getIndexStatement9();
	public String getIndexStatement10();
	public String getIndexStatement11();
	public String getIndexStatement12();
	public String getIndexStatement12InitReadOnly();
	public String getIndexStatement13();
	public String getIndexStatement14();
	public String getIndexStatement15();
	public String getIndexStatement16();
	public String getIndexStatement17();
	public String getIndexStatement18();
	public String getIndexStatement19();
	public String getIndexStatement20();
	public String getIndexStatement21();
	public String getIndexStatement22();
	public String getIndexStatement23();
	public String getIndexStatement24();
	public String getIndexStatement25();
	// End of Index Statements ************************

	// update statement to increment the cylcle checker value
	public String getCyckleCheckerStatement01();
	public String getCyckleCheckerStatement02();
	public String getCyckleCheckerStatement03();
	// insert statement to write new value in cyckle checker
	public String getCyckleCheckerStatement04();
	public String getCyckleCheckerStatement05();
	// select statement to check released nodes
	public String getCyckleCheckerStatement05Check();
	

	/**
	 * Both stream methods declare only IOException, so a database failure inside them can only
	 * surface as an IOException or an unchecked exception.
	 */
	public void indexDBOutputStreamUpdateContent(java.sql.Connection con, byte buffer[], long con_id, long counter, long length) throws IOException;
	public void indexDBOutputStreamInsertContent(java.sql.Connection con, byte buffer[], long con_id, long counter, long length) throws IOException;
	public void contentEJBMoveContent(java.sql.Connection con, String type, long id1, Long id2, byte buffer[], int offset) throws java.lang.Exception;
	/**
	 * copy chooses between copying and moving the content; the source and target volumes are given
	 * separately from the content ids.
	 */
	public void contentEJBMoveOrCopyContent(java.sql.Connection con, Long fromContentId, Long toContentId, boolean copy,	String sourceVolume, String targetVolume) throws java.lang.Exception;
	public void contentEJBTransferContent(java.sql.Connection con, String type,	long from_content_id, Long to_content_id, ContentTransferBean dataSet) throws java.lang.Exception;
	public void contentEJBTransferContentUpdate(java.sql.Connection con, String type, boolean action, long from_content_id, Long to_content_id, ContentTransferBean dataSet) throws java.lang.Exception;
	public long getDbSize(java.sql.Connection con) throws java.lang.Exception;
	public String replaceWildCards(String query) throws Exception;
	public String escapeWildCards(String query,int cutLength, boolean hasEscapeStatement) throws Exception;
	
	public String[] getLower(String attributeName,String value) throws Exception;
	/*
	 * CryptKeys statements
	 */
	public String getCryptKeyStatementInsertKeys();
	public String getCryptKeyStatementDeleteKeys();
	public String getCryptKeyStatementSelectPublicKey();
	public String getCryptKeyStatementSelectPrivatKey();
	/*
	 * CryptKeyClasses statements
	 */
	public String getCryptKeyClassesStatementRegisterClass();
	public String getCryptKeyClassesStatementUnregisterClass();
	public String getCryptKeyClassesStatementSelectClass();
	public String getCryptKeyClassesStatementEntryExists();
	/**
	 * that method gets a statement with the "WHERE" string
	 * @param folderType
	 * @param folderId : id of the folder
	 * @param isDeleted
	 */
	public String getImapMailboxAllMails(int folderType, Long folderId,boolean isDeleted);
	public String getCredentialManagerSelect();
	/**
	 * returns the quality statement for the comparison of quality number and a String.
	 * @param qualifier
	 */
	public String getQualifierStatement(int qualifier,boolean append);
	/**
	 * Same as the overload above, but with the column to compare given explicitly.
	 */
	public String getQualifierStatement(int qualifier,boolean append,String columnName);

	/**
	 * returns a statement to avoid duplicate entries in select statements, where a GROUP BY statement is defined
	 * use that distinct statement to select all entries
	 * e.g. use
	 * select A as id, B as name from table where C is not null group by id 
	 * instead of
	 * select distinct A as id, B as name from table where C is not null order by name, id
	 */
	public String getDistinctByGroupBy();
	
	/**
	 * returns a statement to avoid duplicate entries in select statements
	 * NOTE: do NOT use that statement, for accessing a blob field
	 */
	public String getDistinct();
	
	/**
	 * Reads a blob column from the current row of rs; don't use getDistinct() in the query that
	 * selects the blob.
	 */
	public byte[] getBlob(ResultSet rs) throws SQLException;

	/**
	 * Special delete method for the recursive tables
	 * @param conn
	 * @param sourceTable
	 * @param sourceFieldName
	 * @param objectID
	 * @param users
	 * @param user_id
	 * @throws SQLException
	 */
	public void deleteTables(Connection conn,String sourceTable, String sourceFieldName, String objectID,ArrayList users, Long user_id) throws SQLException;
	
	/**
	 * to build a statement to concat string attributes, in the where close
	 * @param values
	 */
	public String buildConcat(String values[]);
	/**
	 * Takes the same values as buildConcat, plus one useNull flag for each value.
	 */
	public String buildConcatIf(String values[],boolean useNull[]);
	public String buildCIWhere(String value,String where_part);	
	/**
	 * The syntax for conditional expressions differs between the supported databases, so build
	 * them here instead of writing IF or CASE directly.
	 */
	public String buildIf(String comperator,String ifValue,String elseValue);
	public String buildLength(String value);
	public String getTextComparator();

	/**
	 * returns a long prepared to be inserted (or compared) as string
	 * @param cast_value
	 */
	public String castLongToString(String cast_value);

	/**
	 * A new object id from the one id sequence of all objects: ROIOBJECTID of Tables_<db>.sql, a
	 * sequence or a table whose ID column numbers itself.
	 */
	public long getSequenceId(Connection conn) throws SQLException;
	/**
	 * Lets the id sequence go on above the id given, unless it is there already.
	 */
	public void setSequenceIdAbove(Connection conn, long id) throws SQLException;
}
