/*
 * Builds an embedded JBIG2 stream by hand, as a PDF carries it, with a page-information segment,
 * an immediate generic region coded with MMR from the G4 test picture, and an end-of-page segment.
 * That stream goes through Jbig2Image.decodeJbig2 under a JBIG2Decode dictionary, and every
 * decoded pixel is checked against the picture. A second case checks that empty data yields no
 * page.
 */
package com.solvalio.android.jbig2.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvalio.android.bitmap.BilevelBitmap;
import com.solvalio.android.pdf.filter.G4TestImage;
import com.solvalio.android.pdf.stream.BytesStream;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.images.Jbig2Image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Jbig2DecoderTest {

	/** One segment header (1-byte page association, no referred segments) and its data. */
	static void segment(DataOutputStream out, int number, int type, byte[] data) throws IOException {
		// The header fields are segment number (4 bytes), flags holding the type, a
		// referred-segment count of 0, page association 1 and data length (4 bytes).
		out.writeInt(number);
		out.writeByte(type);
		out.writeByte(0);
		out.writeByte(1);
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * An embedded (PDF) JBIG2 stream: page information, an immediate generic region coded with
	 * MMR (the G4 test picture), end of page.
	 */
	static byte[] mmrPage() throws IOException {
		int w = G4TestImage.WIDTH, h = G4TestImage.HEIGHT;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(page);
		p.writeInt(w);
		p.writeInt(h);
		// X and y resolution of 0 mean the resolution is unknown.
		p.writeInt(0);
		p.writeInt(0);
		// Page flags are 0, so the default pixel is white; striping info follows as 0, so there is
		// no striping.
		p.writeByte(0);
		p.writeShort(0);

		ByteArrayOutputStream region = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(region);
		r.writeInt(w);
		r.writeInt(h);
		// The region's x and y location is 0,0, so it sits at the page origin; the following 0 is
		// the combination operator.
		r.writeInt(0);
		r.writeInt(0);
		r.writeByte(0);
		r.writeByte(1); // MMR
		r.write(G4TestImage.encode());

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		// Segments are numbered 0 to 2 in stream order, and all are associated with page 1.
		segment(f, 0, 48, page.toByteArray());
		segment(f, 1, 38, region.toByteArray());
		segment(f, 2, 49, new byte[0]);
		return file.toByteArray();
	}

	@Test
	public void decodesAGenericRegionPageOneIsBlack() throws Exception {
		byte[] data = mmrPage();
		PdfDictionary dict = new PdfDictionary();
		dict.put("Filter", new PdfName("JBIG2Decode"));
		dict.put("Length", new PdfInteger(data.length));
		BilevelBitmap bitmap = Jbig2Image.decodeJbig2(new PdfStream(dict, new BytesStream(data)));

		assertEquals(G4TestImage.WIDTH, bitmap.getWidth());
		assertEquals(G4TestImage.HEIGHT, bitmap.getHeight());
		// Every pixel is compared, with black expected as 1 and white as 0, and the message names
		// the first mismatching coordinate.
		for (int y = 0; y < G4TestImage.HEIGHT; y++)
			for (int x = 0; x < G4TestImage.WIDTH; x++)
				assertEquals("pixel " + x + "," + y, G4TestImage.isBlack(x, y) ? 1 : 0, bitmap.getPixel(x, y));
	}

	@Test
	public void dataWithoutAPageGivesNull() throws Exception {
		// An empty byte array holds no page-information segment, so there is no page to return.
		assertNull(Jbig2Decoder.decodePage(null, new byte[0], true));
	}
}
