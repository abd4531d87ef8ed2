/*
 * Lucene Directory backed by database tables: every file operation goes to one IndexDBFileUtil
 * built on the caller's Connection for this directory name. The constructor builds the util,
 * empties the directory if asked, and installs an in-memory lock factory. close does nothing, so
 * the lifetime of the connection stays with the caller.
 */
package valdator.roi.lucene.ejb.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.SingleInstanceLockFactory;

/**
 * A Lucene directory whose files are stored in the index tables of the database (see
 * IndexDBFileUtil). Lucene's own locks are held in memory; writers of the database index are
 * kept apart by IndexDBLock and the transaction.
 */
public class IndexDBDirectory extends Directory {

    private String directoryName = null;
    private IndexDBFileUtil fileUtil = null;

    public IndexDBDirectory(Connection conn, String directoryName, boolean create) throws IOException {
        // Defaults readOnlyCached to false, the mode for writing rather than for cached searching.
        this(conn, directoryName, create, false);
    }

    /** With readOnlyCached the file infos are read once, for searching; create empties the directory. */
    public IndexDBDirectory(Connection conn, String directoryName, boolean create, boolean readOnlyCached) throws IOException {
        this.directoryName = directoryName;
        try {
            fileUtil = new IndexDBFileUtil(conn, directoryName, readOnlyCached);
        } catch (IOException e) {
            // IOExceptions pass through unchanged; anything else is printed and wrapped, since
            // Directory callers handle only IOException.
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw new IOException("Fehler in IndexDBDirectory: " + directoryName);
        }
        if (create) {
            // Runs only after fileUtil exists, and empties the directory before any Lucene call
            // can list or open files.
            fileUtil.emptyDirectory();
        }
        // SingleInstanceLockFactory keeps locks in memory for this Directory instance only, so two
        // instances on the same tables do not see each other's locks.
        setLockFactory(new SingleInstanceLockFactory());
    }

    public String[] list() throws IOException {
        return fileUtil.list();
    }

    public boolean fileExists(String name) throws IOException {
        return fileUtil.fileExists(name);
    }

    public long fileModified(String name) throws IOException {
        return fileUtil.fileModified(name);
    }

    public void touchFile(String name) throws IOException {
        fileUtil.touchFile(name);
    }

    /** Sets the modification time of the file. */
    public void touchFile(String name, long lastModified) throws IOException {
        fileUtil.touchFile(name, lastModified);
    }

    public void deleteFile(String name) throws IOException {
        fileUtil.deleteFile(name);
    }

    public void renameFile(String from, String to) throws IOException {
        fileUtil.renameFile(from, to);
    }

    public long fileLength(String name) throws IOException {
        return fileUtil.fileLength(name);
    }

    /** A new, empty file; one of the same name is replaced. */
    public IndexOutput createOutput(String name) throws IOException {
        // Deleting first means the new output starts from an empty file rather than writing over
        // old blocks.
        fileUtil.deleteFile(name);
        return fileUtil.openFileForWrite(name);
    }

    public IndexInput openInput(String name) throws IOException {
        // Checked here so that a missing file raises FileNotFoundException, the type Lucene tests
        // for when a file is absent.
        if (!fileUtil.fileExists(name)) {
            throw new FileNotFoundException("file not found: " + directoryName + "/" + name);
        }
        return fileUtil.openFileForRead(name);
    }

    /** The connection belongs to the caller and stays open. */
    public void close() throws IOException {
    }
}
