/*
 * Buffers bytes written through OutputStream and passes them to a ContentInterface one block at a
 * time. Each constructor sizes the buffer from getBlockSize and opens the transfer. Writes fill
 * the buffer and flush it once it is full. Flush sends the filled part with a rising block number.
 * Close sends any remaining partial block and ends the transfer, so callers must close the stream
 * or the tail is never stored.
 */
package valdator.roi.ejb.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes block-wise into the content of a db object.
 * 
 */
public class ContentOutputStreamWrapper extends OutputStream {
    private byte[] internalBuffer = null;

    private int internalBufferLen = 0;

    private int internalBufferPos = 0;

    /**
     * Zero-based index of the next block to send; it advances only after a transfer succeeds.
     */
    private long blockNumber = 0;

    private boolean bufferFilled = false;

    private SessionController sessionController = null;

    private ContentInterface contentInterface = null;

    /**
     * Constructor
     * 
     * @param conn
     * @param contentIf content to write into
     * @throws Exception
     */
    public ContentOutputStreamWrapper(SessionController conn,
        ContentInterface contentIf) throws Exception {
        super();

        internalBuffer = new byte[(int) contentIf.getBlockSize()];
        internalBufferLen = internalBuffer.length;

        sessionController = conn;
        contentInterface = contentIf;

        contentIf.openTransfer();
    }

    /**
     * Constructor
     * 
     * @param conn
     * @param contentIf content to write into
     * @param newFile passed to openTransfer
     * @throws Exception
     */
    public ContentOutputStreamWrapper(SessionController conn,
        ContentInterface contentIf, boolean newFile) throws Exception {
        super();

        internalBuffer = new byte[(int) contentIf.getBlockSize()];
        internalBufferLen = internalBuffer.length;

        sessionController = conn;
        contentInterface = contentIf;

        contentIf.openTransfer(newFile);
    }

    /**
     * 
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
        byte[] tmpBuf = null;

        try {
            if (internalBufferPos > 0) {
                // A full buffer is sent as is. A partial one is copied to an array of exactly the
                // pending length: with a block size of 4096 and 100 bytes pending, a 100-byte
                // array is sent.
                if (internalBufferPos >= internalBufferLen) {
                    tmpBuf = internalBuffer;
                } else {
                    tmpBuf = new byte[internalBufferPos];
                    System.arraycopy(internalBuffer, 0, tmpBuf, 0,
                        internalBufferPos);
                }

                ContentTransferBean ctb = new ContentTransferBean(tmpBuf,
                    internalBufferPos);
                ctb.setModifiedLength(internalBufferPos);
                ctb.setFirstBytePos(0L);

                // If this throws, the position and block number stay unchanged, so a retried flush
                // resends the same block.
                contentInterface.transferContent(ctb, blockNumber, false);

                tmpBuf = null;
                internalBufferPos = 0;
                blockNumber++;
            }
        } catch (Exception e) {
            // OutputStream methods may only throw IOException, so the checked failure is wrapped
            // with its cause kept.
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    public void write(int oneByte) throws IOException {
        byte[] tmpBuf = new byte[1];
        tmpBuf[0] = (byte) oneByte;

        write(tmpBuf, 0, 1);
    }

    /**
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] buffer, int pos, int len) throws IOException {
        for (int i = pos; i < pos + len; i++) {
            // Flushing happens only when the next byte does not fit. With a block size of 4 and 5
            // bytes written, the fifth byte triggers block 0 and lands at position 0. A buffer
            // filled exactly stays unsent until the next write or close.
            if (internalBufferPos >= internalBufferLen) {
                flush();
            }

            internalBuffer[internalBufferPos] = buffer[i];
            internalBufferPos++;
        }
    }

    /**
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
        // Flushing first sends the trailing partial block. If it throws, closeTransfer is never
        // reached.
        flush();

        try {
            contentInterface.closeTransfer();
            internalBuffer = null;
        } catch (Exception ex) {
            IOException ioEx = new IOException(ex.getMessage());
            ioEx.initCause(ex);
            throw ioEx;
        }
    }
}
