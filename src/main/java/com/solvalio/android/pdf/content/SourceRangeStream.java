package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.source.RandomData;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream implementation wrapping a RandomData source
 * for reading a data range.
 *
 */
public class SourceRangeStream extends InputStream
{
	/**
	 * The source data.
	 */
	private RandomData source;
	
	/**
	 * The read position.
	 */
	private long position;
	
	/**
	 * The end byte position.
	 */
	private long end;
	
	/** Creates an input stream from the RandomData source.
	 * @param source the source data.
	 * @param offset the source start position.
	 * @param end the last byte position of the range, inclusive.
	 */
	public SourceRangeStream (RandomData source, long offset, long end)
	{
		this.source = source;
		// end is inclusive: offset 10 with end 19 covers 10 bytes.
		this.end = end;
		position = offset; 
	}
	
	@Override
	public int read () throws IOException
	{
		// -1 once position passes end; the source also returns -1 past its own length.
		return position > end ? -1 : source.readByte (position++);
	}
	
	@Override
	public int read (byte [] b)	throws IOException
	{
		return read (b, 0, b.length);
	}

	@Override
	public int read (byte [] b, int off, int len)	throws IOException
	{
		if (position > end)
			return -1;
		else
		{
			// The +1 is because end is inclusive: at position 15 with end 19, at most 5 bytes are
			// read.
			len = (int) Math.min (end - position + 1, len);
			source.read (position, b, off, len);
			position += len;
			return len;
		}
	}
}
