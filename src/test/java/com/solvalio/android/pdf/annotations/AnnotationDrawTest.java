/*
 * Builds a one-page PDF whose page lists one annotation for each row of ANNOTS, opens it through
 * PdfDocument, and checks what the viewer makes of each annotation. open writes a new file into
 * the rule's temporary folder, so each test starts from an unchanged document. The draw test pairs
 * each loaded annotation with its row by position. It then paints the annotation on its own white
 * bitmap and counts the pixels that changed. The FreeText test reads the style parsed from /DA,
 * changes it, saves, and reads it back from the saved copy.
 */
package com.solvalio.android.pdf.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solvalio.android.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.android.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.android.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.android.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.HighlightAnnotation;
import com.solvalio.android.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.android.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.android.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PolyLineAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.android.pdf.annotations.widgets.RubberStampAnnotation;
import com.solvalio.android.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TypewriterAnnotation;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.render.PdfDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A page carrying every annotation type the viewer loads: each comes back as its class and draws.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationDrawTest {

	/**
	 * The folder and every file made in it are deleted after each test, so open and the save test
	 * can reuse fixed file names.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Subtype (with intent where it picks the class), its entries, and the class it loads as. The
	 * types the viewer shows only through their appearance stream carry one (AP, a shared form).
	 */
	private static final Object[][] ANNOTS = {
			{ "/Text /Rect [10 360 30 380] /Contents (note) /C [1 1 0] /Name /Comment", TextAnnotation.class },
			{ "/FreeText /Rect [40 330 200 380] /Contents (Free text that wraps in its box) /DA (/Helv 12 Tf 0 0 1 rg) /C [1 1 0.5]", FreeTextAnnotation.class },
			{ "/FreeText /IT /FreeTextTypewriter /Rect [210 350 390 380] /Contents (Typed) /DA (/Cour 14 Tf 1 0 0 rg)", TypewriterAnnotation.class },
			{ "/Line /Rect [10 280 200 320] /L [20 290 190 310] /LE [/None /ClosedArrow] /C [1 0 0] /IC [1 0 0]", LineAnnotation.class },
			{ "/Square /Rect [220 280 300 320] /C [1 0 0] /IC [0 1 0]", SquareAnnotation.class },
			{ "/Circle /Rect [310 280 390 320] /C [0 0 1]", CircleAnnotation.class },
			{ "/Ink /Rect [10 200 100 260] /InkList [[20 210 50 250 90 220]] /C [0 0 0]", InkAnnotation.class },
			{ "/Polygon /Rect [110 200 200 260] /Vertices [120 210 150 250 190 210] /C [0 1 0] /AP << /N AP >>", PolygonAnnotation.class },
			{ "/PolyLine /Rect [210 200 300 260] /Vertices [220 210 250 250 290 210] /C [0 0 1] /AP << /N AP >>", PolyLineAnnotation.class },
			{ "/Highlight /Rect [10 150 100 170] /QuadPoints [10 170 100 170 10 150 100 150] /C [1 1 0]", HighlightAnnotation.class },
			{ "/Underline /Rect [110 150 200 170] /QuadPoints [110 170 200 170 110 150 200 150] /C [0 0 1]", HighlightAnnotation.class },
			{ "/StrikeOut /Rect [210 150 300 170] /QuadPoints [210 170 300 170 210 150 300 150] /C [1 0 0]", HighlightAnnotation.class },
			{ "/Squiggly /Rect [310 150 390 170] /QuadPoints [310 170 390 170 310 150 390 150] /C [0 1 0]", HighlightAnnotation.class },
			{ "/Stamp /Rect [10 90 150 130] /Name /Approved /C [1 0 0] /AP << /N AP >>", RubberStampAnnotation.class },
			{ "/Caret /Rect [160 100 180 120] /C [0 0 1]", CaretAnnotation.class },
			{ "/FileAttachment /Rect [190 100 210 120] /Name /PushPin /C [1 0 0] /FS << /Type /Filespec /F (a.txt) >>", FileAttachmentAnnotation.class },
			{ "/Link /Rect [220 100 300 120] /Border [0 0 2] /C [0 0 1] /Dest [3 0 R /Fit]", LinkAnnotation.class },
	};

	/**
	 * Object numbers are array positions plus one. The catalog, page tree and page are objects 1
	 * to 3, annotation row i is object 4 + i, and the shared form is the last object. With the 17
	 * rows the array holds 21 bodies and the form is object 21.
	 */
	private PdfDocument open() throws Exception {
		String[] objects = new String[4 + ANNOTS.length];
		StringBuilder refs = new StringBuilder();
		// The reference to that last object, "21 0 R" for 17 rows, is what replaces the AP
		// placeholder.
		String ap = (4 + ANNOTS.length) + " 0 R";
		for (int i = 0; i < ANNOTS.length; i++) {
			// Only rows containing "AP >>" change, so the Polygon, PolyLine and Stamp rows point
			// their normal appearance at the form; /P ties every annotation to the page, object 3.
			objects[3 + i] = "<< /Type /Annot /Subtype " + ANNOTS[i][0].toString().replace("AP >>", ap + " >>") + " /P 3 0 R >>";
			// refs gathers the same numbers, in row order, for the page's /Annots array, which the
			// draw test relies on when it pairs annotations with rows by index.
			refs.append(' ').append(4 + i).append(" 0 R");
		}
		// A 100 by 100 form that strokes a red square and a diagonal, so an annotation drawn
		// through it leaves visible pixels.
		objects[3 + ANNOTS.length] = PdfFile.stream("/Type /XObject /Subtype /Form /BBox [0 0 100 100]",
				"1 0 0 RG 4 w 5 5 90 90 re S 10 10 m 90 90 l S");
		objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
		objects[1] = "<< /Type /Pages /Kids [3 0 R] /Count 1 >>";
		// The 400 by 400 MediaBox matches the bitmaps the draw test paints on.
		objects[2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 400] /Annots [" + refs + "] >>";
		File file = PdfFile.write(tmp.newFile("annots.pdf"), objects);
		return new PdfDocument(new FileSource(file.getPath()), null);
	}

	@Test
	public void everyAnnotationTypeLoadsAndDraws() throws Exception {
		PdfDocument doc = open();
		Vector<AnnotationBase> annots = doc.getPage(0).getAnnotations();
		// The count must equal the number of rows, so a subtype the loader dropped fails here
		// before any class check.
		assertEquals(ANNOTS.length, annots.size());

		Map<String, Integer> inked = new HashMap<>();
		for (int i = 0; i < ANNOTS.length; i++) {
			PdfAnnotation annot = (PdfAnnotation) annots.get(i);
			// The row's dictionary text is the failure message, which tells the four text markup
			// rows apart even though all of them load as HighlightAnnotation.
			assertEquals(ANNOTS[i][0].toString(), ANNOTS[i][1], annot.getClass());

			// Each annotation gets a fresh white bitmap, so its count covers only its own drawing.
			Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			Canvas canvas = new Canvas(bitmap);
			// Only whether some pixel changes is checked, so the shift by the bounds' left and top
			// matters only in keeping the drawing on the bitmap.
			canvas.translate(annot.getBounds().left, annot.getBounds().top);
			annot.drawAppearance(canvas, false);
			// The counts are keyed by the dictionary text rather than the class, because the four
			// markup rows share one class and would overwrite each other's counts.
			inked.put(ANNOTS[i][0].toString(), inkedPixels(bitmap));
		}
		// Every row that drew nothing is listed before the test fails, so one run names all of
		// them; an empty list means each row changed at least one pixel.
		StringBuilder blank = new StringBuilder();
		for (int i = 0; i < ANNOTS.length; i++)
			if (inked.get(ANNOTS[i][0].toString()) == 0)
				blank.append(ANNOTS[i][0]).append('\n');
		assertEquals("drew nothing", "", blank.toString());
	}

	@Test
	public void freeTextKeepsItsStyleThroughSaving() throws Exception {
		PdfDocument doc = open();
		// Index 1 is the FreeText row, whose /DA "/Helv 12 Tf 0 0 1 rg" gives the font, size and
		// blue colour checked next; the test expects the font name lower-cased.
		FreeTextAnnotation text = (FreeTextAnnotation) doc.getPage(0).getAnnotations().get(1);
		assertEquals("helvetica", text.getFontName());
		assertEquals(12f, text.getFontSize(), 0f);
		assertEquals(Color.BLUE, text.getTextColor());
		// The contents are longer than the 160 wide box can hold on one line at 12 points, so the
		// text must split into more than one line.
		assertTrue("wrapped into lines", text.getLines().size() > 1);

		// The name is set as "Courier" and expected back as "courier", so the check after reload
		// also covers the lower-casing.
		text.setFontName("Courier");
		text.setFontSize(9f);
		text.setTextColor(Color.RED);
		File saved = tmp.newFile("saved.pdf");
		doc.saveAs(saved.getPath());

		// Opening the saved file anew, instead of reusing doc, shows that the style was written
		// into the file.
		PdfDocument reread = new PdfDocument(new FileSource(saved.getPath()), null);
		FreeTextAnnotation back = (FreeTextAnnotation) reread.getPage(0).getAnnotations().get(1);
		assertEquals("courier", back.getFontName());
		assertEquals(9f, back.getFontSize(), 0f);
		assertEquals(Color.RED, back.getTextColor());
		assertNotNull("an appearance stream was written", back.getDictionary().get("AP"));
	}

	/**
	 * Counts the pixels that differ from opaque white; because the comparison is exact, partly
	 * covered edge pixels count too, and an untouched bitmap gives 0.
	 */
	private static int inkedPixels(Bitmap bitmap) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (bitmap.getPixel(x, y) != Color.WHITE)
					n++;
		return n;
	}
}
