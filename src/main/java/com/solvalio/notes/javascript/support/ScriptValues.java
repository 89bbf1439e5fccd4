package com.solvalio.notes.javascript.support;

import java.text.NumberFormat;

import org.mozilla.javascript.NativeArray;

/**
 * Common methods for dealing with properties that can be strings, doubles, integers 
 * 
 *
 */
public class ScriptValues {
	/**
	 * Checks the string, and converts it to an Integer or Double if it 
	 * can be converted.
	 * 
	 * @param in
	 * @return one of String, Integer, or Double
	 */
	public static Object parseValue(String in) {
		Object value = in;

		try {
			// Null or blank input becomes the empty string.
			if (in == null || in.trim().equals("")) {
				in = "";
				value = in;
			} else {
				Double d = new Double(in);
				// Whole values become Integer, so "3.0" gives 3 while "2.5" stays Double. Values
				// outside the int range stay Double, and so does "-0", since Double.equals tells
				// -0.0 from 0.0.
				value = d.equals(new Double(d.intValue())) 
					? (Object) new Integer(d.intValue())
					: d;
			}
		} catch (NumberFormatException e) {
		}
		
		// Non-numeric text comes back as given, untrimmed.
		return value;
	}

	/**
	 * Format doubles according to viewer default.
	 * @param value Object to format.
	 * @return the formatted value
	 */
	public static String toDisplayString(Object value) {
		String s = "";
		if (value instanceof Double) {
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(Integer.MAX_VALUE);
			format.setGroupingUsed(false);
			// Uses the default locale's decimal separator, no grouping and every fraction digit.
			s = format.format(value);
		} else {
			s = value.toString();
		}
		return s;
	}
	
	/**
	 * @return a string of all of the arguments separated by commas
	 */
	public static String joinArguments(Object[] args) {
		// Requires at least one argument.
		StringBuffer sb = new StringBuffer(args[0].toString());
        for (int i = 1; i < args.length; i++) {
            sb.append(", " + args[i].toString());
        }
        return sb.toString();
    }

	/**
	 * Ensures the supplied object is in object array format.
	 * @param arrArgs
	 * @return the supplied object as an object array
	 */
	public static Object[] toObjectArray(Object arrArgs) {
		Object[] objects;
		if (arrArgs instanceof Object[]) {
			objects = (Object[]) arrArgs;
		} else if (arrArgs instanceof NativeArray) {
			objects = ((NativeArray) arrArgs).toArray();
		} else {
			// Any other value, including null, is wrapped in a one-element array.
			objects = new Object[] {arrArgs};
		}
		return objects;
	}

}
