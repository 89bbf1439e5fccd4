/*
 * Writes a one-field form with TestPdf and signs it through PdfDocument.signField with a trusted
 * TestSigner. It then reopens files and reads the status that getSignedDocument returns for the
 * field. One test alters a byte of the signed output, and the other stores a CAdES signature
 * dictionary in the field and checks the report text. Each test gets its own temporary folder.
 */
package com.solvalio.android.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.render.PdfDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Signing a signature field through PdfDocument, and the status of signatures when a file is
 * opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SignFieldTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static SignatureField field(PdfDocument doc) {
		// The field named Signature1 must be a SignatureField, or the cast throws.
		return (SignatureField) doc.getFormData().getField("Signature1");
	}

	private static SignatureStatus statusOf(File file) throws Exception {
		// The status comes from a freshly opened document. A null status fails the test with the
		// given message rather than a later NullPointerException.
		SignatureStatus status = field(new PdfDocument(new FileSource(file.getPath()), null)).getSignedDocument();
		assertNotNull("no signature checked", status);
		return status;
	}

	@Test
	public void signedFieldIsValidAfterReopenAndInvalidOnceChanged() throws Exception {
		TestSigner signer = new TestSigner(dir.getRoot());
		signer.trust();
		File unsigned = TestPdf.write(dir.newFile("form.pdf"), null);
		File signed = new File(dir.getRoot(), "signed.pdf");

		PdfDocument doc = new PdfDocument(new FileSource(unsigned.getPath()), null);
		// The signed result goes to a new path, and the unsigned form file is left as it was.
		doc.signField(field(doc), signer.credentials, signed.getPath());

		assertTrue(statusOf(signed).isValid());

		// "Hello" in the page content lies in the first signed byte range
		byte[] bytes = Files.readAllBytes(signed.toPath());
		// ISO-8859-1 keeps one char per byte, so the index found in the string is the byte offset.
		// Offset at + 1 is the 'H', and the page text becomes "Jello".
		int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("(Hello)");
		bytes[at + 1] = 'J';
		File changed = new File(dir.getRoot(), "changed.pdf");
		Files.write(changed.toPath(), bytes);

		SignatureStatus status = statusOf(changed);
		assertFalse(status.isValid());
		assertTrue(status.hasProblems());
	}

	@Test
	public void signatureOfAnUnsupportedSubFilterIsReportedUnsupported() throws Exception {
		// The report is expected to name the /Filter and /SubFilter values joined by a slash. Only
		// the report text and the invalid status are asserted.
		File file = TestPdf.write(dir.newFile("cades.pdf"),
				"<< /Type /Sig /Filter /Adobe.PPKLite /SubFilter /ETSI.CAdES.detached"
						+ " /Contents <30820000> /ByteRange [0 10 20 30] >>");

		SignatureStatus status = statusOf(file);
		assertFalse(status.isValid());
		assertTrue(status.buildReport(),
				status.buildReport().contains("Unsupported signature type Adobe.PPKLite/ETSI.CAdES.detached"));
	}
}
