package com.solvalio.android.pdfViewer;

import static com.solvalio.android.pdfViewer.PdfObjects.assertColor;
import static com.solvalio.android.pdfViewer.PdfObjects.array;
import static com.solvalio.android.pdfViewer.PdfObjects.dict;
import static com.solvalio.android.pdfViewer.PdfObjects.stream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.shading.PatternPainter;
import com.solvalio.android.pdfViewer.shading.ShadingPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shading and tiling patterns painted into a bitmap the way the content renderer paints a pattern
 * fill: PatternCache.getPainter, then paintClipped with the fill path and the current matrix.
 * PatternPageRenderTest draws each kind through a page; these are the Extend and PaintType rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadingPaintTest {

	private static final int RED = Color.RED, BLUE = Color.BLUE, WHITE = Color.WHITE;

	/** Red at t = 0 to blue at t = 1 (an exponential function with N = 1). */
	private static PdfDictionary redToBlue() {
		return dict("FunctionType", 2, "Domain", new double[] {0, 1}, "C0", new double[] {1, 0, 0},
				"C1", new double[] {0, 0, 1}, "N", 1);
	}

	/** Paints the pattern over the whole w by h bitmap, which starts white. */
	private static Bitmap paint(PdfDictionary pattern, int w, int h, Integer tint) throws PdfException {
		ViewerContext ctx = new ViewerContext();
		PatternPainter painter = ctx.getAnnotationStore().getPainter(pattern, ctx, new PageResources(null, dict()));
		if (tint != null) {
			((ShadingPaint) painter).setColor(tint);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(WHITE);
		Path region = new Path();
		region.addRect(0, 0, w, h, Path.Direction.CW);
		painter.paintClipped(region, new Canvas(bitmap), new Matrix(), new Paint());
		return bitmap;
	}

	@Test
	public void radialShadingBlendsBetweenItsCirclesAndExtendsOnlyTheStart() throws PdfException {
		PdfDictionary shading = dict("ShadingType", 3, "ColorSpace", "DeviceRGB",
				"Coords", new double[] {50, 50, 10, 50, 50, 40}, "Function", redToBlue(), "Extend", array(true, false));
		Bitmap b = paint(dict("PatternType", 2, "Shading", shading), 100, 100, null);
		// Inside the start circle the start colour is extended.
		assertColor(RED, b, 50, 50);
		// 20.5 from the centre is a third of the way from radius 10 to radius 40.
		assertColor(Color.rgb(166, 0, 89), b, 70, 50);
		assertColor(BLUE, b, 50, 88);
		// Beyond the end circle, not extended, nothing is painted.
		assertColor(WHITE, b, 3, 3);
		assertColor(WHITE, b, 50, 95);
	}

	@Test
	public void uncoloredTilingPatternTakesTheFillColour() throws PdfException {
		Bitmap b = paint(stream("0 0 5 5 re f", "PatternType", 1, "PaintType", 2, "TilingType", 1,
				"BBox", new double[] {0, 0, 10, 10}, "XStep", 10, "YStep", 10, "Resources", dict()), 20, 20, Color.GREEN);
		assertColor(Color.GREEN, b, 12, 12);
		assertColor(WHITE, b, 17, 12);
	}

}
