package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.source.RandomData;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

/**
 * An implementation of RandomData backed by a ByteBuffer.
 * <p>
 * For android, just create the ByteBufferSource like so:
 * <code>new ByteBufferSource(ByteBuffer.wrap(myBytes))</code> Where myBytes is a byte array of data.
 *
 */
public class ByteBufferSource implements RandomData {
	
	/**
	 * The buffer position is moved by reads and writes, so the methods that move it are
	 * synchronized.
	 */
	private ByteBuffer buffer;
	
	/**
	 * Constructs a ByteBufferSource from a ByteBuffer.
	 * @param buffer
	 */
	public ByteBufferSource (ByteBuffer buffer)
	{
		this.buffer = buffer;
	}
	
	private byte [] allocateBuffer (int max, int min) 
	{
		for (int size = max; size >= min; size /= 2) 
		{
			try {
				return new byte [size];
			} catch (OutOfMemoryError e) {
				// continue
			}
		}
		throw new OutOfMemoryError ();
	}
	
	@Override
	public synchronized int readByte (long pos)
	{
		// Positions at or past the limit return -1; the absolute get leaves the buffer position
		// unchanged, and masking gives 0..255.
		if (pos >= buffer.limit())
			return -1;
		else
		{
			return buffer.get( (int) pos) & 0xFF;
		}
	}
	
	@Override
	public synchronized int read (long pos, byte [] b, int off, int len)
	{
		((Buffer) buffer).position((int)pos); // Set position.
		
		// Returns -1 when pos equals the limit; with limit 100, pos 90 and len 20, 10 bytes are
		// read.
		int bytesRead = -1;
		if (buffer.hasRemaining())
		{
			bytesRead = Math.min(buffer.remaining(), len);
			buffer.get(b, off, bytesRead);
		}
		return bytesRead;
	}
	
	@Override
	public long getLength ()
	{
		return buffer.limit();
	}
	
	@Override
	public synchronized void writeTo (OutputStream out) throws IOException
	{
		// Wrapped so the chunked writes are buffered; flush below sends them, and the stream is
		// not closed.
		if (!(out instanceof BufferedOutputStream))
			out = new BufferedOutputStream(out);
		
		byte [] buf = allocateBuffer (256 * 1024, 16 * 1024);
		
		((Buffer) buffer).position(0);
		// Always copies from 0 to the limit, whatever the position was before.
		for (int remaining = buffer.limit(); remaining > 0; )
		{
			int copyLen = Math.min (buf.length, remaining);
			buffer.get(buf,  0,  copyLen);
			out.write(buf, 0, copyLen);
			remaining -= copyLen;
		}
		
		out.flush();
	}
	
	@Override
	public synchronized void writeRange (OutputStream out, long offset, long len) throws IOException {
		// The duplicate shares the bytes but has its own position and limit, so this source's
		// position is untouched.
		ByteBuffer duplicate = buffer.duplicate();
		((Buffer) duplicate).position( (int) offset);
		((Buffer) duplicate).limit( (int) (offset + len));
		WritableByteChannel channel = Channels.newChannel(out);
		channel.write(duplicate);
		// The channel is not closed, since closing a channel from Channels.newChannel also closes out.
		out.flush();
	}
	
	@Override
	public synchronized void writeBytes (byte [] buf, long position)
	{
		((Buffer) buffer).position( (int) position);
		// Overwrites in place; the buffer cannot grow, so put throws BufferOverflowException when
		// buf runs past the limit.
		buffer.put(buf);
	}
	
	
	@Override
	public void close ()
	{
		buffer = null;
	}
	
}
