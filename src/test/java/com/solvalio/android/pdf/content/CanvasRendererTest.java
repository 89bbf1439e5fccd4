package com.solvalio.android.pdf.content;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drawing a content stream onto a Canvas, as forms and appearance streams are painted.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasRendererTest {

	@Test
	public void fillsPathsAndAppliesAClipToTheNextPaint() throws Exception {
		String content = "1 0 0 rg 10 10 30 30 re f\n"
				+ "q 60 60 20 20 re W n 0 0 1 rg 50 50 50 50 re f Q\n"
				+ "0 1 0 rg 10 60 20 20 re f\n";
		Bitmap bitmap = render(content);

		// The canvas is not flipped here, so content coordinates are bitmap pixels.
		assertEquals(Color.RED, bitmap.getPixel(25, 25));
		assertEquals(Color.BLUE, bitmap.getPixel(70, 70));
		assertEquals("outside the clip", Color.WHITE, bitmap.getPixel(55, 55));
		assertEquals("after Q the clip is gone", Color.GREEN, bitmap.getPixel(20, 70));
	}

	@Test
	public void strokesAClippingPathBeforeClippingAndCurvesVFromTheCurrentPoint() throws Exception {
		String content = "q 0 0 1 RG 10 w 30 30 40 40 re W S 1 0 0 rg 0 0 100 100 re f Q\n"
				+ "0 1 0 rg 10 10 m 90 10 90 90 v h f\n";
		Bitmap bitmap = render(content);

		// The 10 wide stroke is painted whole, 25..75, before its rectangle 30..70 clips the fill.
		assertEquals("outer half of the stroke", Color.BLUE, bitmap.getPixel(27, 60));
		assertEquals(Color.RED, bitmap.getPixel(45, 60));
		assertEquals("outside the clip", Color.WHITE, bitmap.getPixel(20, 60));
		// "v" takes the current point (10,10) as its first control point, so the curve passes
		// (50,20) and leaves (80,30), below the chord, unfilled.
		assertEquals(Color.GREEN, bitmap.getPixel(60, 50));
		assertEquals(Color.WHITE, bitmap.getPixel(80, 30));
	}

	/** Draws the content on a white 100x100 bitmap, whose pixels are the content coordinates. */
	private static Bitmap render(String content) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		new CanvasRenderer(new PageResources(null, new PdfDictionary()), new ViewerContext(), new Canvas(bitmap), new Matrix())
				.processStream(new PeekingInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1))));
		return bitmap;
	}
}
