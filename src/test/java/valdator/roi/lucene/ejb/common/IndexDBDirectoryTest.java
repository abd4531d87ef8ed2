/*
 * Exercises IndexDBDirectory, a Lucene Directory kept in database rows over one JDBC connection.
 * @Before starts a transaction, opens a connection and picks a directory name unique to the
 * millisecond. @After aborts the transaction, so nothing written is kept. Reads go through a
 * second instance built with an extra true argument, so the data must come back through the
 * connection rather than from the writer's objects.
 */
package valdator.roi.lucene.ejb.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;

/**
 * The Lucene directory in the index tables: files of several blocks written, overwritten,
 * read back, renamed and deleted; a Lucene index written and searched in it; the DB lock.
 * Each test runs in a transaction that is rolled back.
 */
public class IndexDBDirectoryTest {

    /**
     * Opened in begin and aborted in rollback; every database write of a test belongs to it.
     */
    private RoiTransactionHandler rth;
    private ConnectionUtils cu;
    /**
     * Connection shared by all directory and lock instances of one test; it is closed only after
     * the abort.
     */
    private Connection conn;
    private String directoryName;

    @Before
    public void begin() throws Exception {
        TestHost.boot();
        rth = new RoiTransactionHandler();
        rth.begin();
        cu = new ConnectionUtils(null);
        conn = cu.getConnection();
        // The timestamp keeps each test's directory rows apart from those of other tests and runs.
        directoryName = "IndexDBDirectoryTest" + System.currentTimeMillis();
    }

    @After
    public void rollback() throws Exception {
        // The abort must come before closeConnection, so the rows written are rolled back while
        // the connection is still open.
        rth.abort();
        cu.closeConnection();
    }

    @Test
    public void aFileOfSeveralBlocksIsReadBackAsWritten() throws Exception {
        // more than three blocks of the default transfer size (32768)
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            // The value depends on both i and i/1000, so a block read from the wrong offset shows
            // up as a mismatch; for example, i = 1000 gives (byte) 31001 = 25.
            data[i] = (byte) (i * 31 + i / 1000);
        }
        IndexDBDirectory dir = new IndexDBDirectory(conn, directoryName, false);
        IndexOutput out = dir.createOutput("a");
        // Writing 50000 bytes, then one byte, then the rest covers bulk writes across block
        // boundaries as well as the single-byte path.
        out.writeBytes(data, 0, 50000);
        out.writeByte(data[50000]);
        out.writeBytes(data, 50001, data.length - 50001);
        // a header written again at the end, as Lucene does
        out.seek(4);
        out.writeInt(0x01020304);
        out.close();
        // writeInt writes big-endian, so 0x01020304 puts 1, 2, 3, 4 at offsets 4 to 7; the
        // expected array is patched to match, and seeking back must not shorten the file.
        data[4] = 1;
        data[5] = 2;
        data[6] = 3;
        data[7] = 4;

        assertEquals(data.length, dir.fileLength("a"));
        assertTrue(Arrays.asList(dir.list()).contains("a"));

        IndexInput in = new IndexDBDirectory(conn, directoryName, false, true).openInput("a");
        assertEquals(data.length, in.length());
        byte[] read = new byte[data.length];
        in.readBytes(read, 0, read.length);
        assertArrayEquals(data, read);

        // The clone keeps its own position, so seeking it to 70000 leaves the original at the end
        // of its read.
        IndexInput clone = (IndexInput) in.clone();
        clone.seek(70000);
        assertEquals(data[70000], clone.readByte());
        // 32767 is the last byte of the first 32768-byte block, so a 3-byte read here crosses into
        // the second block.
        in.seek(32767);
        byte[] across = new byte[3];
        in.readBytes(across, 0, 3);
        assertArrayEquals(new byte[] {data[32767], data[32768], data[32769]}, across);
        in.close();
        clone.close();

        // a new output of the same name starts empty
        out = dir.createOutput("a");
        out.writeByte((byte) 7);
        out.close();
        assertEquals(1, dir.fileLength("a"));

        dir.renameFile("a", "b");
        assertFalse(dir.fileExists("a"));
        assertTrue(dir.fileExists("b"));
        // The stored time is the one passed in, and fileModified returns it unchanged.
        dir.touchFile("b", 4711000L);
        assertEquals(4711000L, dir.fileModified("b"));
        dir.deleteFile("b");
        // An empty listing shows that the rename left no "a" behind and the delete removed "b".
        assertEquals(0, dir.list().length);
    }

    @Test
    public void aLuceneIndexIsWrittenAndSearched() throws Exception {
        IndexDBDirectory dir = new IndexDBDirectory(conn, directoryName, false);
        // The true argument makes the writer start a new index in the empty directory.
        IndexWriter writer = new IndexWriter(dir, new WhitespaceAnalyzer(), true);
        for (int i = 0; i < 3000; i++) {
            Document doc = new Document();
            doc.add(new Field("id", "" + i, Field.Store.YES, Field.Index.UN_TOKENIZED));
            // Every document gets a word of its own and the shared word "common", so one query
            // must hit all 3000 and another exactly one.
            doc.add(new Field("content", "word" + i + " common", Field.Store.NO, Field.Index.TOKENIZED));
            writer.addDocument(doc);
        }
        // Optimizing merges the segments, so the reader below opens index files written and
        // rewritten through the directory.
        writer.optimize();
        writer.close();

        IndexSearcher searcher = new IndexSearcher(new IndexDBDirectory(conn, directoryName, false, true));
        // The limit of 5000 is above 3000, so totalHits reports every match.
        assertEquals(3000, searcher.search(new TermQuery(new Term("content", "common")), null, 5000).totalHits);
        int doc = searcher.search(new TermQuery(new Term("content", "word2718")), null, 10).scoreDocs[0].doc;
        assertEquals("2718", searcher.doc(doc).get("id"));
        searcher.close();
    }

    @Test
    public void theLockIsARowUntilReleased() throws Exception {
        // The lock is created as a file entry named RoiLockFile in the same directory, which
        // fileExists can see.
        IndexDBLock lock = new IndexDBLock(conn, directoryName, "RoiLockFile");
        lock.obtainLock();
        IndexDBDirectory dir = new IndexDBDirectory(conn, directoryName, false);
        assertTrue(dir.fileExists("RoiLockFile"));
        lock.releaseLock();
        assertFalse(dir.fileExists("RoiLockFile"));
    }
}
