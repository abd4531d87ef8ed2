/*
 * Packs a directory tree into one zip file. compressFiles opens the zip stream and closes it even
 * when writing fails. addFiles walks the tree recursively and names each entry by its path below
 * the start directory, for example img/a.png.
 */
package valdator.documentservice.server.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Base of the office converters to HTML, whose result (page and images) is one zip file.
 */
public abstract class BaseHTMLConverter extends BaseOfficeConverter {

    /** Writes all files below the directory into a zip file, named relative to the directory. */
    protected void compressFiles(File directory, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            addFiles(zos, directory, "");
        } finally {
            zos.close();
        }
    }

    private void addFiles(ZipOutputStream zos, File directory, String prefix) throws IOException {
        File[] files = directory.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, so that subtree
        // is skipped; a start directory that gives null yields an empty zip.
        if (files == null)
            return;
        byte[] buffer = new byte[8192];
        for (int i = 0; i < files.length; i++) {
            String name = prefix + files[i].getName();
            if (files[i].isDirectory()) {
                // Directories get no entry of their own, only their files do, so empty
                // subdirectories leave no trace in the zip.
                addFiles(zos, files[i], name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                FileInputStream fis = new FileInputStream(files[i]);
                try {
                    int read;
                    while ((read = fis.read(buffer)) > 0)
                        zos.write(buffer, 0, read);
                } finally {
                    fis.close();
                }
                zos.closeEntry();
            }
        }
    }
}
