/*
 * Serializable carrier for one block of content. The byte array and its count of valid bytes are
 * set once in the constructor. A modified range, given by its first byte position and length, is
 * set separately and starts at 0.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * One block of content on its way to or from the Content bean: the bytes, their length, and the
 * modified range.
 */
public class ContentTransferBean implements Serializable {

    private byte[] buffer = null;
    /**
     * Number of valid bytes in buffer. Readers such as ContentInputStreamWrapper use this instead
     * of buffer.length.
     */
    private int bufferLength = 0;
    private long firstBytePos = 0;
    private int modifiedLength = 0;

    public ContentTransferBean(byte[] buffer, int bufferLength) {
        this.buffer = buffer;
        this.bufferLength = bufferLength;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getBufferLength() {
        return bufferLength;
    }

    public long getFirstBytePos() {
        return firstBytePos;
    }

    public void setFirstBytePos(long firstBytePos) {
        this.firstBytePos = firstBytePos;
    }

    public int getModifiedLength() {
        return modifiedLength;
    }

    public void setModifiedLength(int modifiedLength) {
        this.modifiedLength = modifiedLength;
    }
}
