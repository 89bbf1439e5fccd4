/*
 * Wraps a ByteBuffer as a cursor for the font parsers: callers seek to absolute offsets, then read
 * bytes and shorts in the buffer's byte order, which is big-endian unless it has been changed.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferReader {

    private ByteBuffer buffer;

    public BufferReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int readUnsignedByte() {
        return buffer.get() & 0xff;
    }

    /**
     * An offset out of range makes position throw. The catch clamps a negative offset to 0, and an
     * offset beyond the limit to limit - 1.
     */
    public void seek(int offset) {
        try {
            ((Buffer) buffer).position(offset);
        } catch (Throwable t) {
            if (offset < 0) {
                ((Buffer) buffer).position(0);
            } else if (offset >= buffer.limit()) {
                ((Buffer) buffer).position(buffer.limit() - 1);
            }
        }
    }

    /**
     * Copies at most the bytes that remain, so on a short buffer the tail of the array keeps its
     * old contents.
     */
    public void readBytes(byte[] bytes) {
        int readSize = buffer.remaining() < bytes.length ? buffer.remaining() : bytes.length;
        buffer.get(bytes, 0, readSize);
    }

    public void readBytesAt(byte[] bytes, int pos) {
        ((Buffer) buffer).position(pos);
        readBytes(bytes);
    }

    public int getPosition() {
        return buffer.position();
    }

    public BufferReader slice() {
        return new BufferReader(buffer.slice());
    }

    public short readShort() {
        return buffer.getShort();
    }

	public ByteBuffer getBuffer() {
		return buffer;
	}
}
