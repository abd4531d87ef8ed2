package valdator.roi.lucene.ejb.common;

import java.io.IOException;
import java.sql.Connection;

import org.apache.lucene.store.IndexInput;

/**
 * Reads a Lucene file stored in blocks in INDEX_CONTENT_T.
 */
public class FastIndexDBInputStream extends IndexInput {

    private Connection conn = null;
    private long size = 0;
    private long documentId = 0;
    private String name = null;
    private long blockSize = 0;

    public FastIndexDBInputStream(Connection conn, long size, long documentId, String name, long blockSize) {
        this.conn = conn;
        this.size = size;
        this.documentId = documentId;
        this.name = name;
        this.blockSize = blockSize;
    }

    public byte readByte() throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void readBytes(byte[] b, int offset, int len) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public long getFilePointer() {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void seek(long pos) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public long length() {
        return size;
    }
}
