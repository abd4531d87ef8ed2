/*
 * Starts a program, drains its output and error pipes on two daemon threads while the caller
 * waits, and enforces an optional time-out. setTimeOut must be called before execute to take
 * effect. getOutputString returns what the latest execute captured, also after a time-out.
 */
package valdator.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external program, collects its standard output and stops it after a time-out.
 */
public class ExecuteProcess {

    private long timeOut = 0;
    private String outputString = null;

    /**
     * @param timeOut milliseconds the program may run; 0 or less waits without limit
     */
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Runs the command (program and arguments) and waits for its end. Standard error is read and
     * dropped. A program still running after the time-out is killed and an Exception is thrown.
     *
     * @return the exit code
     */
    public int execute(String[] command) throws Exception {
        Process process = Runtime.getRuntime().exec(command);
        // Closing standard input at once gives a program that reads input an immediate end of
        // input instead of waiting forever.
        process.getOutputStream().close();
        StreamReader out = new StreamReader(process.getInputStream());
        StreamReader err = new StreamReader(process.getErrorStream());
        // The readers start before waiting, because a program whose output pipe fills would block
        // and never end.
        out.start();
        err.start();
        boolean finished = true;
        if (timeOut > 0) {
            finished = process.waitFor(timeOut, TimeUnit.MILLISECONDS);
        } else {
            process.waitFor();
        }
        if (!finished) {
            // The program is killed before the joins so that the readers see end of stream once
            // the pipes close.
            process.destroyForcibly();
        }
        // Each join waits at most five seconds, so output still arriving after that is left out of
        // the result.
        out.join(5000);
        err.join(5000);
        // Output is stored before the time-out exception, so getOutputString shows what the
        // program wrote until it was killed.
        outputString = new String(out.getBytes(), Charset.defaultCharset());
        if (!finished) {
            throw new Exception("Process timed out after " + timeOut + " ms: " + command[0]);
        }
        return process.exitValue();
    }

    /**
     * The standard output of the last run, in the platform encoding.
     */
    public String getOutputString() {
        return outputString;
    }

    private static class StreamReader extends Thread {
        private final InputStream is;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        StreamReader(InputStream is) {
            this.is = is;
            setDaemon(true);
        }

        public void run() {
            byte[] buf = new byte[8192];
            try {
                int read;
                while ((read = is.read(buf)) != -1) {
                    // getBytes may run while this thread is still writing if a join timed out, so
                    // both lock the buffer.
                    synchronized (bytes) {
                        bytes.write(buf, 0, read);
                    }
                }
            } catch (IOException e) {
                // stream closed by the process end
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        byte[] getBytes() {
            synchronized (bytes) {
                return bytes.toByteArray();
            }
        }
    }
}
