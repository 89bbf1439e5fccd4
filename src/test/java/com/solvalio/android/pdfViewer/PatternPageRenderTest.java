package com.solvalio.android.pdfViewer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solvalio.android.pdf.annotations.PdfFile;
import com.solvalio.android.pdf.content.CanvasRecorder;
import com.solvalio.android.render.PdfDocument;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page holding an axial shading pattern, a radial shading (sh), a tiling pattern and a
 * Separation colour whose tint transform is a type 4 function, opened with PdfDocument and
 * rendered the way the viewer renders a page. Pixels are read away from the demo watermark, which
 * crosses the page diagonally from bottom left to top right.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternPageRenderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String CONTENT = "/Pattern cs /P1 scn 0 100 100 100 re f\n"
			+ "q 100 100 100 100 re W n /Sh2 sh Q\n"
			+ "/Pattern cs /P2 scn 0 0 100 100 re f\n"
			+ "/CS1 cs 0.8 scn 100 0 100 100 re f\n";

	private static final String RED_TO_BLUE = "<< /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >>";

	@Test
	public void rendersShadingsTilingPatternAndCalculatorTint() throws Exception {
		File pdf = PdfFile.write(tmp.newFile("patterns.pdf"),
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << "
						+ "/Pattern << /P1 5 0 R /P2 6 0 R >> /Shading << /Sh2 7 0 R >> "
						+ "/ColorSpace << /CS1 [/Separation /Spot /DeviceRGB 8 0 R] >> >> >>",
				PdfFile.stream("", CONTENT),
				"<< /PatternType 2 /Shading << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 100 0] "
						+ "/Function " + RED_TO_BLUE + " /Extend [true true] >> >>",
				PdfFile.stream("/PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 20 20] /XStep 20 /YStep 20 /Resources << >>",
						"1 0 0 rg 0 0 10 10 re f"),
				"<< /ShadingType 3 /ColorSpace /DeviceRGB /Coords [130 170 0 130 170 25] /Function " + RED_TO_BLUE + " >>",
				PdfFile.stream("/FunctionType 4 /Domain [0 1] /Range [0 1 0 1 0 1]", "{ 0 exch 0 }"));

		PdfDocument doc = new PdfDocument(pdf.getPath(), null);
		assertEquals(1, doc.getPageCount());
		CanvasRecorder page = (CanvasRecorder) doc.getPage(0).renderBitmap();
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		page.replay(new Canvas(b));

		// Top left: the axial pattern, red at x = 0 to blue at x = 100.
		PdfObjects.assertColor(Color.RED, b, 3, 50);
		PdfObjects.assertColor(Color.BLUE, b, 97, 50);
		// Top right: the radial shading, centred at (130, 30) on the bitmap, white outside its end
		// circle.
		PdfObjects.assertColor(Color.RED, b, 130, 30);
		PdfObjects.assertColor(Color.BLUE, b, 106, 30);
		PdfObjects.assertColor(Color.WHITE, b, 105, 5);
		PdfObjects.assertColor(Color.WHITE, b, 190, 90);
		// Bottom left: 10 x 10 red squares every 20 units, from the page's bottom left corner.
		PdfObjects.assertColor(Color.RED, b, 5, 195);
		PdfObjects.assertColor(Color.RED, b, 25, 195);
		PdfObjects.assertColor(Color.RED, b, 5, 175);
		PdfObjects.assertColor(Color.WHITE, b, 15, 195);
		PdfObjects.assertColor(Color.WHITE, b, 15, 185);
		// Bottom right: tint 0.8 through { 0 exch 0 } is RGB (0, 0.8, 0).
		PdfObjects.assertColor(Color.rgb(0, 204, 0), b, 185, 185);
	}

}
