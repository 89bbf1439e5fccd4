/*
 * Exercises form JavaScript end to end through a PdfDocument opened with a Robolectric activity.
 * Each test writes a PDF with ScriptPdf and opens it through open, which answers the
 * enable-scripts prompt. It then drives the form by setting field values and pumps the main looper
 * until console output, an alert dialog or a field value shows the expected effect. Dialog shadows
 * are reset after the prompt, so later alert lookups and dialog counts see only dialogs raised by
 * scripts. Script output is read back from ShadowLog entries under the Console tag.
 */
package com.solvalio.notes.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;

import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.StringProvider;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Document and field scripts of a PDF form, run by the ScriptEventRunner that a PdfDocument opened
 * with an activity sets up once the user agrees to run them.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScriptTest {
	/**
	 * A fresh folder for each test; every call to open writes its PDF to a new file in it.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Built anew before each test, so no window or dialog state carries over from one document to
	 * the next.
	 */
	private Activity activity;

	@Before
	public void startActivity() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the form as the app does: a document with scripts asks first, answered with the button. */
	private PdfDocument open(int button, String openScript, int[] calcOrder, String... fields) throws Exception {
		File file = ScriptPdf.write(dir.newFile(), openScript, calcOrder, fields);
		PdfDocument doc = new PdfDocument(new FileSource(file.getPath()), null, activity);
		AlertDialog ask = waitForAlert();
		assertEquals(StringProvider.getString("enablejs"), shadowOf(ask).getMessage().toString());
		// Without these resets the prompt would still be the latest alert, so waitForAlert would
		// return it again at once, and the shown-dialog count in the range test would include it.
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
		ask.getButton(button).performClick();
		// Runs what the click posted to the main looper, such as starting the scripts, before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return doc;
	}

	private PdfDocument open(String openScript, int[] calcOrder, String... fields) throws Exception {
		return open(AlertDialog.BUTTON_POSITIVE, openScript, calcOrder, fields);
	}

	/** Runs the main looper (dialogs, AsyncTask results) until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds. The 20 ms sleep between polls leaves time for work off the
		// main thread, whose results are delivered the next time the looper is idled.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console")) {
			// Only an INFO entry with exactly this text counts; a message that merely contains it
			// does not.
			if (item.type == Log.INFO && item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private static AlertDialog waitForAlert() throws InterruptedException {
		waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static FormTextField field(PdfDocument doc, String name) {
		// The cast throws ClassCastException if the named field is not a text field.
		return (FormTextField) doc.getFormData().getField(name);
	}

	@Test
	public void openScriptRunsWhenTheDocumentOpens() throws Exception {
		open("console.println('opened in ' + app.viewerType + ', ' + this.numFields + ' field');", new int[0], "/T (a) /V (1)");
		waitFor("the open script's output", () -> logged("opened in Reader, 1 field"));
	}

	@Test
	public void noScriptRunsWhenTheUserSaysNo() throws Exception {
		PdfDocument doc = open(AlertDialog.BUTTON_NEGATIVE, "console.println('opened');", new int[] { 1 }, "/T (a) /V (10)",
				"/T (total) /V (10) /AA << /C " + ScriptPdf.js("AFSimple_Calculate('SUM', new Array('a'));") + " >>");
		Integer[] done = { 0 };
		field(doc, "a").setValue("15", true, true, false, done);
		// With scripts refused there is no event to wait for, so the test sleeps, drains the
		// looper once and then checks that nothing happened. There is no open script output, and
		// total keeps 10 instead of being recalculated to 25.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!logged("opened") && "10".equals(field(doc, "total").getValue()));
	}

	@Test
	public void appAlertShowsTheMessageAndReturnsTheButton() throws Exception {
		// After the positive button is pressed, the test expects app.alert to return 1, which the
		// script then prints.
		open("var answer = app.alert('Check the totals'); console.println('answer ' + answer);", new int[0]);
		AlertDialog dialog = waitForAlert();
		assertEquals("Check the totals", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the script to go on after the alert", () -> logged("answer 1"));
	}

	/** The calculation goes through a function the open script defines, as many forms do. */
	@Test
	public void simpleCalculateTotalFollowsASummand() throws Exception {
		// The calculation order names index 2, the total field. Waiting for ready makes sure sumOf
		// exists before a changes, and 15.5 plus b's 20 gives 35.5.
		PdfDocument doc = open("function sumOf(names) { AFSimple_Calculate('SUM', names); } console.println('ready');", new int[] { 2 },
				"/T (a) /V (10)", "/T (b) /V (20)", "/T (total) /V (30) /AA << /C " + ScriptPdf.js("sumOf(new Array('a', 'b'));") + " >>");
		waitFor("the open script", () -> logged("ready"));
		Integer[] done = { 0 };
		field(doc, "a").setValue("15.5", true, true, false, done);
		waitFor("the total", () -> "35.5".equals(field(doc, "total").getValue()));
	}

	@Test
	public void rangeValidateRejectsAValueOutOfRange() throws Exception {
		// There is no open script here, yet open still waits for the prompt, and the field's
		// validate action runs when the value is committed.
		PdfDocument doc = open(null, new int[0],
				"/T (age) /V (30) /AA << /V " + ScriptPdf.js("AFRange_Validate(true, 0, true, 120);") + " >>");
		Integer[] done = { 0 };
		field(doc, "age").setValue("150", true, true, false, done);
		AlertDialog dialog = waitForAlert();
		assertEquals("Invalid value: must be greater than or equal to 0 and less than or equal to 120.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The test takes done[0] becoming 1 as the sign that setValue has finished; the rejected
		// 150 leaves the old 30 in place.
		waitFor("the rejected value", () -> done[0] == 1);
		assertEquals("30", field(doc, "age").getValue());

		Integer[] accepted = { 0 };
		field(doc, "age").setValue("42", true, true, false, accepted);
		waitFor("the accepted value", () -> accepted[0] == 1);
		assertEquals("42", field(doc, "age").getValue());
		// Because open reset the shadows, the one shown dialog is the rejection alert, so
		// accepting 42 raised none.
		assertTrue(ShadowAlertDialog.getShownDialogs().size() == 1);
	}
}
