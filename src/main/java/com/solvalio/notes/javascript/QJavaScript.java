package com.solvalio.notes.javascript;

import com.solvalio.notes.javascript.support.ScriptValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The AF* functions that form fields call from their format, keystroke, validate and calculate
 * actions. ScriptEventRunner makes every public static method here a global function of the same
 * name, so helpers stay private. Each function works on the "event" of the scope the running
 * script was started in: the field event's own scope, or the shared one for document events. Like the scripts
 * that call them, they reach fields, alerts and formatting through the doc, app and util objects
 * of that scope.
 */
public class QJavaScript {

	public static final String IDS_GREATER_THAN = "Invalid value: must be greater than or equal to %s.";
	public static final String IDS_GT_AND_LT = "Invalid value: must be greater than or equal to %s and less than or equal to %s.";
	public static final String IDS_LESS_THAN = "Invalid value: must be less than or equal to %s.";
	public static final String IDS_INVALID_VALUE = "The value entered does not match the format of the field";
	public static final String IDS_INVALID_DATE = "Invalid date/time: please ensure that the date/time exists. Field";
	public static final String IDS_AM = "am";
	public static final String IDS_PM = "pm";
	public static final String IDS_MONTH_INFO = "January[1]February[2]March[3]April[4]May[5]June[6]July[7]August[8]September[9]October[10]November[11]December[12]Sept[9]";

	/** AFDate_Format and AFDate_Keystroke take an index into this list. */
	private static final String[] DATE_FORMATS = { "m/d", "m/d/yy", "mm/dd/yy", "mm/yy", "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd",
			"mmm-yy", "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy", "m/d/yy h:MM tt", "m/d/yy HH:MM" };

	/** AFTime_Format and AFTime_Keystroke take an index into this list. */
	private static final String[] TIME_FORMATS = { "HH:MM", "h:MM tt", "HH:MM:ss", "h:MM:ss tt" };

	/** AFSpecial_* formats: zip, zip+4, phone, social security number. */
	private static final String[] SPECIAL_MASKS = { "99999", "99999-9999", "9999999999", "999-99-9999" };

	private static final String SEP = "(\\.|[- ])?";

	/** Whole values accepted on commit by AFSpecial_Keystroke, by psf. */
	private static final Pattern[][] SPECIAL_COMMIT = {
			{ Pattern.compile("\\d{5}") },
			{ Pattern.compile("\\d{5}" + SEP + "\\d{4}") },
			{ Pattern.compile("\\d{3}" + SEP + "\\d{4}"), Pattern.compile("\\d{3}" + SEP + "\\d{3}" + SEP + "\\d{4}"),
					Pattern.compile("\\(\\d{3}\\)" + SEP + "\\d{3}" + SEP + "\\d{4}") },
			{ Pattern.compile("\\d{3}" + SEP + "\\d{2}" + SEP + "\\d{4}") } };

	/** Partial values accepted while typing, by psf. */
	private static final Pattern[][] SPECIAL_ENTRY = {
			{ Pattern.compile("\\d{0,5}") },
			{ Pattern.compile("\\d{0,5}" + SEP + "\\d{0,4}") },
			{ Pattern.compile("\\d{0,3}" + SEP + "\\d{0,3}" + SEP + "\\d{0,4}"),
					Pattern.compile("\\(\\d{0,3}\\)?" + SEP + "\\d{0,3}" + SEP + "\\d{0,4}") },
			{ Pattern.compile("\\d{0,3}" + SEP + "\\d{0,2}" + SEP + "\\d{0,4}") } };

	private static final Pattern NUMBER = Pattern.compile("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/**
	 * The scope the running script was started in: with the dynamic scoping that field events
	 * turn on, this is the field event's own scope even inside a document-level function.
	 */
	private static Scriptable callerScope(Context cx) {
		return ScriptRuntime.getTopCallScope(cx);
	}

	private static Event getEvent(Context cx) {
		Object event = ScriptableObject.getProperty(callerScope(cx), "event");
		return event instanceof Event ? (Event) event : null;
	}

	private static Object arg(Object[] args, int i) {
		return i < args.length ? args[i] : null;
	}

	private static int intArg(Object[] args, int i) {
		Object o = arg(args, i);
		return o == null || o == Context.getUndefinedValue() ? 0 : (int) Context.toNumber(o);
	}

	private static boolean boolArg(Object[] args, int i) {
		Object o = arg(args, i);
		return o != null && o != Context.getUndefinedValue() && Context.toBoolean(o);
	}

	private static String stringArg(Object[] args, int i) {
		Object o = arg(args, i);
		return o == null || o == Context.getUndefinedValue() ? "" : Context.toString(o);
	}

	private static boolean isBlank(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	/**
	 * Calls a method of one of the script's host objects (app, util, doc) as a script would.
	 */
	private static Object call(Context cx, String object, String method, Object... args) {
		Scriptable host = (Scriptable) ScriptableObject.getProperty(callerScope(cx), object);
		return ScriptableObject.callMethod(host, method, args);
	}

	/**
	 * Shows the message with app.alert, which waits for the dialog to be closed.
	 */
	private static void alert(Context cx, String message) {
		call(cx, "app", "alert", message);
	}

	private static String printf(Context cx, Object... args) {
		return Context.toString(call(cx, "util", "printf", args));
	}

	/**
	 * A number from a script value: numbers as they are, text with ',' taken as the decimal
	 * point, read up to the first character that is not part of the number. null when there is
	 * none.
	 */
	public static Object AFMakeNumber(Object value) {
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (!(value instanceof CharSequence)) {
			return null;
		}
		Matcher m = NUMBER.matcher(value.toString().trim().replace(',', '.'));
		return m.find() ? Double.valueOf(m.group()) : null;
	}

	/**
	 * The value the field would have once the keystroke is applied: the committed value as it
	 * is, or the change put in place of the selection.
	 */
	public static String AFMergeChange(Scriptable e) {
		Event event = (Event) e;
		String value = event.jsGet_value() == null ? "" : event.jsGet_value().toString();
		if (Boolean.TRUE.equals(event.jsGet_willCommit())) {
			return value;
		}
		int start = event.jsGet_selStart() == null ? value.length() : Math.max(0, Math.min(event.jsGet_selStart(), value.length()));
		int end = event.jsGet_selEnd() == null ? start : Math.max(start, Math.min(event.jsGet_selEnd(), value.length()));
		String change = event.jsGet_change() == null ? "" : event.jsGet_change();
		return value.substring(0, start) + change + value.substring(end);
	}

	/**
	 * AFNumber_Format(nDec, sepStyle, negStyle, currStyle, strCurrency, bCurrencyPrepend). negStyle
	 * 0 shows a minus sign, 1 red, 2 parentheses, 3 red parentheses. A value that is not a
	 * number formats to "".
	 */
	public static void AFNumber_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		Object number = AFMakeNumber(event.jsGet_value());
		if (number == null) {
			event.jsSet_value("");
			return;
		}
		double value = (Double) number;
		int nDec = intArg(args, 0);
		int sepStyle = Math.min(Math.max(intArg(args, 1), 0), 3);
		int negStyle = intArg(args, 2);
		String currency = stringArg(args, 4);
		boolean prepend = boolArg(args, 5);
		boolean negative = value < 0;

		String formatted = printf(cx, "%," + sepStyle + "." + nDec + "f", Double.toString(negative && negStyle != 0 ? -value : value));
		// The currency goes inside the sign: "-$1.00", "($1.00)".
		if (negative && negStyle == 0) {
			formatted = "-" + (prepend ? currency : "") + formatted.substring(1) + (prepend ? "" : currency);
		} else {
			formatted = prepend ? currency + formatted : formatted + currency;
		}
		if (negative && (negStyle == 2 || negStyle == 3)) {
			formatted = "(" + formatted + ")";
		}
		if (negStyle == 1 || negStyle == 3) {
			Object target = event.jsGet_target();
			if (target instanceof Scriptable) {
				Object[] color = negative ? Color.RED : Color.BLACK;
				ScriptableObject.putProperty((Scriptable) target, "textColor", cx.newArray(thisObj, color.clone()));
			}
		}
		event.jsSet_value(formatted);
	}

	/**
	 * AFNumber_Keystroke(nDec, sepStyle, ...): while typing, only a sign, digits and one decimal
	 * mark ('.' for sepStyle 0 and 1, ',' for 2 and 3) are let through; on commit the whole value
	 * must be a number. A rejected commit is reported with an alert.
	 */
	public static void AFNumber_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		String value = AFMergeChange(event).trim();
		if (value.length() == 0) {
			return;
		}
		boolean comma = intArg(args, 1) > 1;
		boolean commit = Boolean.TRUE.equals(event.jsGet_willCommit());
		String mark = comma ? "," : "\\.";
		String pattern = commit ? "[+-]?(\\d+(" + mark + "\\d*)?|" + mark + "\\d+)" : "[+-]?\\d*" + mark + "?\\d*";
		if (!value.matches(pattern)) {
			event.jsSet_rc(Boolean.FALSE);
			if (commit) {
				alert(cx, IDS_INVALID_VALUE);
			}
		} else if (commit && comma) {
			event.jsSet_value(Double.valueOf(value.replace(',', '.')));
		}
	}

	/**
	 * AFPercent_Format(nDec, sepStyle, bPercentPrepend): the value times 100 with a percent sign.
	 */
	public static void AFPercent_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		Object number = AFMakeNumber(event.jsGet_value());
		if (number == null) {
			event.jsSet_value("");
			return;
		}
		int sepStyle = Math.min(Math.max(intArg(args, 1), 0), 3);
		String formatted = printf(cx, "%," + sepStyle + "." + intArg(args, 0) + "f", Double.toString((Double) number * 100));
		event.jsSet_value(boolArg(args, 2) ? "%" + formatted : formatted + "%");
	}

	public static void AFPercent_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFNumber_Keystroke(cx, thisObj, args, funObj);
	}

	/**
	 * AFSimple_Calculate(cFunction, cFields): AVG, SUM, PRD, MIN or MAX over the values of the named
	 * fields (a comma-separated list or an array) and their kids. A value that is not a number
	 * counts as 0; missing fields are skipped. The result is rounded to six decimals.
	 */
	public static void AFSimple_Calculate(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		String function = stringArg(args, 0).toUpperCase(Locale.US);
		List<Double> values = new ArrayList<Double>();
		for (String name : makeArrayFromList(arg(args, 1))) {
			Object field = call(cx, "doc", "getField", name);
			if (field instanceof Scriptable) {
				for (Object kid : ScriptValues.toObjectArray(ScriptableObject.callMethod((Scriptable) field, "getArray", new Object[0]))) {
					Object n = AFMakeNumber(ScriptableObject.getProperty((Scriptable) kid, "value"));
					values.add(n == null ? 0d : (Double) n);
				}
			}
		}

		double result;
		if (values.isEmpty()) {
			result = 0;
		} else if (function.equals("SUM") || function.equals("AVG")) {
			result = 0;
			for (Double v : values) {
				result += v;
			}
			if (function.equals("AVG")) {
				result /= values.size();
			}
		} else if (function.equals("PRD")) {
			result = 1;
			for (Double v : values) {
				result *= v;
			}
		} else if (function.equals("MIN") || function.equals("MAX")) {
			result = values.get(0);
			for (Double v : values) {
				result = function.equals("MIN") ? Math.min(result, v) : Math.max(result, v);
			}
		} else {
			throw Context.reportRuntimeError("Invalid function name in AFSimple_Calculate: " + function);
		}
		event.jsSet_value(Math.round(1e6 * result) / 1e6);
	}

	private static List<String> makeArrayFromList(Object list) {
		List<String> names = new ArrayList<String>();
		Object[] items = list instanceof NativeArray || list instanceof Object[] ? ScriptValues.toObjectArray(list) : Context.toString(list).split(",");
		for (Object item : items) {
			names.add(Context.toString(item).trim());
		}
		return names;
	}

	/**
	 * AFRange_Validate(bGreaterThan, nGreaterThan, bLessThan, nLessThan): a number outside the
	 * range is rejected with an alert naming the bounds. Blank values and text pass.
	 */
	public static void AFRange_Validate(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		if (isBlank(event.jsGet_value())) {
			return;
		}
		Object number = AFMakeNumber(event.jsGet_value());
		if (number == null) {
			return;
		}
		double value = (Double) number;
		boolean greater = boolArg(args, 0);
		boolean less = boolArg(args, 2);
		double min = greater ? Context.toNumber(arg(args, 1)) : 0;
		double max = less ? Context.toNumber(arg(args, 3)) : 0;
		String low = Context.toString(min);
		String high = Context.toString(max);

		String error = null;
		if (greater && less) {
			if (value < min || value > max) {
				error = printf(cx, IDS_GT_AND_LT, low, high);
			}
		} else if (greater) {
			if (value < min) {
				error = printf(cx, IDS_GREATER_THAN, low);
			}
		} else if (less && value > max) {
			error = printf(cx, IDS_LESS_THAN, high);
		}
		if (error != null) {
			event.jsSet_rc(Boolean.FALSE);
			alert(cx, error);
		}
	}

	/**
	 * AFParseDateEx(cString, cOrder): reads a date the way it was typed for the given format. The
	 * numbers in the text are taken in the order the format names them (a month may also be
	 * written as a name). Returns null when the text does not hold a real date or time.
	 */
	public static Object AFParseDateEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Date date = parseDate(stringArg(args, 0), stringArg(args, 1));
		return date == null ? null : cx.newObject(thisObj, "Date", new Object[] { Double.valueOf(date.getTime()) });
	}

	private static Date parseDate(String value, String format) {
		// The numeric parts of the format, in order: y, m, d, H (h), M, s.
		List<Character> order = new ArrayList<Character>();
		boolean monthName = false;
		boolean hasTime = false;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			int run = 1;
			while (i + run < format.length() && format.charAt(i + run) == c) {
				run++;
			}
			if (c == '\\') {
				run = 2;
			} else if (c == 'm' && run >= 3) {
				monthName = true;
			} else if ((c == 'd' && run <= 2) || c == 'y' || c == 'm') {
				order.add(c);
			} else if (c == 'H' || c == 'h' || c == 'M' || c == 's') {
				order.add(c == 'h' ? 'H' : c);
				hasTime = true;
			}
			i += run - 1;
		}

		String text = value.trim();
		String lower = text.toLowerCase(Locale.US);
		int month = -1;
		Matcher word = Pattern.compile("[a-zA-Z]{3,}").matcher(text);
		while (word.find()) {
			int m = monthFromName(word.group());
			if (m > 0) {
				month = m;
			}
		}
		if (month > 0) {
			order.remove(Character.valueOf('m'));
		} else if (monthName) {
			return null;
		}

		List<Integer> numbers = new ArrayList<Integer>();
		Matcher digits = Pattern.compile("\\d+").matcher(text);
		while (digits.find()) {
			numbers.add(Integer.valueOf(digits.group()));
		}
		// Every part the format names must be there, except that a time may leave out its last
		// part (the seconds of h:MM:ss, the minutes of HH:MM).
		if (numbers.size() < order.size() - (hasTime ? 1 : 0) || numbers.size() > order.size()) {
			return null;
		}

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int day = 1;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (month < 0) {
			month = now.get(Calendar.MONTH) + 1;
		}
		for (int i = 0; i < numbers.size(); i++) {
			int n = numbers.get(i);
			switch (order.get(i)) {
			case 'y':
				year = n < 100 ? (n < 50 ? 2000 + n : 1900 + n) : n;
				break;
			case 'm':
				month = n;
				break;
			case 'd':
				day = n;
				break;
			case 'H':
				hour = n;
				break;
			case 'M':
				minute = n;
				break;
			default:
				second = n;
				break;
			}
		}
		if (lower.contains(IDS_PM) && hour < 12) {
			hour += 12;
		} else if (lower.contains(IDS_AM) && hour == 12) {
			hour = 0;
		}

		Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		try {
			return cal.getTime();
		} catch (IllegalArgumentException e) {
			// a day, month or time that does not exist
			return null;
		}
	}

	/**
	 * The month number for a month name or a prefix of three or more letters of one, from
	 * IDS_MONTH_INFO; 0 when it names none.
	 */
	private static int monthFromName(String name) {
		Matcher m = Pattern.compile("([A-Za-z]+)\\[(\\d+)\\]").matcher(IDS_MONTH_INFO);
		while (m.find()) {
			if (m.group(1).toLowerCase(Locale.US).startsWith(name.toLowerCase(Locale.US))) {
				return Integer.parseInt(m.group(2));
			}
		}
		return 0;
	}

	/**
	 * AFDate_FormatEx(cFormat): shows the value in the format. A value that cannot be read as a
	 * date is left as it is.
	 */
	public static void AFDate_FormatEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		if (isBlank(event.jsGet_value())) {
			return;
		}
		String format = stringArg(args, 0);
		Date date = parseDate(event.jsGet_value().toString(), format);
		if (date != null) {
			event.jsSet_value(Context.toString(call(cx, "util", "printd", format, cx.newObject(thisObj, "Date", new Object[] { Double.valueOf(date.getTime()) }))));
		}
	}

	/**
	 * AFDate_KeystrokeEx(cFormat): on commit a value that is not a date in the format is rejected
	 * with an alert.
	 */
	public static void AFDate_KeystrokeEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		if (!Boolean.TRUE.equals(event.jsGet_willCommit()) || isBlank(event.jsGet_value())) {
			return;
		}
		String format = stringArg(args, 0);
		if (parseDate(event.jsGet_value().toString(), format) == null) {
			event.jsSet_rc(Boolean.FALSE);
			alert(cx, IDS_INVALID_DATE + " " + event.jsGet_targetName() + " should match format " + format);
		}
	}

	public static void AFDate_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFDate_FormatEx(cx, thisObj, new Object[] { DATE_FORMATS[intArg(args, 0)] }, funObj);
	}

	public static void AFDate_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFDate_KeystrokeEx(cx, thisObj, new Object[] { DATE_FORMATS[intArg(args, 0)] }, funObj);
	}

	public static void AFTime_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFDate_FormatEx(cx, thisObj, new Object[] { TIME_FORMATS[intArg(args, 0)] }, funObj);
	}

	public static void AFTime_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFDate_KeystrokeEx(cx, thisObj, new Object[] { TIME_FORMATS[intArg(args, 0)] }, funObj);
	}

	public static void AFTime_FormatEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFDate_FormatEx(cx, thisObj, args, funObj);
	}

	public static void AFTime_KeystrokeEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		AFDate_KeystrokeEx(cx, thisObj, args, funObj);
	}

	/**
	 * AFSpecial_Format(psf): 0 zip, 1 zip+4, 2 phone (with area code when there are ten digits),
	 * 3 social security number.
	 */
	public static void AFSpecial_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		if (isBlank(event.jsGet_value())) {
			return;
		}
		int psf = intArg(args, 0);
		String value = event.jsGet_value().toString();
		String mask = SPECIAL_MASKS[psf];
		if (psf == 2) {
			mask = value.replaceAll("\\D", "").length() >= 10 ? "(999) 999-9999" : "999-9999";
		}
		event.jsSet_value(Context.toString(call(cx, "util", "printx", mask, value)));
	}

	/**
	 * AFSpecial_Keystroke(psf): digits with the usual '.', '-' or ' ' separators, complete on
	 * commit. A rejected commit is reported with an alert.
	 */
	public static void AFSpecial_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		String value = AFMergeChange(event);
		if (value.length() == 0) {
			return;
		}
		boolean commit = Boolean.TRUE.equals(event.jsGet_willCommit());
		for (Pattern p : (commit ? SPECIAL_COMMIT : SPECIAL_ENTRY)[intArg(args, 0)]) {
			if (p.matcher(value).matches()) {
				return;
			}
		}
		event.jsSet_rc(Boolean.FALSE);
		if (commit) {
			alert(cx, IDS_INVALID_VALUE);
		}
	}

	/**
	 * AFSpecial_KeystrokeEx(cMask): each character must fit its place in the mask: '9' a digit,
	 * 'A' a letter, 'O' a letter or digit, 'X' anything, other mask characters stand for
	 * themselves. On commit the value must fill the whole mask.
	 */
	public static void AFSpecial_KeystrokeEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		Event event = getEvent(cx);
		String mask = stringArg(args, 0);
		String value = AFMergeChange(event);
		if (mask.length() == 0 || value.length() == 0) {
			return;
		}
		boolean commit = Boolean.TRUE.equals(event.jsGet_willCommit());
		boolean valid = value.length() <= mask.length() && (!commit || value.length() == mask.length());
		for (int i = 0; valid && i < value.length(); i++) {
			char m = mask.charAt(i);
			char c = value.charAt(i);
			valid = m == '9' ? Character.isDigit(c) : m == 'A' ? Character.isLetter(c) : m == 'O' ? Character.isLetterOrDigit(c) : m == 'X' || m == c;
		}
		if (!valid) {
			event.jsSet_rc(Boolean.FALSE);
			if (commit) {
				alert(cx, IDS_INVALID_VALUE + " = \"" + mask + "\"");
			}
		}
	}
}
