/*
 * Adds no behaviour of its own: every constructor argument goes unchanged to IndexDBOutputStream,
 * which does all the writing.
 */
package valdator.roi.lucene.ejb.common;

import java.sql.Connection;

/**
 * Writes a Lucene file in blocks into INDEX_CONTENT_T; the block logic is that of
 * IndexDBOutputStream.
 */
public class FastIndexDBOutputStream extends IndexDBOutputStream {

    public FastIndexDBOutputStream(Connection conn, long size, long documentId, String name, long blockSize) throws Exception {
        super(conn, size, documentId, name, blockSize);
    }
}
