/*
 * Tests the AF* form helpers and util.printf directly in a Rhino scope, with no document or
 * activity. setUp builds a scope for each test in which every public static method of QJavaScript
 * is a global function, and defines stub app and doc objects in script. run makes a new Event for
 * each call, binds it as event and evaluates the script, so each assertion reads the value or rc
 * left on that event. Alerts pile up in a script array for the whole test and are read back
 * through alerts.
 */
package com.solvalio.notes.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * The AF* functions in a Rhino scope set up as ScriptEventRunner sets up its own: Event and util,
 * the QJavaScript globals, and here an app whose alert records its messages and a doc over plain
 * field objects.
 */
public class QJavaScriptTest {
	/**
	 * Entered for this thread in setUp and exited in tearDown, so every test uses it on the same
	 * thread.
	 */
	private Context cx;
	private ScriptableObject scope;

	@Before
	public void setUp() throws Exception {
		cx = Context.enter();
		// Level -1 makes Rhino interpret scripts instead of compiling them to classes.
		cx.setOptimizationLevel(-1);
		scope = cx.initStandardObjects();
		ScriptableObject.defineClass(scope, Event.class);
		ScriptableObject.defineClass(scope, Util.class);
		scope.put("util", scope, cx.newObject(scope, "Util"));
		List<String> names = new ArrayList<String>();
		// Each public static method of QJavaScript becomes a global of the same name, marked
		// DONTENUM so scripts that enumerate the scope skip it.
		for (Method m : QJavaScript.class.getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())) {
				names.add(m.getName());
			}
		}
		scope.defineFunctionProperties(names.toArray(new String[0]), QJavaScript.class, ScriptableObject.DONTENUM);
		// app.alert records each message and answers 1. doc.getField returns null for a name not
		// in fields; otherwise it returns an object whose value is the stored entry and whose
		// getArray returns only that object.
		cx.evaluateString(scope, "var alerts = []; var app = { alert: function (m) { alerts.push(m); return 1; } };"
				+ "var fields = {}; var doc = { getField: function (n) { var f = fields[n];"
				+ " return f === undefined ? null : { value: f, getArray: function () { return [this]; } }; } };", "setup", 1, null);
	}

	@After
	public void tearDown() {
		Context.exit();
	}

	/** Runs the script with an event holding the value, and returns the event. */
	private Event run(String script, Object value, boolean willCommit) {
		// The event carries the value under test, whether it is being committed, an empty change
		// and the target name f.
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("value", value);
		props.put("willCommit", willCommit);
		props.put("change", "");
		props.put("targetName", "f");
		Event event = (Event) cx.newObject(scope, "Event", new Object[] { props });
		// The helpers run against this global event, and run returns the same object so callers
		// read its value and rc.
		scope.put("event", scope, event);
		cx.evaluateString(scope, script, "test", 1, null);
		return event;
	}

	private String alerts() {
		// Messages joined with a bar, or an empty string when no alert has been raised since
		// setUp.
		return Context.toString(cx.evaluateString(scope, "alerts.join('|')", "alerts", 1, null));
	}

	@Test
	public void numberFormatAppliesSeparatorsCurrencyAndNegativeStyle() {
		// Expected results: style 0 gives 1,234.50 with the currency in front, and style 2 swaps
		// the marks and puts the currency after. Style 1 with negative style 2 gives no separator
		// and parentheses, and text that is not a number formats to empty.
		assertEquals("$1,234.50", run("AFNumber_Format(2, 0, 0, 0, '$', true)", "1234.5", false).jsGet_value());
		assertEquals("-1.234,50 EUR", run("AFNumber_Format(2, 2, 0, 0, ' EUR', false)", -1234.5, false).jsGet_value());
		assertEquals("(1234)", run("AFNumber_Format(0, 1, 2, 0, '', true)", "-1234", false).jsGet_value());
		assertEquals("", run("AFNumber_Format(2, 0, 0, 0, '', true)", "abc", false).jsGet_value());
	}

	@Test
	public void numberKeystrokeRejectsWhatIsNotANumber() {
		// The unfinished -12. passes while typing. 12a fails but raises no alert because it is not
		// committed, and committing 1.2.3 fails with exactly one alert.
		assertTrue(run("AFNumber_Keystroke(2, 0, 0, 0, '', true)", "-12.", false).jsGet_rc());
		assertFalse(run("AFNumber_Keystroke(2, 0, 0, 0, '', true)", "12a", false).jsGet_rc());
		assertEquals("", alerts());
		assertFalse(run("AFNumber_Keystroke(2, 0, 0, 0, '', true)", "1.2.3", true).jsGet_rc());
		assertEquals(QJavaScript.IDS_INVALID_VALUE, alerts());
		// With a comma decimal mark, the committed value becomes the number.
		assertEquals(12.5, run("AFNumber_Keystroke(2, 2, 0, 0, '', true)", "12,5", true).jsGet_value());
	}

	@Test
	public void percentFormatScalesByAHundred() {
		// 0.125 times 100 is 12.5, shown with one decimal and a percent sign.
		assertEquals("12.5%", run("AFPercent_Format(1, 0)", "0.125", false).jsGet_value());
	}

	@Test
	public void simpleCalculateCombinesTheNamedFields() {
		// With a = 10, b = '2,5' and c = 'x', SUM skips the missing field: 10 + 2.5 = 12.5. PRD
		// takes an array: 10 × 2.5 = 25. MIN counts x as 0, and AVG divides 12.5 by the 3 fields.
		cx.evaluateString(scope, "fields.a = 10; fields.b = '2,5'; fields.c = 'x';", "fields", 1, null);
		assertEquals(12.5, run("AFSimple_Calculate('SUM', 'a, b, missing')", "", false).jsGet_value());
		assertEquals(25.0, run("AFSimple_Calculate('PRD', ['a', 'b'])", "", false).jsGet_value());
		assertEquals(0.0, run("AFSimple_Calculate('MIN', 'a, b, c')", "", false).jsGet_value());
		assertEquals(12.5 / 3, (Double) run("AFSimple_Calculate('AVG', 'a, b, c')", "", false).jsGet_value(), 1e-6);
	}

	@Test
	public void rangeValidateRejectsOutOfRangeWithTheBoundsInTheAlert() {
		// 120 meets the inclusive upper bound and 121 does not. With only a lower bound of 18, -3
		// fails, and an empty value passes. Each alert names only the bounds that are turned on.
		assertTrue(run("AFRange_Validate(true, 0, true, 120)", "120", false).jsGet_rc());
		assertFalse(run("AFRange_Validate(true, 0, true, 120)", "121", false).jsGet_rc());
		assertFalse(run("AFRange_Validate(true, 18, false, 0)", "-3", false).jsGet_rc());
		assertTrue(run("AFRange_Validate(false, 0, true, 10)", "", false).jsGet_rc());
		assertEquals("Invalid value: must be greater than or equal to 0 and less than or equal to 120.|"
				+ "Invalid value: must be greater than or equal to 18.", alerts());
	}

	/**
	 * In %05.1f the width 5 counts the minus sign, so -4.5 gets a single padding zero.
	 */
	@Test
	public void utilPrintfSignsPadsAndIgnoresExtraArguments() {
		// The sign goes before zero padding, and a plain %d keeps the minus of a field's text.
		assertEquals("-04.5|-7", run("event.value = util.printf('%05.1f|%d', -4.5, '-7')", "", false).jsGet_value());
		// Script numbers are doubles; a flag is not part of the width.
		assertEquals("42|+5", run("event.value = util.printf('%d|%+d', 42, 5)", "", false).jsGet_value());
		// Arguments beyond the specs are left out.
		assertEquals("x", run("event.value = util.printf('%s', 'x', 'y')", "", false).jsGet_value());
	}

	@Test
	public void dateFormatReadsTheTypedDateInTheFormatOrder() {
		// The typed 2024/3/7 is read in the order yyyy-mm-dd, and a spelled-out month is also
		// accepted. The time is upper-cased before comparing, so the case of AM or PM does not
		// matter.
		assertEquals("2024-03-07", run("AFDate_FormatEx('yyyy-mm-dd')", "2024/3/7", false).jsGet_value());
		assertEquals("07-Mar-24", run("AFDate_Format(6)", "7 march 2024", false).jsGet_value());
		assertEquals("3:05 PM", run("AFTime_Format(1)", "15:05", false).jsGet_value().toString().toUpperCase());
	}

	@Test
	public void dateKeystrokeRejectsADayThatDoesNotExist() {
		// 2024 is a leap year, so 2/29 passes and 2/30 fails; only the start of the alert text is
		// checked.
		assertTrue(run("AFDate_KeystrokeEx('mm/dd/yyyy')", "2/29/2024", true).jsGet_rc());
		assertFalse(run("AFDate_KeystrokeEx('mm/dd/yyyy')", "2/30/2024", true).jsGet_rc());
		assertTrue(alerts().startsWith(QJavaScript.IDS_INVALID_DATE));
	}

	@Test
	public void specialFormatsZipPhoneAndSsn() {
		// Nine digits format as 12345-6789 and ten as (555) 123-4567. 123-45-6789 passes style 3
		// on commit, 1234 fails style 0, and 12-3 fails the 99-AA mask even without a commit,
		// because the 3 falls where the mask has A.
		assertEquals("12345-6789", run("AFSpecial_Format(1)", "123456789", false).jsGet_value());
		assertEquals("(555) 123-4567", run("AFSpecial_Format(2)", "5551234567", false).jsGet_value());
		assertTrue(run("AFSpecial_Keystroke(3)", "123-45-6789", true).jsGet_rc());
		assertFalse(run("AFSpecial_Keystroke(0)", "1234", true).jsGet_rc());
		assertFalse(run("AFSpecial_KeystrokeEx('99-AA')", "12-3", false).jsGet_rc());
	}
}
