/*
 * Writes 255 minus each decoded sample into the alpha byte of ARGB pixels and keeps the color
 * bytes. The samples come one row at a time from a SampleReader into a reused buffer.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.image2.SampleReader;

public class InvertedAlphaSink implements PixelSink
{
	private SampleReader source;

	private int[] alphaBuffer;

	public InvertedAlphaSink(SampleReader source)
	{
		this.source = source;

		this.alphaBuffer = new int[source.getWidth()];
	}

	@Override
	public void writeRegion(int x1, int y1, int x2, int y2, int width, int[] data)
	{
		for (int y = y1; y < y2; ++y)
		{
			int base = (y - y1) * width;

			source.decodeRow(y, alphaBuffer);

			for (int x = x1; x < x2; ++x)
			{
				data[base + x] &= 0x00FFFFFF;
				// Example: sample 0 gives alpha 0xFF, which is opaque; sample 255 gives alpha 0,
				// which is transparent.
				data[base + x] |= ((255 - alphaBuffer[x]) << 24);
			}
		}
	}

	@Override
	public synchronized void writeRow(int row, int[][] data, int[] rowData)
	{
		source.decodeRow(row, alphaBuffer);

		for (int x = 0; x < rowData.length; ++x)
		{
			rowData[x] &= 0x00FFFFFF;
			rowData[x] |= ((255 - alphaBuffer[x]) << 24);
		}
	}
}
