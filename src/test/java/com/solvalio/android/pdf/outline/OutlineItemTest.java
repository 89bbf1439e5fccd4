/*
 * Builds a two-page PDF with PDFBox that holds a two-level outline and saves it to a temporary
 * file. It then reopens the file through PdfDocument with a FileSource and checks the DocumentNode
 * tree the engine builds: the titles, the child order, the leaf flags and the levels. It also
 * checks that each item's first outline action is a GoToPageAction aimed at the very page object
 * the document returns. PDFBox only writes the file; all of the reading goes through the code
 * under test.
 */
package com.solvalio.android.pdf.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.pdfViewer.actions.GoToPageAction;
import com.solvalio.android.render.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The outline (bookmark) tree a PdfDocument builds from a file made by PDFBox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutlineItemTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gives the item a destination that refers to the page object itself, so after the save the
	 * link names a page of this same file.
	 */
	private static PDOutlineItem item(String title, PDPage page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		item.setDestination(page);
		return item;
	}

	@Test
	public void buildsOutlineTreeWithPageLinks() throws Exception {
		File file = tmp.newFile("outline.pdf");
		// try-with-resources closes the PDFBox document only after save has finished, so the file
		// is complete before PdfDocument reads it.
		try (PDDocument pd = new PDDocument()) {
			PDPage first = new PDPage();
			PDPage second = new PDPage();
			pd.addPage(first);
			pd.addPage(second);
			PDDocumentOutline outline = new PDDocumentOutline();
			pd.getDocumentCatalog().setDocumentOutline(outline);
			PDOutlineItem chapter1 = item("Chapter 1", first);
			// addLast appends, so the calls set the sibling order that the assertions read back:
			// Chapter 1 and then Chapter 2 at the top level, with Section 1.1 under Chapter 1.
			outline.addLast(chapter1);
			chapter1.addLast(item("Section 1.1", second));
			outline.addLast(item("Chapter 2", second));
			pd.save(file);
		}

		PdfDocument doc = new PdfDocument(new FileSource(file.getPath()), null);
		DocumentNode root = doc.getOutlines();

		assertEquals(2, root.getChildCount());
		DocumentNode chapter1 = root.getChildren().get(0);
		DocumentNode section = chapter1.getChildren().get(0);
		DocumentNode chapter2 = root.getChildren().get(1);
		assertEquals("Chapter 1", chapter1.getTitle());
		assertEquals("Section 1.1", section.getTitle());
		assertEquals("Chapter 2", chapter2.getTitle());
		assertFalse(chapter1.isLeaf());
		assertTrue(section.isLeaf());
		// Top-level items report level 1 and each nesting step adds one, so Section 1.1 under
		// Chapter 1 reports 2.
		assertEquals(1, chapter1.getLevel());
		assertEquals(2, section.getLevel());

		// assertSame, not assertEquals: the outline's destination must be the same PdfPage
		// instance that getPage hands out for that index, not an equal copy.
		assertSame(doc.getPage(0), ((GoToPageAction) chapter1.getOutlines().get(0)).getDestination());
		assertSame(doc.getPage(1), ((GoToPageAction) section.getOutlines().get(0)).getDestination());
	}
}
