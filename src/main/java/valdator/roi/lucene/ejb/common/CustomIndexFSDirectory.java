/*
 * Thin Lucene Directory wrapper: every method, locking included, forwards to one FSDirectory
 * opened for the path, so files and locks live on disk exactly as FSDirectory keeps them.
 */
package valdator.roi.lucene.ejb.common;

import java.io.IOException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;

/**
 * A Lucene directory in the file system (the exported copy of the text index); it hands every
 * call to an FSDirectory of that path.
 */
public class CustomIndexFSDirectory extends Directory {

    private FSDirectory fsDirectory = null;

    /** With create the directory is emptied (or created). */
    public CustomIndexFSDirectory(String path, boolean create) throws IOException {
        // getDirectory returns a shared, reference-counted instance for the path, so close drops
        // one reference rather than always closing the directory.
        fsDirectory = FSDirectory.getDirectory(path, create);
    }

    public String[] list() throws IOException {
        return fsDirectory.list();
    }

    public boolean fileExists(String name) throws IOException {
        return fsDirectory.fileExists(name);
    }

    public long fileModified(String name) throws IOException {
        return fsDirectory.fileModified(name);
    }

    public void touchFile(String name) throws IOException {
        fsDirectory.touchFile(name);
    }

    public void deleteFile(String name) throws IOException {
        fsDirectory.deleteFile(name);
    }

    public void renameFile(String from, String to) throws IOException {
        fsDirectory.renameFile(from, to);
    }

    public long fileLength(String name) throws IOException {
        return fsDirectory.fileLength(name);
    }

    public IndexOutput createOutput(String name) throws IOException {
        return fsDirectory.createOutput(name);
    }

    /**
     * sync forwards as well, so a file is forced to disk by the FSDirectory call.
     */
    public void sync(String name) throws IOException {
        fsDirectory.sync(name);
    }

    public IndexInput openInput(String name) throws IOException {
        return fsDirectory.openInput(name);
    }

    /**
     * The buffer size is passed through unchanged, so the caller chooses the read buffer of the
     * FSDirectory input.
     */
    public IndexInput openInput(String name, int bufferSize) throws IOException {
        return fsDirectory.openInput(name, bufferSize);
    }

    public Lock makeLock(String name) {
        return fsDirectory.makeLock(name);
    }

    public void clearLock(String name) throws IOException {
        fsDirectory.clearLock(name);
    }

    /**
     * The lock factory is set on the FSDirectory and not on this wrapper, which matters because
     * makeLock, clearLock and getLockID all read it from there.
     */
    public void setLockFactory(LockFactory lockFactory) {
        fsDirectory.setLockFactory(lockFactory);
    }

    public LockFactory getLockFactory() {
        return fsDirectory.getLockFactory();
    }

    public String getLockID() {
        return fsDirectory.getLockID();
    }

    public void close() throws IOException {
        fsDirectory.close();
    }
}
