package com.solvalio.android.pdf.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.solvalio.android.pdf.geometry.RotatedText;
import com.solvalio.android.pdf.geometry.TextBlock;
import com.solvalio.android.pdf.geometry.TextRun;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text extraction as the page does it for search and selection (a TextRunCollector walks the
 * content stream and places each run with the text matrix) and for the reflow view (a TextBlock
 * lays the runs out in rows).
 */
@RunWith(RobolectricTestRunner.class)
public class TextRunCollectorTest {

	static Vector<TextRun> collect(String content) throws Exception {
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("Type1"));
		font.put("BaseFont", new PdfName("Helvetica"));
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("F1", font);
		PdfDictionary resources = new PdfDictionary();
		resources.put("Font", fonts);

		TextRunCollector collector = new TextRunCollector(new PageResources(null, resources), new ViewerContext(), new Matrix());
		collector.processStream(new PeekingInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1))));
		return collector.getRuns();
	}

	@Test
	public void extractsRunsAtTheirPagePositions() throws Exception {
		Vector<TextRun> runs = collect("BT /F1 12 Tf 72 700 Td (Hello) Tj (World) Tj 0 -20 Td (Next line) Tj ET");

		assertEquals(3, runs.size());
		assertEquals("Hello", runs.get(0).getText());
		assertEquals("World", runs.get(1).getText());
		assertEquals("Next line", runs.get(2).getText());

		PointF hello = runs.get(0).getBaseline().getStart();
		PointF helloEnd = runs.get(0).getBaseline().getEnd();
		PointF world = runs.get(1).getBaseline().getStart();
		PointF next = runs.get(2).getBaseline().getStart();
		assertEquals(72, hello.x, 0.01);
		assertEquals(700, hello.y, 0.01);
		assertEquals(72, next.x, 0.01);
		assertEquals(680, next.y, 0.01);

		// "Hello" in 12 pt Helvetica is 27.3 wide; the second string starts where it ends, even
		// though no Tz set the horizontal scaling.
		double width = helloEnd.x - hello.x;
		assertTrue("width " + width, width > 20 && width < 35);
		assertEquals(helloEnd.x, world.x, 0.01);
		assertEquals(700, world.y, 0.01);
	}

	@Test
	public void readsEscapedParenthesisInNestedStringAndSignedNumbers() throws Exception {
		// An escaped ')' inside an unescaped pair is text; "+72" is a number like "72".
		Vector<TextRun> runs = collect("BT /F1 12 Tf +72 +700 Td (Steps (1\\) open, 2\\) save)) Tj ET");

		assertEquals(1, runs.size());
		assertEquals("Steps (1) open, 2) save)", runs.get(0).getText());
		PointF start = runs.get(0).getBaseline().getStart();
		assertEquals(72, start.x, 0.01);
		assertEquals(700, start.y, 0.01);
	}

	@Test
	public void reflowJoinsTheWordsOfALineInReadingOrder() throws Exception {
		// The lower line is drawn first; the two halves of the upper line come as separate runs.
		List<RotatedText> words = new ArrayList<RotatedText>();
		for (TextRun run : collect("BT /F1 12 Tf 72 650 Td (Far below) Tj 0 50 Td (Hello) Tj ( World) Tj ET"))
			words.add(new RotatedText(run, new Matrix()));

		String text = new TextBlock(words, 0).getSpanned().toString();
		assertEquals(Arrays.asList("Hello World", "Far below"), Arrays.asList(text.trim().split("\\s*\n\\s*")));
	}
}
