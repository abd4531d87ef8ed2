package valdator.roi.lucene.ejb.common;

import java.io.IOException;
import java.sql.Connection;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;

/**
 * A Lucene directory whose files are stored in the index tables of the database (see
 * IndexDBFileUtil).
 */
public class IndexDBDirectory extends Directory {

    private Connection conn = null;
    private String directoryName = null;
    private boolean create = false;
    private boolean readOnlyCached = false;

    public IndexDBDirectory(Connection conn, String directoryName, boolean create) {
        this(conn, directoryName, create, false);
    }

    /** With readOnlyCached the file infos are read once, for searching. */
    public IndexDBDirectory(Connection conn, String directoryName, boolean create, boolean readOnlyCached) {
        this.conn = conn;
        this.directoryName = directoryName;
        this.create = create;
        this.readOnlyCached = readOnlyCached;
    }

    public String[] list() throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public boolean fileExists(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public long fileModified(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void touchFile(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Sets the modification time of the file. */
    public void touchFile(String name, long lastModified) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void deleteFile(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void renameFile(String from, String to) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public long fileLength(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public IndexOutput createOutput(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public IndexInput openInput(String name) throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
