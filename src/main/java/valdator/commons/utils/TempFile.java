/*
 * Creates empty temp files and schedules each one's deletion on a single shared timer. The folder
 * and the timer are static state, read and created under the class lock, so setTempFolder only
 * affects files created after it.
 */
package valdator.commons.utils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Temporary files that delete themselves after a given time (callers usually delete them
 * earlier). They are created in the folder set by setTempFolder, else in java.io.tmpdir.
 */
public class TempFile {

    private static String tempFolder = null;
    private static Timer timer = null;

    /**
     * Sets the folder for new temp files; it is created when needed.
     */
    public static synchronized void setTempFolder(String folder) {
        tempFolder = folder;
    }

    /**
     * Creates a new empty temp file that is deleted after lifeTime milliseconds.
     */
    public static File createTempFile(long lifeTime) throws IOException {
        File folder;
        synchronized (TempFile.class) {
            folder = tempFolder == null ? null : new File(tempFolder);
            if (timer == null) {
                // A daemon thread, so pending deletions do not keep the JVM running; files still
                // scheduled at exit stay on disk.
                timer = new Timer("TempFile", true);
            }
        }
        if (folder != null && !folder.isDirectory()) {
            folder.mkdirs();
        }
        // A null folder makes File.createTempFile use java.io.tmpdir.
        final File file = File.createTempFile("ngfs", ".tmp", folder);
        // A negative lifeTime is clamped to zero, so the timer thread deletes the file at once.
        timer.schedule(new TimerTask() {
            public void run() {
                file.delete();
            }
        }, Math.max(lifeTime, 0));
        return file;
    }
}
