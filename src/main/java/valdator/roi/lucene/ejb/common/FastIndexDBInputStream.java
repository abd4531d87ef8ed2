/*
 * BufferedIndexInput over one Lucene file kept as block rows in the database. Lucene asks
 * readInternal to fill its buffer, and readInternal maps the file position to blocks and loads
 * them with a prepared select. It uses the caller's Connection and never closes it.
 */
package valdator.roi.lucene.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.store.BufferedIndexInput;

/**
 * Reads a Lucene file stored in blocks in INDEX_CONTENT_T: block n holds the bytes n*blockSize to
 * (n+1)*blockSize-1. The last block read is kept; clones share it (it is never changed).
 */
public class FastIndexDBInputStream extends BufferedIndexInput {

    private Connection conn = null;
    private long size = 0;
    private long documentId = 0;
    private String name = null;
    private long blockSize = 0;

    private long blockNumber = -1;
    private byte[] block = null;

    public FastIndexDBInputStream(Connection conn, long size, long documentId, String name, long blockSize) {
        this.conn = conn;
        this.size = size;
        this.documentId = documentId;
        this.name = name;
        this.blockSize = blockSize;
    }

    /**
     * With blockSize 1024, a read of 100 bytes at position 1000 copies 24 bytes from block 0 at
     * offset 1000, then 76 bytes from block 1 at offset 0.
     */
    protected void readInternal(byte[] b, int offset, int len) throws IOException {
        long pos = getFilePointer();
        // Checked before any database access, so a read past the recorded size fails without
        // loading a block.
        if (pos + len > size) {
            throw new IOException("read past EOF: " + name);
        }
        while (len > 0) {
            long number = pos / blockSize;
            if (number != blockNumber) {
                readBlock(number);
            }
            int inBlock = (int) (pos - number * blockSize);
            int amount = Math.min(len, block.length - inBlock);
            // A stored block shorter than the position needs would otherwise copy 0 bytes and loop
            // forever.
            if (amount <= 0) {
                throw new IOException("block " + number + " of " + name + " too short");
            }
            System.arraycopy(block, inBlock, b, offset, amount);
            pos += amount;
            offset += amount;
            len -= amount;
        }
    }

    private void readBlock(long number) throws IOException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            pstmt = conn.prepareStatement(dbi.getIndexStatement24());
            pstmt.setLong(1, number);
            pstmt.setLong(2, documentId);
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new IOException("block " + number + " of " + name + " not found");
            }
            block = dbi.getBlob(rs);
            if (block == null) {
                // A null blob becomes an empty block, which then fails the too-short check on the
                // first read from it.
                block = new byte[0];
            }
            blockNumber = number;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // BufferedIndexInput allows only IOException, so other failures are printed and
            // wrapped with the file name.
            throw new IOException("Fehler in FastIndexDBInputStream.readBlock: " + name);
        } finally {
            try { if (rs != null) rs.close(); } catch (SQLException e) {}
            try { if (pstmt != null) pstmt.close(); } catch (SQLException e) {}
        }
    }

    protected void seekInternal(long pos) throws IOException {
        // the position is taken from getFilePointer() at the next read
    }

    public void close() throws IOException {
        // Only drops the cached block; the Connection stays open for its owner.
        block = null;
        blockNumber = -1;
    }

    public long length() {
        return size;
    }
}
