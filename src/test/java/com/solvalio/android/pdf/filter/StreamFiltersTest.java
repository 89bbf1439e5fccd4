package com.solvalio.android.pdf.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvalio.android.pdf.stream.BytesStream;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stream filters as a PdfStream applies them, both on whole buffers (getDecodedBytes) and as
 * streams (getDecodedStream).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFiltersTest {

	/** The LZW example of the PDF specification: 256 45 258 258 65 259 66 257. */
	static final byte[] LZW_EXAMPLE = { (byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01 };

	static PdfDictionary dict(Object... keysAndValues) {
		PdfDictionary d = new PdfDictionary();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			d.put((String) keysAndValues[i], v instanceof Boolean ? new PdfBoolean((Boolean) v)
					: v instanceof Integer ? new PdfInteger((Integer) v) : v instanceof String ? new PdfName((String) v) : (PdfDictionary) v);
		}
		return d;
	}

	/** Decodes both ways and checks that they agree. */
	static byte[] decode(byte[] data, PdfDictionary dict) throws IOException {
		dict.put("Length", new PdfInteger(data.length));
		byte[] bytes = new PdfStream(dict, new BytesStream(data)).getDecodedBytes();
		assertArrayEquals("stream and buffer decoding differ", bytes,
				new PdfStream(dict, new BytesStream(data)).getDecodedStream().readAllBytes());
		return bytes;
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		byte[] out = new byte[data.length + 64];
		return Arrays.copyOf(out, deflater.deflate(out));
	}

	@Test
	public void flateWithPngPredictorGivesTheRows() throws Exception {
		// Two RGB pixels a row; row 0 coded with Sub, row 1 with Up, as a PNG encoder would.
		byte[] rows = { 10, 20, 30, 15, 27, 33, 40, 50, 60, 45, 57, 63 };
		byte[] coded = { 1, 10, 20, 30, 5, 7, 3, 2, 30, 30, 30, 30, 30, 30 };

		assertArrayEquals(rows, decode(deflate(coded),
				dict("Filter", "FlateDecode", "DecodeParms", dict("Predictor", 12, "Colors", 3, "Columns", 2))));
	}

	@Test
	public void flateStreamReadsASourceThatTrickles() throws IOException {
		// A source that hands out one byte per read, as network and chunked sources may.
		byte[] text = "BT /F1 12 Tf 72 712 Td (A page of text) Tj ET\n".repeat(40).getBytes(StandardCharsets.ISO_8859_1);
		InputStream trickle = new ByteArrayInputStream(deflate(text)) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertArrayEquals(text, new FlateInputStream(trickle, null).readAllBytes());
	}

	@Test
	public void lzwDecodesTheSpecExample() throws Exception {
		assertEquals("-----A---B", new String(decode(LZW_EXAMPLE, dict("Filter", "LZW")), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void ccittG4DecodesToPackedRows() throws Exception {
		byte[] g4 = G4TestImage.encode();
		int w = G4TestImage.WIDTH, h = G4TestImage.HEIGHT, rowBytes = (w + 7) / 8;

		// Without BlackIs1 a 0 bit is black; Columns and Rows come from the image's Width and Height.
		byte[] rows = decode(g4, dict("Filter", "CCITTFaxDecode", "Width", w, "Height", h, "DecodeParms", dict("K", -1)));
		byte[] blackIs1 = decode(g4, dict("Filter", "CCF", "Width", w, "Height", h,
				"DecodeParms", dict("K", -1, "Columns", w, "BlackIs1", true)));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int bit = 0x80 >> (x % 8);
				assertEquals("pixel " + x + "," + y, !G4TestImage.isBlack(x, y), (rows[y * rowBytes + x / 8] & bit) != 0);
				assertEquals("pixel " + x + "," + y, G4TestImage.isBlack(x, y), (blackIs1[y * rowBytes + x / 8] & bit) != 0);
			}
	}
}
