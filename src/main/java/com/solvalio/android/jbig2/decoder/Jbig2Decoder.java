package com.solvalio.android.jbig2.decoder;

import com.solvalio.android.bitmap.BilevelBitmap;
import com.solvalio.android.error.ImageException;
import com.solvalio.android.pdf.io.StreamUtils;

import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes JBIG2 data (JBIG2Decode filter) through the JBIG2 decoder of jbig2-imageio. The
 * decoder recognises a file header itself, so the embedded flag of the callers (true for the
 * header-less streams of PDF) needs no handling here.
 */
public class Jbig2Decoder {

	/**
	 * Reads the global segments of a JBIG2Globals stream.
	 */
	public static Jbig2Globals readGlobals(byte[] data, boolean embedded) throws ImageException {
		try {
			return new Jbig2Globals(newReader().processGlobals(open(data)));
		} catch (IOException e) {
			throw new ImageException("Invalid JBIG2 globals: " + e.getMessage());
		}
	}

	/**
	 * Decodes the first page of the data as a one-bit bitmap, set bits black; null when the data
	 * holds no page.
	 */
	public static BilevelBitmap decodePage(Jbig2Globals globals, byte[] data, boolean embedded) throws ImageException {
		JBIG2ImageReader reader = null;
		ImageInputStream input = null;
		try {
			reader = newReader();
			if (globals != null) {
				reader.setGlobals(globals.segments);
			}
			input = open(data);
			reader.setInput(input);
			if (reader.getNumImages(true) < 1) {
				return null;
			}
			BufferedImage page = reader.read(0, reader.getDefaultReadParam());
			BilevelBitmap bitmap = new BilevelBitmap(page.getWidth(), page.getHeight());
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					bitmap.setPixel(x, y, (page.getRGB(x, y) & 0xFF) < 0x80);
				}
			}
			return bitmap;
		} catch (IOException e) {
			throw new ImageException("Invalid JBIG2 data: " + e.getMessage());
		} finally {
			if (reader != null) {
				reader.dispose();
			}
			StreamUtils.closeQuietly(input);
		}
	}

	private static JBIG2ImageReader newReader() throws IOException {
		return new JBIG2ImageReader(new JBIG2ImageReaderSpi());
	}

	private static ImageInputStream open(byte[] data) throws IOException {
		return ImageIO.createImageInputStream(new ByteArrayInputStream(data));
	}

}
