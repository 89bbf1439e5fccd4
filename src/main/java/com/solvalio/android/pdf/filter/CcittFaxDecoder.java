package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * The CCITTFaxDecode filter. The data is wrapped as a one-strip CCITT TIFF and decoded by the
 * JDK's TIFF reader; the result is packed 1-bit rows, MSB first, where 0 is black unless BlackIs1.
 */
public class CcittFaxDecoder {

	public static InputStream decodeStream(InputStream source, PdfDictionary parms, int width, int height) throws PdfException {
		try {
			return new ByteArrayInputStream(decode(source.readAllBytes(), parms, width, height));
		} catch (IOException e) {
			throw new PdfException("Cannot read CCITT data: " + e.getMessage(), e);
		}
	}


	/**
	 * Decodes with the parms K, Columns, Rows, EncodedByteAlign and BlackIs1. Columns and Rows
	 * default to the image width and height.
	 */
	public static byte[] decode(byte[] data, PdfDictionary parms, int width, int height) throws PdfException {
		int k = 0;
		int columns = width > 0 ? width : 1728;
		int rows = height;
		boolean byteAlign = false, blackIs1 = false;
		if (parms != null) {
			k = PdfValueUtils.getIntOrDefault(parms.get("K"), 0);
			columns = PdfValueUtils.getIntOrDefault(parms.get("Columns"), columns);
			rows = PdfValueUtils.getIntOrDefault(parms.get("Rows"), rows);
			byteAlign = PdfValueUtils.isTrue(parms.get("EncodedByteAlign"));
			blackIs1 = PdfValueUtils.isTrue(parms.get("BlackIs1"));
		}
		if (columns < 1 || rows < 1)
			throw new PdfException("CCITT image has no size");

		// Compression 4 is T.6 (G4); 3 is T.4 (G3), 2D when K > 0, with fill bits before each EOL
		// when the data is byte-aligned.
		int compression = k < 0 ? 4 : 3;
		int t4Options = (k > 0 ? 1 : 0) | (byteAlign ? 4 : 0);

		BufferedImage image;
		ImageReader reader = tiffReader();
		try {
			reader.setInput(new MemoryCacheImageInputStream(
					new ByteArrayInputStream(wrapTiff(data, columns, rows, compression, t4Options))));
			image = reader.read(0);
		} catch (IOException | RuntimeException e) {
			throw new PdfException("Bad CCITT data: " + e.getMessage(), e);
		} finally {
			reader.dispose();
		}

		// The reader maps the samples through its palette (for WhiteIsZero it gives 0 for black);
		// the output bit is 0 for black unless BlackIs1.
		Raster raster = image.getRaster();
		int black = (image.getColorModel().getRGB(0) & 0xFFFFFF) == 0 ? 0 : 1;
		int rowBytes = (columns + 7) / 8;
		byte[] out = new byte[rowBytes * rows];
		int[] samples = new int[columns];
		for (int y = 0; y < Math.min(rows, raster.getHeight()); y++) {
			raster.getSamples(0, y, Math.min(columns, raster.getWidth()), 1, 0, samples);
			for (int x = 0; x < columns; x++) {
				if ((samples[x] == black) == blackIs1)
					out[y * rowBytes + (x >> 3)] |= (byte) (0x80 >> (x & 7));
			}
		}
		return out;
	}


	private static ImageReader tiffReader() throws PdfException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
		if (!readers.hasNext())
			throw new PdfException("No TIFF reader for CCITT data");
		return readers.next();
	}


	/**
	 * A little-endian TIFF with one IFD and one strip holding the data.
	 */
	private static byte[] wrapTiff(byte[] data, int columns, int rows, int compression, int t4Options) {
		int[][] tags = {
				{256, 4, columns},		// ImageWidth
				{257, 4, rows},			// ImageLength
				{258, 3, 1},			// BitsPerSample
				{259, 3, compression},	// Compression
				{262, 3, 0},			// PhotometricInterpretation: WhiteIsZero
				{266, 3, 1},			// FillOrder: MSB first
				{273, 4, 0},			// StripOffsets, set below
				{277, 3, 1},			// SamplesPerPixel
				{278, 4, rows},			// RowsPerStrip
				{279, 4, data.length},	// StripByteCounts
				{compression == 3 ? 292 : 293, 4, compression == 3 ? t4Options : 0},	// T4/T6Options
		};
		int dataOffset = 8 + 2 + tags.length * 12 + 4;
		tags[6][2] = dataOffset;

		ByteArrayOutputStream out = new ByteArrayOutputStream(dataOffset + data.length);
		out.write('I');
		out.write('I');
		writeLE(out, 42, 2);
		writeLE(out, 8, 4);
		writeLE(out, tags.length, 2);
		for (int[] tag : tags) {
			writeLE(out, tag[0], 2);
			writeLE(out, tag[1], 2);
			writeLE(out, 1, 4);
			writeLE(out, tag[2], 4);
		}
		writeLE(out, 0, 4);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}


	private static void writeLE(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write(value >>> (8 * i));
	}
}
