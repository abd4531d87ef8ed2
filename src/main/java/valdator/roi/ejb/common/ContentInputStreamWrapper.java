/*
 * Turns block-wise content access into an InputStream. The first read opens the content for
 * reading and optionally sends a read event. Each used-up buffer pulls the next block by number,
 * and reads stop at contentSize even if a block holds more bytes. close calls closeForRead only if
 * the content was opened. Failures of ContentInterface are rethrown as IOException with the
 * original as the cause.
 */
package valdator.roi.ejb.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads the content of a db object block by block through
 * ContentInterface.getBuffer.
 */
public class ContentInputStreamWrapper extends InputStream {

    private SessionController sessionController = null;

    private ContentInterface contentInterface = null;

    /**
     * Logical length of the content. Reads never go past it, whatever the blocks hold.
     */
    private long contentSize = 0;

    private byte[] buffer = null;

    /**
     * Number of valid bytes in buffer, which may be less than buffer.length.
     */
    private int bufferLen = 0;

    /**
     * Index of the next unread byte in buffer. bufferPos >= bufferLen means a new block is needed.
     */
    private int bufferPos = 0;

    /**
     * Number of the next block to fetch, starting at 0 and rising by one per fetch.
     */
    private long blockNumber = 0;

    /**
     * Bytes returned so far. Compared with contentSize, it decides the end of the stream.
     */
    private long position = 0;

    /**
     * Set once openForRead succeeded. close calls closeForRead only then.
     */
    private boolean opened = false;

    private boolean closed = false;

    private boolean doRead = true;

    /**
     * Reading through this stream counts as a read of the content by the session's user.
     */
    public ContentInputStreamWrapper(SessionController sessionController, ContentInterface contentInterface, long contentSize) {
        this(sessionController, contentInterface, contentSize, true);
    }

    /**
     * @param doRead if true, opening the content for reading sends a read event for the session's
     *            user
     */
    public ContentInputStreamWrapper(SessionController sessionController, ContentInterface contentInterface, long contentSize, boolean doRead) {
        super();
        this.sessionController = sessionController;
        this.contentInterface = contentInterface;
        this.contentSize = contentSize;
        this.doRead = doRead;
    }

    public int read() throws IOException {
        // Delegates to the array read, so both paths share the closed, end and refill checks.
        byte[] oneByte = new byte[1];
        int len = read(oneByte, 0, 1);
        if (len <= 0) {
            return -1;
        }
        // Masks to 0..255, so a stored byte of -1 is not mistaken for end of stream.
        return oneByte[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        // A zero length returns 0 before the end check, as the InputStream contract requires.
        if (len == 0) {
            return 0;
        }
        if (position >= contentSize) {
            return -1;
        }
        // Refills only when the buffer is used up. A missing or empty block ends the stream.
        if (bufferPos >= bufferLen && !fillBuffer()) {
            return -1;
        }
        // One call never spans two blocks; it returns at most what is left in the current buffer.
        int count = Math.min(len, bufferLen - bufferPos);
        // Example: contentSize 10 with a 16-byte block returns at most 10 bytes, and the next call
        // hits the end check.
        count = (int) Math.min(count, contentSize - position);
        System.arraycopy(buffer, bufferPos, b, off, count);
        bufferPos += count;
        position += count;
        return count;
    }

    public int available() throws IOException {
        // Counts only bytes already buffered, so it is 0 before the first read and whenever a
        // block is used up, even if more content follows.
        return (int) Math.min(bufferLen - bufferPos, contentSize - position);
    }

    /**
     * Releases the read resources of the content.
     */
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Marked closed first, so a second close returns at once even if closeForRead failed, and
        // later reads throw.
        closed = true;
        buffer = null;
        if (opened) {
            try {
                contentInterface.closeForRead();
            } catch (Exception e) {
                IOException ioe = new IOException(e.getMessage());
                ioe.initCause(e);
                throw ioe;
            }
        }
    }

    /**
     * Fetches the next block; false at the end of the content.
     */
    private boolean fillBuffer() throws IOException {
        try {
            if (!opened) {
                contentInterface.openForRead();
                opened = true;
                // Sent only once per stream, right after the content is opened. The constructor's
                // doRead flag turns it off.
                if (doRead) {
                    new AccessCounterUtils(sessionController).sendReadEvent(contentInterface);
                }
            }
            // Blocks are requested in order 0, 1, 2 and so on, each with the total contentSize.
            ContentTransferBean ctb = contentInterface.getBuffer(blockNumber, contentSize);
            blockNumber++;
            if (ctb == null || ctb.getBuffer() == null || ctb.getBufferLength() <= 0) {
                return false;
            }
            buffer = ctb.getBuffer();
            bufferLen = ctb.getBufferLength();
            bufferPos = 0;
            return true;
        } catch (Exception e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }
}
