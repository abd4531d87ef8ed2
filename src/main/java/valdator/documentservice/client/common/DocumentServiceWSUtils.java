/*
 * Runs document conversions through DocumentServiceEngine in this JVM. Both convertFile variants
 * first copy the input into a temp file of their own, so the service only sees that copy. They
 * then call convert, which runs the service on a daemon thread bounded by the timeout given to
 * setTimeout, and copies the output file the service reports into the caller's outputFile. Every
 * temp file is deleted in finally blocks, on success and on failure alike.
 */
package valdator.documentservice.client.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.TempFile;
import valdator.documentservice.server.common.DocumentServiceEngine;

/**
 * Client of the document service. The document service runs in this program's JVM
 * (DocumentServiceEngine), so every server name reaches that engine. The input is handed to the
 * service as a temp file, and the service's output is copied to the caller's output file.
 */
public class DocumentServiceWSUtils {

    /** The name of the document service of this program. */
    public static final String DEFAULT_SERVER = "localhost";

    /** The life time of the temp files, in ms (they are deleted earlier). */
    private static final long TEMP_LIFETIME = 2 * 60 * 60 * 1000;

    /**
     * 0 means no limit: convert then waits for the service for as long as it runs.
     */
    private int timeout = 0;

    /** The time in milliseconds a call may take. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The name of the server that runs the document service by default. */
    public String getDefaultServer() throws Exception {
        return DEFAULT_SERVER;
    }

    /** Converts the content of the stream with the service and writes the result to outputFile. */
    public void convertFile(MetaDb metaDb, String serverName, String serviceName, InputStream inputStream, long size, File outputFile) throws Exception {
        // The temp file gets the lifetime 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours, as a
        // backstop; the finally below deletes it as soon as the call ends.
        File inputFile = TempFile.createTempFile(TEMP_LIFETIME);
        try {
            // The stream is read to its end and the file closed before convert, so the service
            // reads complete content; the caller's stream is left open.
            OutputStream out = new FileOutputStream(inputFile);
            try {
                copy(inputStream, out);
            } finally {
                out.close();
            }
            convert(serviceName, inputFile, outputFile, null);
        } finally {
            inputFile.delete();
        }
    }

    /** Converts the input file with the service and writes the result to outputFile. */
    public void convertFile(MetaDb metaDb, String serverName, String serviceName, File inputFile, File outputFile, Hashtable additionalParameters) throws Exception {
        File serviceInput = TempFile.createTempFile(TEMP_LIFETIME);
        try {
            InputStream in = new FileInputStream(inputFile);
            OutputStream out = new FileOutputStream(serviceInput);
            // Both streams are closed whether or not the copy succeeds.
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            convert(serviceName, serviceInput, outputFile, additionalParameters);
        } finally {
            serviceInput.delete();
        }
    }

    /**
     * Calls the service on inputFile (which the service may rename or delete) within the time-out
     * and copies its output file to outputFile; the service's files are deleted afterwards.
     */
    private void convert(final String serviceName, File inputFile, File outputFile, Hashtable additionalParameters) throws Exception {
        // Works on a copy of the caller's table, so adding inputFile leaves the Hashtable the
        // caller passed unchanged.
        final Hashtable callerParameters = new Hashtable();
        if (additionalParameters != null) {
            callerParameters.putAll(additionalParameters);
        }
        // The only parameter always passed: the absolute path of the temp copy.
        callerParameters.put("inputFile", inputFile.getAbsolutePath());
        // Slot 0 receives the service's return table and slot 1 anything it threw; the thread
        // writes them, and this method reads them after join.
        final Object[] result = new Object[2];
        Thread call = new Thread("DocumentService " + serviceName) {
            public void run() {
                try {
                    result[0] = new DocumentServiceEngine().callDocumentService(serviceName, callerParameters);
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        };
        // Daemon, so a service still running after a time-out does not keep the JVM from exiting;
        // the thread is not stopped and goes on running.
        call.setDaemon(true);
        call.start();
        // join(0) waits until the thread ends. Once the thread has finished, its writes to result
        // are visible after join returns.
        call.join(timeout > 0 ? timeout : 0);
        // Still alive here means the timeout passed: with a timeout of 30000, a service that runs
        // for 40 s makes this throw after 30 s.
        if (call.isAlive()) {
            throw new Exception("Document service " + serviceName + " timed out after " + timeout + " ms");
        }
        if (result[1] != null) {
            Throwable t = (Throwable) result[1];
            // Exceptions are rethrown unchanged; an Error or other Throwable is rethrown as an
            // Exception that holds only its toString.
            throw t instanceof Exception ? (Exception) t : new Exception(t.toString());
        }
        Hashtable returnParameters = (Hashtable) result[0];
        String output = returnParameters == null ? null : (String) returnParameters.get("outputFile");
        try {
            // The call counts as failed when there is no return table, no outputFile entry, a
            // failed entry of "true", or an output path that does not exist. returnParameters
            // cannot be null in the second test, because output would then be null and the first
            // test would already have matched.
            if (output == null || "true".equals(returnParameters.get("failed")) || !new File(output).exists()) {
                throw new Exception("Document service " + serviceName + " failed");
            }
            InputStream in = new FileInputStream(output);
            OutputStream out = new FileOutputStream(outputFile);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        } finally {
            // The service's output and its input, which it may have renamed, are deleted whether
            // or not the copy worked, so the caller's outputFile holds the only copy.
            if (output != null) {
                new File(output).delete();
            }
            if (returnParameters != null && returnParameters.get("inputFile") != null) {
                new File((String) returnParameters.get("inputFile")).delete();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream; the buffer is never empty, so 0 does not occur
        // and the loop stops only at the end.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
