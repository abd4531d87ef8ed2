package valdator.roi.lucene.ejb.common;

import java.io.IOException;
import java.sql.Connection;

import org.apache.lucene.store.IndexOutput;

/**
 * Writes a Lucene file in blocks into INDEX_CONTENT_T.
 */
public class FastIndexDBOutputStream extends IndexOutput {

    private Connection conn = null;
    private long size = 0;
    private long documentId = 0;
    private String name = null;
    private long blockSize = 0;

    public FastIndexDBOutputStream(Connection conn, long size, long documentId, String name, long blockSize) {
        this.conn = conn;
        this.size = size;
        this.documentId = documentId;
        this.name = name;
        this.blockSize = blockSize;
    }

    public void writeByte(byte b) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void writeBytes(byte[] b, int offset, int len) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void flush() throws IOException {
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

    public long length() throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
