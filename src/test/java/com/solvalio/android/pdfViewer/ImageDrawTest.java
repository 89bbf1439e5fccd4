package com.solvalio.android.pdfViewer;

import static com.solvalio.android.pdfViewer.PdfObjects.array;
import static com.solvalio.android.pdfViewer.PdfObjects.dict;
import static com.solvalio.android.pdfViewer.PdfObjects.stream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.images.BaseImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Image XObjects drawn the way the content renderer draws them: ImageFactory picks the image
 * class, and the image paints itself, one image pixel per canvas unit. Plain RGB and JPEG images
 * are drawn through PdfDocument in render.PdfDocumentRenderTest; these are the palette and alpha
 * rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDrawTest {

	/** Draws the image scaled by 10 into a white bitmap. */
	private static Bitmap draw(PdfStream image, int w, int h) {
		ViewerContext ctx = new ViewerContext();
		BaseImage img = ctx.getImageCache().getImage(image, new PageResources(null, dict()), ctx);
		Bitmap bitmap = Bitmap.createBitmap(w * 10, h * 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(10, 10);
		img.draw(canvas, new Paint());
		return bitmap;
	}

	private static void assertColor(int expected, Bitmap b, int x, int y) {
		PdfObjects.assertColor(expected, b, x, y, 24);
	}

	@Test
	public void drawsAnIndexedImageThroughItsPalette() {
		// Two bits per sample, codes 0 1 2 3 into a red, green, blue, white palette.
		PdfStream image = stream(new byte[] {(byte) 0x1B}, "Subtype", "Image", "Width", 4, "Height", 1,
				"ColorSpace", array("Indexed", "DeviceRGB", 3, new PdfString(new byte[] {(byte) 255, 0, 0, 0, (byte) 255, 0,
						0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255})), "BitsPerComponent", 2);
		Bitmap b = draw(image, 4, 1);
		assertColor(Color.RED, b, 5, 5);
		assertColor(Color.GREEN, b, 15, 5);
		assertColor(Color.BLUE, b, 25, 5);
		assertColor(Color.WHITE, b, 35, 5);
	}

	@Test
	public void softMaskMakesPixelsTransparent() {
		PdfStream mask = stream(new byte[] {(byte) 255, 0}, "Subtype", "Image", "Width", 2, "Height", 1,
				"ColorSpace", "DeviceGray", "BitsPerComponent", 8);
		PdfStream image = stream(new byte[] {0, 0, 0, 0, 0, 0}, "Subtype", "Image", "Width", 2, "Height", 1,
				"ColorSpace", "DeviceRGB", "BitsPerComponent", 8, "SMask", mask);
		Bitmap b = draw(image, 2, 1);
		assertColor(Color.BLACK, b, 5, 5);
		// The mask's 0 leaves the white background.
		assertColor(Color.WHITE, b, 15, 5);
	}

}
