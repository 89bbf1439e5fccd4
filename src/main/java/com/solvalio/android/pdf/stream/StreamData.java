/*
 * Supplies the bytes of a PDF stream whose start offset in a random-access source is known but
 * whose end must be found. The first read calls locateEnd, which moves startOffset past class-1
 * bytes and one CR and LF, then asks findEndOffset to find endstream or endobj near the hinted
 * length. The range found is cached, so later calls ignore their length argument. readBytes
 * returns the range as an array and openStream as a ranged stream, each decrypted if a cipher was
 * applied.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.PdfScanner;
import com.solvalio.android.pdf.content.SourceRangeStream;
import com.solvalio.android.pdf.security.Encryptor;
import com.solvalio.android.pdf.source.RandomData;

import java.io.IOException;
import java.io.InputStream;

public class StreamData implements StreamDataSource
{
	/**
	 * endobj is searched for too, so a stream that lacks endstream can still be ended at endobj.
	 */
	private static byte[][] endMarkers = new byte[2][];
	static
	{
		endMarkers[0] = "endstream".getBytes();
		endMarkers[1] = "endobj".getBytes();
	}

	/**
	 * Paired with searchOffsets: step i starts searchWindows[i] bytes before the hinted end and
	 * spans searchWindows[i] + searchOffsets[i] bytes. For a hint of 1000, the steps start 1000,
	 * 984, 936 and 744 bytes past startOffset and span 32, 48, 128 and 512 bytes.
	 */
	private static final int[] searchWindows = { 0, 16, 64, 256 };

	private static final int[] searchOffsets = { 32, 32, 64, 256 };
	
	private Encryptor decrypter;
	private RandomData source;
	private int generation;
	private long startOffset = -1;
	/**
	 * The inclusive last content byte, so the length is endOffset - startOffset + 1.
	 */
	private long endOffset = -1;
	private boolean lengthKnown = false;
	private int objectNumber;

	public StreamData(RandomData source, long contentStartOffset)
	{
		this.source = source;
		startOffset = contentStartOffset;
	}

	private void locateEnd(int hintedLength) throws PdfException, IOException
	{
		int c = source.readByte(startOffset);
		// The loop stops at CR or LF, so the two checks below drop at most one CR and then one LF.
		while (c != -1 && PdfScanner.charClass[c] == 1 && (c != 13 && c != 10))
		{
			startOffset++;
			c = source.readByte(startOffset);
		}

		if (c == -1)
			throw new PdfException("Unexpected end of stream");

		c = source.readByte(startOffset);

		// Skip a CR before the data
		if (c == 0x0D)
		{
			startOffset++;
			c = source.readByte(startOffset);
		}

		// Skip an LF before the data
		if (c == 0x0A)
		{
			startOffset++;
		}

		endOffset = findEndOffset(hintedLength);

		lengthKnown = true;
	}

	private long findEndOffset(int hintedLength) throws PdfException, IOException
	{
		long position = -1;
		int index = 0;
		// A step runs only while the hint exceeds its span, so a hint of 40 tries only step 0
		// (span 32) before the unbounded scan.
		while (position < 0 && index < searchWindows.length
				&& hintedLength > (searchWindows[index] + searchOffsets[index]))
		{
			// search returns the marker's first byte, and one less is the last byte before it.
			position = search(startOffset + (long) hintedLength - (long) searchWindows[index],
					(long) (searchWindows[index] + searchOffsets[index]), endMarkers) - 1;
			index++;
		}

		if (position < 0)
			position = search(startOffset, 0, endMarkers) - 1;

		if (position < 0)
			throw new PdfException("End of stream not found.");

		// When the end found disagrees with the hint, a trailing LF, CR LF or lone CR is dropped
		// as the line ending, rechecking against the hint before the CR. For example, with a hint
		// of 10, an 11-byte range ending in LF loses the LF and keeps a preceding CR.
		if (position - startOffset + 1 != hintedLength)
		{
			int c = source.readByte(position);
			if (c == 0x0A)
			{
				position--;
				if (position - startOffset + 1 != hintedLength)
				{
					c = source.readByte(position);
					if (c == 0x0D)
						position--;
				}
			}
			else if (c == 0x0D)
			{
				position--;
			}
		}
		return position;
	}

	/**
	 * Search for one of the keys starting at the start position.
	 * 
	 * @param start Starting position for searching the source.
	 * @param max Maximum number of bytes to search, or 0 for no limit.
	 * @param markers An array of keys to search for. 
	 * @return The position of the first byte of the found key, or -1 if not found.
	 * @throws IOException If a read operation fails.
	 */
	public long search(long start, long max, byte[][] markers) throws IOException
	{
		long position = start;
		int counter = 0;
		// For each marker, this counts how many leading bytes have matched; all markers advance
		// together on each byte.
		int[] keyRead = new int[markers.length];
		int c = source.readByte(position);
		while (c != -1)
		{
			for (int x = 0; x < markers.length; x++)
			{
				if (c == (markers[x][keyRead[x]] & 0xFF))
				{
					keyRead[x]++;
					if (keyRead[x] == markers[x].length)
						return position - markers[x].length + 1;
				}
				else if (c == markers[x][0])
				{
					keyRead[x] = 1;
				}
				else
				{
					keyRead[x] = 0;
				}

			}
			position++;
			counter++;
			// counter counts the bytes consumed, so with a max of 32 the search gives up after
			// checking 33 bytes.
			if (max > 0 && counter > max)
				return -1;
			c = source.readByte(position);
		}
		return -1;
	}

	@Override
	public void applyCipher(Encryptor decrypter, int objectNumber, int generation)
	{
		this.decrypter = decrypter;
		this.objectNumber = objectNumber;
		this.generation = generation;
	}

	@Override
	public byte[] readBytes(int hintedLength) throws PdfException
	{
		try
		{
			if (!lengthKnown)
				locateEnd(hintedLength);

			byte[] data;
			// A marker found right at startOffset gives endOffset = startOffset - 1, which yields
			// an empty array.
			if (endOffset < startOffset)
				data = new byte[0];
			else
			{
				data = new byte[(int)(endOffset - startOffset + 1)];
				source.read(startOffset, data, 0, data.length);
	
				if (decrypter != null)
					data = decrypter.decryptBytes(objectNumber, generation, data);
			}
				
			return data;
		}
		catch (IOException e)
		{
			throw new PdfException("Error reading PDF content: " + e.getMessage(), e);
		}
	}

	@Override
	public InputStream openStream(int hintedLength) throws PdfException
	{
		try
		{
			// Both read paths share the cached range, so the hint only affects the first call.
			if (!lengthKnown)
				locateEnd(hintedLength);
			
			if (decrypter != null)
			{
				SourceRangeStream rangeIn = new SourceRangeStream(source, startOffset, endOffset);
				return decrypter.decryptStream(objectNumber, generation, rangeIn);
			}
			return new SourceRangeStream(source, startOffset, endOffset);
		}
		catch (IOException e)
		{
			throw new PdfException("Error reading PDF content: " + e.getMessage(), e);
		}
	}
}
