/*
 * Checks that a text field's widget shows its value as formatted by the JavaScript in the field's
 * /AA /F action, using a two-field file made by ScriptPdf. The prompt mode lives in a static field
 * of PromptPolicy. The test therefore sets that field through reflection and restores NEVER after
 * each test, so later tests never inherit ALWAYS.
 */
package com.solvalio.android.pdf.annotations.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.notes.javascript.ScriptPdf;
import com.solvalio.notes.settings.PromptPolicy;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The text a field widget shows is its value run through the field's format script.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatScriptTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The field is static, so Field.set takes null as its object; setAccessible lets reflection
	 * write it whatever its declared access.
	 */
	private static void setPromptMode(String mode) throws Exception {
		Field f = PromptPolicy.class.getDeclaredField("currentMode");
		f.setAccessible(true);
		f.set(null, mode);
	}

	@After
	public void restorePolicy() throws Exception {
		setPromptMode(PromptPolicy.NEVER);
	}

	@Test
	public void numberFormatShowsTheFormattedValue() throws Exception {
		setPromptMode(PromptPolicy.ALWAYS);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File file = ScriptPdf.write(dir.newFile(), null, new int[0],
				"/T (price) /V (-1234.5) /AA << /F " + ScriptPdf.js("AFNumber_Format(2, 0, 2, 0, \"$\", true);") + " >>",
				"/T (rate) /V (0.125) /AA << /F " + ScriptPdf.js("AFPercent_Format(1, 2);") + " >>");
		PdfDocument doc = new PdfDocument(new FileSource(file.getPath()), null, activity);

		FormTextField price = (FormTextField) doc.getFormData().getField("price");
		// Traced from the expectation: -1234.5 with two decimals, a leading "$" and the negative
		// shown in parentheses gives "($1,234.50)".
		assertEquals("($1,234.50)", ((WidgetAnnotation) price.getOptions().get(0)).formatValue(price.getValue()));
		FormTextField rate = (FormTextField) doc.getFormData().getField("rate");
		// 0.125 as a percent with one decimal gives "12,5%", with a comma as the decimal
		// separator.
		assertEquals("12,5%", ((WidgetAnnotation) rate.getOptions().get(0)).formatValue(rate.getValue()));
	}
}
