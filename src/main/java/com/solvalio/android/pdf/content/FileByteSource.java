package com.solvalio.android.pdf.content;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.source.RandomData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements a RandomData source from a File.
 *
 */
public class FileByteSource implements RandomData
{
	private RandomAccessByteFile source;

	/** Construct a file byte source from a file in read-only mode, by the underlying
	 * RandomAccessFile.
	 * @param source File to read from.
	 * @throws FileNotFoundException in case the file does not exist or cannot be read.
	 */
	public FileByteSource (File source) 	throws FileNotFoundException
	{
		// Mode "r" opens read-only, so writeBytes on this source throws IOException.
		this.source = new RandomAccessByteFile (source, "r");
	}

	/** Construct a file byte source from a file.
	 * @param source File to read from.
	 * @throws FileNotFoundException in case the file does not exist or cannot be r/w.
	 */
	public FileByteSource (File source, String options) 	throws FileNotFoundException
	{
		// options is passed on as the RandomAccessFile mode, such as "rw" when writeBytes is
		// needed.
		this.source = new RandomAccessByteFile (source, options);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int readByte (long pos) throws IOException
	{
		return source.read (pos);
	}

	@Override
	public int read (long pos, byte [] b, int off, int len) throws IOException
	{
		return source.read (pos, b, off, len);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getLength() throws IOException
	{
		return source.length();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		// Writes the whole file as one range from 0 to its current length.
		source.writeRange(out, 0, source.length ());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeRange(OutputStream out, long offset, long len) throws IOException
	{
		source.writeRange(out, offset, len);
	}

	@Override
	public void writeBytes(byte[] buffer, long offset) throws IOException {
		source.write(buffer, offset);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close()
	{
		try
		{
			// Close errors are logged, not thrown; source is cleared either way and the object can
			// no longer be used.
			source.close ();
		}
		catch (Throwable e)
		{
			LicenseChecker.logError (e);
		}
		source = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize()
	{
		try
		{
			// Closes only when close was not called, since close clears source.
			if (source != null)
				source.close ();
		}
		catch (IOException e)
		{
			// ignore
		}
		finally
		{
			source = null;
		}
	}

}
