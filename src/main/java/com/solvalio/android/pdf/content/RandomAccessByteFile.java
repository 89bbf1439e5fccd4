package com.solvalio.android.pdf.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Implements a random-access byte source wrapper for RandomAccessFile.
 *
 */
public class RandomAccessByteFile {

	private RandomAccessFile file;

	public RandomAccessByteFile (File file, String mode) throws FileNotFoundException {
		this.file = new RandomAccessFile (file, mode);
	}

	/**
	 * Halves the size until allocation succeeds: 256K, 128K, 64K, 32K, 16K; below min it throws
	 * OutOfMemoryError.
	 */
	private byte [] allocateBuffer (int max, int min) {
		for (int size = max; size >= min; size /= 2) {
			try {
				return new byte [size];
			} catch (OutOfMemoryError e) {
				// continue
			}
		}
		throw new OutOfMemoryError ();
	}

	/**
	 * Synchronized so one thread's seek cannot move the file pointer between another thread's seek
	 * and read.
	 */
	public synchronized int read (long pos) throws IOException {
		file.seek (pos);
		// Returns -1 at or past the end of the file.
		return file.read ();
	}

	public synchronized int read (long pos, byte[] b, int off, int len) throws IOException {
		// Clips to the bytes left: a 100-byte file read at pos 90 with len 20 reads 10; exactly at
		// the end it returns 0.
		len = (int) Math.min (len, file.length () - pos);
		if (len == 0) return 0;

		file.seek (pos);
		file.readFully (b, off, len);
		return len;
	}

	public synchronized long length () throws IOException {
		return file.length ();
	}

	public synchronized void writeRange (OutputStream out, long offset, long len) throws IOException {
		file.seek (offset);
		byte[] buf = allocateBuffer (256 * 1024, 16 * 1024);
		// Copies in buffer-sized chunks; readFully throws EOFException if the range runs past the
		// end of the file.
		for (long ofs = 0; ofs < len; ) {
			int copyLen = (int) Math.min (buf.length, len - ofs);
			file.readFully (buf, 0, copyLen);
			out.write (buf, 0, copyLen);
			offset += copyLen;
			ofs += copyLen;
		}
	}

	/**
	 * Writes data to file
	 *
	 * @param buffer is the buffer of data to be written to file.
	 * @param offset is the start of the range to overwrite in the file
	 * @throws IOException if there was problem writing to the file.
	 */
	public synchronized void write(byte[] buffer, long offset) throws IOException {
		file.seek(offset);
		// Overwrites from offset; writing past the end grows the file.
		file.write(buffer);
	}

	public synchronized void close () throws IOException {
		file.close ();
	}

}
