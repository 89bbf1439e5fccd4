/*
 * Builds two-page PDFs with PDFBox, either plain, compressed into object streams, or
 * password-protected with RC4 or AES, and opens them with PdfDocumentWriter. Passwords reach the
 * writer through a lambda. The tests check the catalog, the page content, the Info title and the
 * outline. The save tests add a dictionary to the catalog and write either a full rewrite or an
 * appended update. They then compare the result with a fresh open of the unchanged source. save
 * closes the PDFBox document, so each PDDocument produces one file only.
 */
package com.solvalio.android.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens, decrypts and saves PDF files through the engine's reader and writer. The files are made
 * in the test by PDFBox, an independent producer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfDocumentWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two pages with "Hello" on the first, the title "Report" and a two-level outline. */
	private PDDocument makeDocument() throws IOException {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		doc.addPage(new PDPage());
		try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
			cs.beginText();
			cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
			cs.newLineAtOffset(72, 700);
			cs.showText("Hello");
			cs.endText();
		}
		doc.getDocumentInformation().setTitle("Report");
		PDDocumentOutline outline = new PDDocumentOutline();
		doc.getDocumentCatalog().setDocumentOutline(outline);
		PDOutlineItem chapter1 = new PDOutlineItem();
		chapter1.setTitle("Chapter 1");
		outline.addLast(chapter1);
		PDOutlineItem section = new PDOutlineItem();
		section.setTitle("Section 1.1");
		chapter1.addLast(section);
		PDOutlineItem chapter2 = new PDOutlineItem();
		chapter2.setTitle("Chapter 2");
		outline.addLast(chapter2);
		return doc;
	}

	private File save(PDDocument doc, String name) throws IOException {
		// NO_COMPRESSION keeps objects and the cross-reference table outside streams.
		return save(doc, name, CompressParameters.NO_COMPRESSION);
	}

	/** With DEFAULT_COMPRESSION the objects go into object streams and the xref into a stream. */
	private File save(PDDocument doc, String name, CompressParameters compression) throws IOException {
		File file = tmp.newFile(name);
		doc.save(file, compression);
		doc.close();
		return file;
	}

	private static PdfDocumentWriter open(File file, String... passwords) throws Exception {
		// The lambda returns the varargs array each time it is asked. A null String passed as the
		// one password becomes an array holding one null, not an empty array.
		return new PdfDocumentWriter(new FileSource(file.getPath()), () -> passwords);
	}

	private static PdfDictionary catalog(PdfDocumentWriter doc) {
		// get resolves the /Root reference to the catalog dictionary. saveWithNewObject uses
		// getRaw where it needs the reference itself.
		return (PdfDictionary) doc.getTrailer().get("Root");
	}

	private static String title(PdfDictionary dict) {
		return ((PdfString) dict.get("Title")).getString();
	}

	private static String pageContent(PdfDocumentWriter doc) {
		PdfDictionary pages = (PdfDictionary) catalog(doc).get("Pages");
		// The page count is checked here, so every content comparison also confirms both pages
		// were read.
		assertEquals(2, pages.get("Count").intValue());
		PdfDictionary page = (PdfDictionary) ((PdfArray) pages.get("Kids")).getObject(0);
		return ((PdfStream) page.get("Contents")).getDecodedText();
	}

	/** The titles of the outline items, depth first. */
	private static String outlineTitles(PdfDocumentWriter doc) {
		StringBuilder titles = new StringBuilder();
		// The walk starts at the outline root's First item, and the result ends with a slash, as
		// in "Chapter 1/Section 1.1/Chapter 2/".
		appendTitles((PdfDictionary) ((PdfDictionary) catalog(doc).get("Outlines")).get("First"), titles);
		return titles.toString();
	}

	private static void appendTitles(PdfDictionary item, StringBuilder titles) {
		// Siblings are followed through Next, and each item's children are visited through First
		// before its next sibling. A null Next or First ends that level.
		for (; item != null; item = (PdfDictionary) item.get("Next")) {
			titles.append(title(item)).append('/');
			appendTitles((PdfDictionary) item.get("First"), titles);
		}
	}

	/** The page's decoded content and the document title, which are encrypted in protected files. */
	private static void assertReadable(PdfDocumentWriter doc) {
		String content = pageContent(doc);
		assertTrue(content, content.contains("(Hello) Tj"));
		assertEquals("Report", title((PdfDictionary) doc.getTrailer().get("Info")));
	}

	@Test
	public void readsObjectsAndOutline() throws Exception {
		PdfDocumentWriter doc = open(save(makeDocument(), "plain.pdf"));

		assertTrue(catalog(doc).get("Type").isName("Catalog"));
		assertReadable(doc);

		assertEquals("Chapter 1/Section 1.1/Chapter 2/", outlineTitles(doc));
	}

	private File encrypted(int keyLength, boolean aes) throws IOException {
		PDDocument doc = makeDocument();
		// Two passwords are set: "owner" and "user". Both must open the file, and any other
		// password is rejected.
		StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", new AccessPermission());
		policy.setEncryptionKeyLength(keyLength);
		policy.setPreferAES(aes);
		doc.protect(policy);
		// The name comes from the settings, for example "enc128true.pdf". TemporaryFolder.newFile
		// throws if a name is used twice in one test.
		return save(doc, "enc" + keyLength + aes + ".pdf");
	}

	private void assertOpensOnlyWithPassword(File file, String filter) throws Exception {
		PdfDocumentWriter doc = open(file, "user");
		PdfDictionary encrypt = (PdfDictionary) doc.getTrailer().get("Encrypt");
		// For AES files the /CF dictionary's StdCF entry must name the method, which is AESV2 for
		// 128-bit AES. A null filter skips this check.
		if (filter != null) {
			PdfDictionary stdCF = (PdfDictionary) ((PdfDictionary) encrypt.get("CF")).get("StdCF");
			assertTrue(stdCF.get("CFM").isName(filter));
		}
		assertReadable(doc);
		assertReadable(open(file, "owner"));

		try {
			open(file, "wrong");
			fail("opened with a wrong password");
		} catch (PdfException e) {
			// The message must match exactly, not just the exception type.
			assertEquals("Invalid password", e.getMessage());
		}
	}

	@Test
	public void opensRc4EncryptedPdfOnlyWithPassword() throws Exception {
		assertOpensOnlyWithPassword(encrypted(40, false), null);
		assertOpensOnlyWithPassword(encrypted(128, false), null);
	}

	@Test
	public void opensAesEncryptedPdfOnlyWithPassword() throws Exception {
		assertOpensOnlyWithPassword(encrypted(128, true), "AESV2");
	}

	/** Adds an object to the catalog and saves, as a full rewrite or an appended update. */
	private File saveWithNewObject(File source, String password, boolean append) throws Exception {
		PdfDocumentWriter doc = open(source, password);
		PdfDictionary added = new PdfDictionary();
		added.put("Note", new PdfString("saved text"));
		added.put("Kind", new PdfName("Test"));
		added.put("Count", new PdfInteger(7));
		PdfIndirectReference ref = doc.addObject(added);
		// getRaw keeps the indirect reference, so putObject replaces the catalog under its
		// existing object number instead of adding a new one.
		PdfIndirectReference rootRef = (PdfIndirectReference) doc.getTrailer().getRaw("Root");
		PdfDictionary root = catalog(doc);
		// The catalog is changed in memory and then put back, so the write includes the new /Added
		// entry.
		root.put("Added", ref);
		doc.putObject(rootRef, root);

		File out = tmp.newFile();
		try (OutputStream os = new FileOutputStream(out)) {
			// append picks between an appended update and a full rewrite of the file.
			doc.write(os, false, append);
		}
		return out;
	}

	private void assertSavedAndReadBack(File source, String password, boolean append) throws Exception {
		File saved = saveWithNewObject(source, password, append);
		// The source is opened again, so the comparison is against a document the save did not
		// touch.
		PdfDocumentWriter original = open(source, password);
		PdfDocumentWriter reread = open(saved, password);

		PdfDictionary added = (PdfDictionary) catalog(reread).get("Added");
		assertNotNull(added);
		assertEquals("saved text", ((PdfString) added.get("Note")).getString());
		assertTrue(added.get("Kind").isName("Test"));
		assertEquals(7, added.get("Count").intValue());

		// Everything else the document had is read back the same (page trees and outlines link
		// back to their parents, so they are compared by content rather than as whole graphs).
		assertTrue(original.getTrailer().get("Info").sameValue(reread.getTrailer().get("Info")));
		assertEquals(pageContent(original), pageContent(reread));
		assertEquals(outlineTitles(original), outlineTitles(reread));
		assertReadable(reread);
		if (append) {
			// An appended update must add to the source, so the saved file has to be longer than
			// it.
			assertTrue(saved.length() > source.length());
		}
	}

	@Test
	public void savedDocumentReadsBackEqual() throws Exception {
		File plain = save(makeDocument(), "plain.pdf");
		// saveWithNewObject writes to a new temporary file, so the same source serves both the
		// rewrite and the appended update.
		assertSavedAndReadBack(plain, null, false);
		assertSavedAndReadBack(plain, null, true);

		File compressed = save(makeDocument(), "compressed.pdf", CompressParameters.DEFAULT_COMPRESSION);
		assertSavedAndReadBack(compressed, null, false);
		assertSavedAndReadBack(compressed, null, true);
	}

	@Test
	public void savedEncryptedDocumentReadsBackEqual() throws Exception {
		// RC4 is tried as an appended update and AES as a full rewrite, each opened with the user
		// password.
		assertSavedAndReadBack(encrypted(128, false), "user", true);
		assertSavedAndReadBack(encrypted(128, true), "user", false);
	}
}
