/*
 * Deletes files and whole directory trees recursively, depth first.
 */
package valdator.commons.file;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtil {

    /**
     * Deletes the file, or the directory with everything below it.
     *
     * @return true if nothing of it is left
     */
    public boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // A child that cannot be deleted is not reported here. It leaves the directory
                    // non-empty, so the directory's own delete below returns false.
                    delete(children[i]);
                }
            }
        }
        return file.delete();
    }
}
