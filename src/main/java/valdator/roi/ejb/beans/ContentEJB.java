/*
 * Stores and reads file content as numbered blocks in per-format content tables, and keeps the
 * owning object's modification date and content attributes in step. Each remote method builds its
 * own connection and transaction. Writes check whether a block row exists and hand
 * insert-or-update to the database-specific DatabaseInterface. Reads fetch one block per call.
 * Truncate, move and copy first delete blocks with the rule ID >= n. The static methods serve the
 * object lifecycle: they fill content defaults for a new definition and carry blocks along when an
 * object is copied or deleted.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueInternalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchLowLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind ejb/Content: the content of a file is kept in blocks in the content table
 * its FormatObject names (ID = block number from 0, DOCID = content id, CONTENT = the bytes).
 * The content id of an object is its own id (set when the object is created), so the ids the
 * clients pass as document ids are object ids. Blocks are read from the database each time; there
 * is no cache, so clearCache and closeForRead have nothing to release.
 */
public class ContentEJB implements SessionBean {

    /**
     * The lifecycle callbacks are empty because no state is kept between calls.
     */
    public void ejbCreate() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
    }

    /**
     * Starts writing the content anew: the blocks stored so far are removed.
     */
    public void openTransfer(SessionController sessionController, Long contentId, String formatTableName) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            rth.begin();
            // Starting from block 0 removes every block, so the transfer calls that follow write
            // into an empty content.
            deleteBlocks(cu.getConnection(), formatTableName, contentId, 0);
            rth.end();
            // Clearing the handler after end() makes the abort(rth) in finally roll back only when
            // begin..end did not complete; the same pattern is used in every transactional method
            // here.
            rth = null;
        } finally {
            abort(rth);
            cu.closeConnection();
        }
    }

    /**
     * Stores the block (the first getBufferLength() bytes of the transfer bean) as block
     * blockNumber of the content.
     */
    public void transferContent(SessionController sessionController, ContentTransferBean ctb, Long contentId, long blockNumber, String formatTableName, int blockSize) throws Exception {
        // Takes the same path as transferContentUpdate: writeBlock checks for an existing row, so
        // a repeated block number overwrites that block instead of adding a second row.
        writeBlock(sessionController, ctb, contentId, blockNumber, formatTableName);
    }

    /**
     * Replaces block blockNumber of the content with the block image of the transfer bean, or
     * adds it if the content has no such block yet.
     */
    public void transferContentUpdate(SessionController sessionController, ContentTransferBean ctb, Long contentId, long blockNumber, String formatTableName, int blockSize) throws Exception {
        writeBlock(sessionController, ctb, contentId, blockNumber, formatTableName);
    }

    /**
     * Ends a write: the object of the content gets the current time as its last content
     * modification date.
     */
    public void closeTransfer(SessionController sessionController, Long contentId) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            // setLastContentModifyDate silently does nothing when no class is found for the id.
            setLastContentModifyDate(sessionController, contentId, new Date());
            rth.end();
            rth = null;
        } finally {
            abort(rth);
        }
    }

    /**
     * Block blockNumber of the content, or null after its last block.
     */
    public ContentTransferBean getBuffer(SessionController sessionController, Long contentId, long blockNumber, String formatTableName, long contentSize, long blockSize, boolean buffered) throws Exception {
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            PreparedStatement ps = cu.getConnection().prepareStatement("select CONTENT from " + formatTableName + " where DOCID = ? and ID = ?");
            try {
                ps.setLong(1, contentId.longValue());
                ps.setLong(2, blockNumber);
                ResultSet rs = ps.executeQuery();
                // No row for this block number means the read has passed the last block, or the
                // content is empty; both are signalled with null.
                if (!rs.next()) {
                    return null;
                }
                // A row whose blob reads as null is also reported as the end of the content.
                byte[] block = getDatabaseInterface().getBlob(rs);
                return block == null ? null : new ContentTransferBean(block, block.length);
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    /**
     * Shortens the content to newFileLength bytes: later blocks are removed and the block holding
     * the new end is cut (a longer length leaves the bytes as they are); the object gets the
     * current time as its last content modification date.
     */
    public void truncate(SessionController sessionController, Long contentId, String formatTableName, long newFileLength, long blockSize) throws Exception {
        // A non-positive block size falls back to the configured transfer buffer size, which also
        // keeps the division and remainder below away from zero.
        if (blockSize <= 0) {
            blockSize = new DataBaseProperties().getContentTransferBufferSize();
        }
        RoiTransactionHandler rth = new RoiTransactionHandler();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            rth.begin();
            Connection conn = cu.getConnection();
            // For example, newFileLength 10000 and blockSize 4096 give lastBlock 2 and lastLength
            // 1808: blocks from 3 on are deleted and block 2 is cut to 1808 bytes. With 8192 the
            // result is lastBlock 2 and lastLength 0, so blocks from 2 on are deleted and nothing
            // is cut.
            long lastBlock = newFileLength / blockSize;
            int lastLength = (int) (newFileLength % blockSize);
            deleteBlocks(conn, formatTableName, contentId, lastLength == 0 ? lastBlock : lastBlock + 1);
            if (lastLength > 0) {
                // The block is read back through getBuffer, which opens its own ConnectionUtils.
                ContentTransferBean block = getBuffer(sessionController, contentId, lastBlock, formatTableName, newFileLength, blockSize, false);
                // A block is cut only when it is longer than the new end. A missing or shorter
                // block stays as it is, which is how a longer length leaves the bytes unchanged.
                if (block != null && block.getBufferLength() > lastLength) {
                    // exists is passed as true because the row was just read. The new bean reuses
                    // the block's buffer with length lastLength, so only its first lastLength
                    // bytes are written.
                    getDatabaseInterface().contentEJBTransferContentUpdate(conn, formatTableName, true, lastBlock, contentId,
                            new ContentTransferBean(block.getBuffer(), lastLength));
                }
            }
            setLastContentModifyDate(sessionController, contentId, new Date());
            rth.end();
            rth = null;
        } finally {
            abort(rth);
            cu.closeConnection();
        }
    }

    /**
     * Moves the blocks of the content from one content table to another.
     */
    public void moveContent(SessionController sessionController, Long docId, String sourceTable, String destinationTable) throws Exception {
        // A move into the same table, compared ignoring case, is skipped because moveOrCopy first
        // deletes the destination blocks, which here are the very blocks being moved.
        if (!sourceTable.equalsIgnoreCase(destinationTable)) {
            moveOrCopy(sessionController, docId, docId, true, sourceTable, destinationTable);
        }
    }

    /**
     * Replaces the content of the destination with a copy of the blocks of the source.
     */
    public void copyContent(SessionController sessionController, Long sourceDocId, Long destinationDocId, String sourceTable, String destinationTable) throws Exception {
        // A copy is skipped only when both the id and the table match, since the delete in
        // moveOrCopy would otherwise wipe the source. The same id in another table, or another id
        // in the same table, is copied.
        if (!sourceDocId.equals(destinationDocId) || !sourceTable.equalsIgnoreCase(destinationTable)) {
            moveOrCopy(sessionController, sourceDocId, destinationDocId, false, sourceTable, destinationTable);
        }
    }

    public void clearCache(SessionController sessionController, Long objectId) throws Exception {
    }

    public void closeForRead(SessionController sessionController, ContentInterface contentInterface) throws Exception {
    }

    /*
     * Content of objects, for the callbacks of the content classes (server side)
     */

    /**
     * Content attributes of a new object: its content id is its own id (also for a copy); block
     * size, size 0, modification date now and the format that the extension of its name names
     * (else the format without extension) unless the definition gives them.
     */
    public static void setContentDefaults(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        // The content id is always set to the definition's own id, overriding any given value, so
        // a copy never shares the source's blocks. The attributes below are set only when they are
        // missing.
        def.setAttribute(FileObjectClientBean.CONTENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(def.getId()));
        setDefault(def, FileObjectClientBean.BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject((long) new DataBaseProperties().getContentTransferBufferSize()));
        setDefault(def, FileObjectClientBean.CONTENTSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(0L));
        setDefault(def, FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
        AttributeValue format = def.getAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE);
        // A format is looked up only when the definition names none.
        if (format == null || format.getAttributeValue() == null) {
            AttributeValue name = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
            FormatObjectClientBean formatObject = getFormatByName(sessionController, name == null ? null : name.getString());
            if (formatObject != null) {
                def.setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, new AttributeValueInternalObjectClientBean(formatObject.getId()));
            }
        }
    }

    /**
     * The format of the extension of the name (ignoring case), else the format with the empty
     * extension; null if there is neither.
     */
    public static FormatObjectClientBean getFormatByName(SessionController sessionController, String name) throws Exception {
        String extension = "";
        // For example, "report.tar.gz" gives "gz". "notes", "file." and a null name all give "",
        // so the lookup goes straight to the format with the empty extension.
        if (name != null && name.lastIndexOf('.') >= 0) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        FormatObjectClientBean format = getFormatByExtension(sessionController, extension);
        // The fallback runs only for a non-empty extension, so the same query is never repeated.
        if (format == null && extension.length() > 0) {
            format = getFormatByExtension(sessionController, "");
        }
        return format;
    }

    private static FormatObjectClientBean getFormatByExtension(SessionController sessionController, String extension) throws Exception {
        // Results are sorted by ascending ID, so when several formats share an extension the one
        // with the lowest id is returned.
        SuperObjectClientBean[] formats = SuperObjectEJB.findObjects(sessionController, MetaDataCache.getClassObject(sessionController, FormatObjectClientBean.CLASS_NAME),
                new String[] { FormatObjectClientBean.EXTENSION_ATTRIBUTE }, new Object[] { extension }, new int[] { SearchLowLevel.EQUAL }, new boolean[] { true }, new int[] { SearchLowLevel.AND },
                new String[] { SuperObjectClientBean.ID_ATTRIBUTE }, new int[] { SortSpecification.SORTORDER_ASCENDING });
        return formats.length == 0 ? null : (FormatObjectClientBean) formats[0];
    }

    /**
     * Copies the blocks of the source object to the copy made of it.
     */
    public static void copyObjectContent(SessionController sessionController, SuperObjectClientBean sourceObject, SuperObjectClientBean copyObject) throws Exception {
        // Objects that are not ContentInterface have no content to copy.
        if (!(sourceObject instanceof ContentInterface) || !(copyObject instanceof ContentInterface)) {
            return;
        }
        ContentInterface source = (ContentInterface) sourceObject;
        ContentInterface copy = (ContentInterface) copyObject;
        FormatObjectClientBean sourceFormat = source.getFormat();
        FormatObjectClientBean copyFormat = copy.getFormat();
        // Nothing is copied when either side has no format. The two tables may differ, so blocks
        // can be copied across tables.
        if (sourceFormat != null && copyFormat != null) {
            // A fresh instance works because the bean keeps no state. copyContent clears the
            // copy's existing blocks before copying.
            new ContentEJB().copyContent(sessionController, source.getContent(), copy.getContent(), sourceFormat.getTableName(), copyFormat.getTableName());
        }
    }

    /**
     * Removes the blocks of the object's content.
     */
    public static void deleteObjectContent(SessionController sessionController, SuperObjectClientBean object) throws Exception {
        FormatObjectClientBean format = object instanceof ContentInterface ? ((ContentInterface) object).getFormat() : null;
        if (format != null) {
            ConnectionUtils cu = new ConnectionUtils(sessionController);
            try {
                // Block 0 onward means all blocks. This runs on its own connection without a
                // transaction handler of its own.
                deleteBlocks(cu.getConnection(), format.getTableName(), ((ContentInterface) object).getContent(), 0);
            } finally {
                cu.closeConnection();
            }
        }
    }

    /*
     * Helpers
     */

    private void writeBlock(SessionController sessionController, ContentTransferBean ctb, Long contentId, long blockNumber, String formatTableName) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            rth.begin();
            Connection conn = cu.getConnection();
            boolean exists;
            PreparedStatement ps = conn.prepareStatement("select count(*) from " + formatTableName + " where DOCID = ? and ID = ?");
            try {
                ps.setLong(1, contentId.longValue());
                ps.setLong(2, blockNumber);
                ResultSet rs = ps.executeQuery();
                // An empty result set, or a count of 0, means the block does not exist yet.
                // DatabaseInterface then inserts instead of updating.
                exists = rs.next() && rs.getLong(1) > 0;
            } finally {
                ps.close();
            }
            getDatabaseInterface().contentEJBTransferContentUpdate(conn, formatTableName, exists, blockNumber, contentId, ctb);
            rth.end();
            rth = null;
        } finally {
            abort(rth);
            cu.closeConnection();
        }
    }

    private void moveOrCopy(SessionController sessionController, Long sourceDocId, Long destinationDocId, boolean move, String sourceTable, String destinationTable) throws Exception {
        RoiTransactionHandler rth = new RoiTransactionHandler();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            rth.begin();
            Connection conn = cu.getConnection();
            // The destination is cleared first so the moved or copied block numbers do not collide
            // with blocks already stored there.
            deleteBlocks(conn, destinationTable, destinationDocId, 0);
            getDatabaseInterface().contentEJBMoveOrCopyContent(conn, sourceDocId, destinationDocId, move, sourceTable, destinationTable);
            rth.end();
            rth = null;
        } finally {
            abort(rth);
            cu.closeConnection();
        }
    }

    /** Removes the blocks of the content from block fromBlock on. */
    private static void deleteBlocks(Connection conn, String table, Long contentId, long fromBlock) throws Exception {
        // ID >= fromBlock: 0 clears the whole content, while n keeps blocks 0 to n-1.
        PreparedStatement ps = conn.prepareStatement("delete from " + table + " where DOCID = ? and ID >= ?");
        try {
            ps.setLong(1, contentId.longValue());
            ps.setLong(2, fromBlock);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** Writes the date into the class table of the object that holds LASTCONTENTMODIFYDATE. */
    private static void setLastContentModifyDate(SessionController sessionController, Long contentId, Date date) throws Exception {
        Long classId = SuperObjectEJB.getClassIdOfObject(sessionController, contentId);
        if (classId == null) {
            return;
        }
        // The hierarchy is walked root first, and the first class whose attributes include
        // LASTCONTENTMODIFYDATE owns the column. The return after the update stops the walk there.
        Vector hierarchy = MetaDataCache.getHierarchyRootFirst(sessionController, classId);
        for (int i = 0; i < hierarchy.size(); i++) {
            ClassObjectClientBean classObject = (ClassObjectClientBean) hierarchy.elementAt(i);
            Hashtable attributes = MetaDataCache.getAttributes(sessionController, classObject.getId());
            AttributeObjectClientBean attribute = (AttributeObjectClientBean) attributes.get(FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE);
            if (attribute != null) {
                ConnectionUtils cu = new ConnectionUtils(sessionController);
                try {
                    // The class name is used as the table name and the attribute's database object
                    // name as the column.
                    PreparedStatement ps = cu.getConnection().prepareStatement("update " + classObject.getName() + " set " + attribute.getDataBaseObjectName() + " = ? where ID = ?");
                    try {
                        // setValue converts the date to match the attribute's data type.
                        SuperObjectEJB.setValue(ps, 1, attribute.getDataType(), date);
                        ps.setLong(2, contentId.longValue());
                        ps.executeUpdate();
                    } finally {
                        ps.close();
                    }
                } finally {
                    cu.closeConnection();
                }
                return;
            }
        }
    }

    private static void setDefault(SuperObjectClientBeanDefinition def, String name, AttributeValue value) throws Exception {
        // The default applies when the attribute is absent or holds a null value; an explicit
        // value is kept.
        if (def.getAttribute(name) == null || def.getAttribute(name).getAttributeValue() == null) {
            def.setAttribute(name, value);
        }
    }

    private static DatabaseInterface getDatabaseInterface() throws Exception {
        return new DatabaseUtils().getDatabaseInterfaceImpl();
    }

    /**
     * Null means the transaction already ended. Errors during rollback are printed rather than
     * thrown so they do not replace the exception that triggered the rollback.
     */
    private static void abort(RoiTransactionHandler rth) {
        if (rth != null) {
            try {
                rth.abort();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }
}
