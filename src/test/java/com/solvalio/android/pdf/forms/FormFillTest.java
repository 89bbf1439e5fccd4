/*
 * Writes a twelve-object form file with PdfFile and drives it through AcroForm. fill sets each
 * field to a value that differs from both its /V and its /DV, so every check can tell the filled,
 * saved, reset and imported states apart. Each test opens its own copy, because filling changes
 * the loaded document. The submit test runs a JDK HttpServer on the loopback address and pumps the
 * Robolectric main looper while it waits for the post.
 */
package com.solvalio.android.pdf.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.PdfFile;
import com.solvalio.android.pdf.annotations.widgets.ComboBoxAnnotation;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;
import com.solvalio.android.render.PdfDocument;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A form with a text field, a check box, a radio group and a combo box, filled through the
 * document's form: saved and read back, reset, exported and imported as FDF and XFDF, and
 * submitted to an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFillTest {

	/**
	 * The folder and its files are deleted after each test, so write can reuse the same file name
	 * in every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The two appearance streams become objects 11 and 12. Their 20 by 20 BBox matches the check
	 * box and radio widget rects, and the check box and both radio buttons share them under
	 * different on-state names.
	 */
	private static final String ON = PdfFile.stream("/Type /XObject /Subtype /Form /BBox [0 0 20 20]", "0 0 1 rg 3 3 14 14 re f");
	private static final String OFF = PdfFile.stream("/Type /XObject /Subtype /Form /BBox [0 0 20 20]", "0 g 0.5 0.5 19 19 re S");

	/**
	 * /Fields names the top-level fields 5, 6, 7 and 10, while /Annots names the widgets 5, 6, 8,
	 * 9 and 10. The radio group 7 has no widget of its own, and its buttons 8 and 9 carry no /T.
	 * Ff 131072 on the combo box is the PDF combo flag, and /Q 1 asks for centred text.
	 */
	private File write() throws Exception {
		return PdfFile.write(tmp.newFile("form.pdf"),
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [5 0 R 6 0 R 7 0 R 10 0 R]"
						+ " /DA (/Helv 0 Tf 0 g) /DR << /Font << /Helv 4 0 R >> >> >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [5 0 R 6 0 R 8 0 R 9 0 R 10 0 R] >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				// 5: text field
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (Bob) /DV (Anon) /F 4 /P 3 0 R"
						+ " /Rect [50 700 250 724] /DA (/Helv 12 Tf 0 g) >>",
				// 6: check box
				"<< /Type /Annot /Subtype /Widget /FT /Btn /T (agree) /V /Off /DV /Off /AS /Off /F 4 /P 3 0 R"
						+ " /Rect [50 650 70 670] /AP << /N << /Yes 11 0 R /Off 12 0 R >> >> >>",
				// 7: radio group (Radio and NoToggleToOff) with two buttons
				"<< /FT /Btn /Ff 49152 /T (color) /V /red /DV /red /Kids [8 0 R 9 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /Parent 7 0 R /AS /red /F 4 /P 3 0 R /Rect [50 600 70 620]"
						+ " /AP << /N << /red 11 0 R /Off 12 0 R >> >> >>",
				"<< /Type /Annot /Subtype /Widget /Parent 7 0 R /AS /Off /F 4 /P 3 0 R /Rect [80 600 100 620]"
						+ " /AP << /N << /blue 11 0 R /Off 12 0 R >> >> >>",
				// 10: combo box
				"<< /Type /Annot /Subtype /Widget /FT /Ch /Ff 131072 /T (size) /Opt [(S) (M) (L)] /V (M) /DV (M)"
						+ " /F 4 /P 3 0 R /Rect [50 550 150 570] /DA (/Helv 12 Tf 0 g) /Q 1 >>",
				ON, OFF);
	}

	private static PdfDocument open(File file) throws PdfException {
		return new PdfDocument(new FileSource(file.getPath()), null);
	}

	private static AcroForm form(PdfDocument doc) {
		return (AcroForm) doc.getFormData();
	}

	/**
	 * Alice replaces Bob, the check box moves to its Yes appearance state, blue selects the second
	 * radio button, and L is an /Opt entry other than M.
	 */
	private static void fill(AcroForm form) throws PdfException {
		((FormTextField) form.getField("name")).setValue("Alice");
		((RadioField) form.getField("agree")).setValueAndNotify("Yes");
		((RadioGroupField) form.getField("color")).setValueAndNotify("blue");
		((ChoiceField) form.getField("size")).setSingleValue("L");
	}

	/**
	 * The check box is read through RadioField, whose findRealField gives its state name, Off or
	 * Yes.
	 */
	private static void assertValues(AcroForm form, String name, String agree, String color, String size) {
		assertEquals(name, ((FormTextField) form.getField("name")).getValue());
		assertEquals(agree, ((RadioField) form.getField("agree")).findRealField());
		assertEquals(color, ((RadioGroupField) form.getField("color")).getValue());
		assertEquals(size, ((ChoiceField) form.getField("size")).getFirstValue());
	}

	/**
	 * Before filling, the values come from the /V entries; after saveAs the saved file is opened
	 * anew, so only what was written counts.
	 */
	@Test
	public void filledFieldsAreSavedAndReadBack() throws Exception {
		PdfDocument doc = open(write());
		assertValues(form(doc), "Bob", "Off", "red", "M");

		fill(form(doc));
		File saved = tmp.newFile("filled.pdf");
		doc.saveAs(saved.getPath());

		assertValues(form(open(saved)), "Alice", "Yes", "blue", "L");
	}

	/**
	 * Reset restores each /DV: Anon for the name, Off for the check box, red and M.
	 */
	@Test
	public void resetRestoresTheDefaults() throws Exception {
		AcroForm form = form(open(write()));
		fill(form);
		form.resetFields();
		assertValues(form, "Anon", "Off", "red", "M");
	}

	/**
	 * Both exports are taken while the fields hold the filled values; resetting before each import
	 * means each format alone must bring back all four values.
	 */
	@Test
	public void fdfAndXfdfExportThenImportRoundTrip() throws Exception {
		AcroForm form = form(open(write()));
		fill(form);
		ByteArrayOutputStream fdf = new ByteArrayOutputStream();
		form.exportFdf(fdf, null, false, form.getFields());
		ByteArrayOutputStream xfdf = new ByteArrayOutputStream();
		form.exportXfdf(xfdf, null, false, form.getFields());

		form.resetFields();
		form.importFdf(new ByteArrayInputStream(fdf.toByteArray()));
		assertValues(form, "Alice", "Yes", "blue", "L");

		form.resetFields();
		form.importXfdf(new ByteArrayInputStream(xfdf.toByteArray()));
		assertValues(form, "Alice", "Yes", "blue", "L");
	}

	/**
	 * "1) Small" and "2) Medium" are not among the /Opt entries S, M and L, and each holds an
	 * unbalanced ")" that must survive the FDF write and parse.
	 */
	@Test
	public void fdfRoundTripKeepsChoicesWithAParenthesis() throws Exception {
		AcroForm form = form(open(write()));
		ChoiceField size = (ChoiceField) form.getField("size");
		// one value is written as a string, two as an array of strings
		for (Vector<String> values : Arrays.asList(new Vector<String>(Arrays.asList("2) Medium")),
				new Vector<String>(Arrays.asList("1) Small", "2) Medium")))) {
			// The field gets a copy, so values stays as the expectation even if the field keeps
			// and changes the vector it was handed.
			size.setSelected(new Vector<String>(values));
			ByteArrayOutputStream fdf = new ByteArrayOutputStream();
			form.exportFdf(fdf, null, false, form.getFields());

			form.resetFields();
			form.importFdf(new ByteArrayInputStream(fdf.toByteArray()));
			assertEquals(values, size.getKids());
		}
	}

	@Test
	public void comboBoxValueIsCentredAsItsQuaddingAsks() throws Exception {
		PdfDocument doc = open(write());
		for (AnnotationBase a : doc.getPage(0).getAnnotations())
			if (a instanceof ComboBoxAnnotation)
				((ComboBoxAnnotation) a).refreshAppearance();
		// The combo box field and its widget are the same dictionary, object 10, so the appearance
		// built by refreshAppearance is found under the field's /AP /N.
		PdfStream normal = (PdfStream) ((PdfDictionary) ((AcroField) form(doc).getField("size")).getDictionary().get("AP")).get("N");
		String content = new String(normal.getDecodedBytes(), StandardCharsets.ISO_8859_1);
		// /Q 1: "M" at 12pt is about 10 wide (by the font found), so it starts near 45 in the 100
		// wide box; right-aligned it would start near 88
		Matcher td = Pattern.compile("([0-9.]+) [0-9.]+ Td").matcher(content);
		assertTrue(content, td.find());
		// The x operand of the first Td is compared with 45 to within one unit.
		assertEquals(45, Double.parseDouble(td.group(1)), 1);
	}

	@Test
	public void typedTextFillsTheValueNotTheTooltip() throws Exception {
		AcroForm form = form(open(write()));
		FormTextField name = (FormTextField) form.getField("name");
		name.setValue("Carol");
		assertEquals("Carol", name.getValue());
		// The field has no /TU, and setting the value must leave the alternate name null.
		assertNull(name.getAlternateName());
	}

	@Test
	public void submitPostsTheFieldValuesToAnHttpServer() throws Exception {
		AcroForm form = form(open(write()));
		fill(form);

		// Port 0 lets the system pick a free port, which is read back below for the URL; binding
		// to loopback keeps the server off other interfaces.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Arrays let the handler lambda and the anonymous SubmitHandler store results for the test
		// to read afterwards, since captured locals must be effectively final.
		final String[] received = new String[2];
		final CountDownLatch posted = new CountDownLatch(1);
		server.createContext("/submit", exchange -> {
			received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
			received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// The length 2 passed to sendResponseHeaders matches the two bytes of "ok"; the latch
			// is released only after the response body is closed.
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write("ok".getBytes(StandardCharsets.ISO_8859_1));
			}
			posted.countDown();
		});
		server.start();
		try {
			final int[] status = new int[1];
			SubmitHandler handler = new SubmitHandler() {
				@Override
				public void writeTo(OutputStream os) {
				}

				@Override
				public void handleResponse(int code, String message, InputStream response) {
					status[0] = code;
				}

				@Override
				public boolean requiresConfirm() {
					return false;
				}
			};
			// Flag 4: the fields as an HTML form (application/x-www-form-urlencoded).
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/submit";
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			FormSubmitter.submit(new ReferenceAction(url, 4), form, handler, "Submitting", activity, null);

			// Each round runs the tasks queued on Robolectric's main looper and then waits up to
			// 100 ms, so the test gives up after about ten seconds.
			for (int i = 0; i < 100 && posted.getCount() > 0; i++) {
				ShadowLooper.idleMainLooper();
				posted.await(100, TimeUnit.MILLISECONDS);
			}
			assertTrue("the server got the post", posted.getCount() == 0);
			assertEquals("application/x-www-form-urlencoded", received[0]);
			// The body is URL-decoded first, so the checks compare plain name=value pairs.
			String body = URLDecoder.decode(received[1], "UTF-8");
			assertTrue(body, body.contains("name=Alice"));
			assertTrue(body, body.contains("agree=Yes"));
			assertTrue(body, body.contains("color=blue"));
			assertTrue(body, body.contains("size=L"));
		} finally {
			// stop(0) in finally shuts the server down at once, even when an assertion fails.
			server.stop(0);
		}
	}
}
