package com.solvalio.notes.javascript;

import com.solvalio.notes.javascript.support.InputMask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * When registered through ScriptableObject.defineClass, Rhino exposes the jsFunction_ methods as
 * functions of the "Util" class. Static ones with the (Context, Scriptable, Object[], Function)
 * signature receive the script arguments as an array.
 */
@SuppressWarnings("serial")
public class Util extends ScriptableObject {
	@Override
	public String getClassName() {
		return "Util";
	}
	
	/**
	 * Returns the lowest value greater than -1 in the array.
	 * @param numbers values to search
	 * @return Lowest value greater than -1, or -1 if there is none.
	 */
	private static int minNonNegative(int numbers[]) {
		// Returns -1 for an empty array or when every entry is negative.
		int lowest = -1;
		int i = 0;
		
		// Find first value over -1.
		for (i = 0; i < numbers.length; i++) {
			if (numbers[i] > -1) {
				lowest = numbers[i];
				break;
			}
		}
		
		// Find lowest value greater than -1.
		for (; i < numbers.length; i++) {
			if (numbers[i] > -1) {
				lowest = Math.min(lowest, numbers[i]);
			}
		}		
		
		return lowest;
	}
	

	
	/**
	 * If extra width is provided, then pad with spaces.
	 * 
	 * @param width
	 * 		Width to try filling.
	 * @param value
	 * 		Value to pad.
	 * @return
	 * 		Padded value.
	 */
	private static String padWithSpaces(int width, String value) {
		String padding = "";
		
		// Pads on the left only. A width of -1, or one not above the length, returns the value
		// unchanged; width 5 and "ab" give "   ab".
		if (width > value.length()) {
			for (int i = 0; i < width - value.length(); i++) {
				padding += " ";
			}
		}
		
		return padding + value;
	}	
	

	/**
	 * Format a float value.
	 * @param sepType Separator style, as used by createDecimalFormat.
	 * @param flags Flag characters of the spec.
	 * @param fieldWidth Minimum field width, or -1.
	 * @param precision Number of fraction digits.
	 * @param value Value to format.
	 * @return Formatted value.
	 */
	private static String formatFloat(int sepType, 
			String flags, 
			int fieldWidth, 
			int precision, 
			String value) {
		Double number;
		try {
			// Text that is not a number comes back unchanged instead of failing the whole printf.
			number = parseNumber(value);
		} catch (ParseException e) {
			return value;
		}
		DecimalFormat df = createDecimalFormat(sepType);
		df.setMinimumFractionDigits(precision);
		df.setMaximumFractionDigits(precision);
		// The magnitude is formatted alone so the sign can be placed by the flag rules below.
		String temp = df.format(Math.abs(number.doubleValue()));		
		
		// Pad to the field width.
		String result = "";
		if (fieldWidth > temp.length()) {
			int padChar = ' ';
			// One position is reserved for the sign.
			fieldWidth -= 1;
			if (flags.indexOf('0') > -1) {
				padChar = '0';
			}	
			for (int i = 0; i < fieldWidth - temp.length(); i++) {
				result += (char)padChar;
			}
		}
		
		// Prepend sign char.
		String sign = "";
		if (flags.indexOf('+') > -1 && number >= 0) {
			sign = "+";
		} else if (flags.indexOf('+') > -1 && number < 0 || number < 0) {
			sign = "-";
		} else if (flags.indexOf(' ') > -1) {
			sign = " ";
		}
		// Zero padding goes after the sign, space padding before it.
		result = flags.indexOf('0') > -1 ? sign + result : result + sign;
		
		result += temp;
		return result;
	}
	
	
	/**
	 * Format an integer value.
	 * @param sepType Separator style, as used by createDecimalFormat.
	 * @param flags Flag characters of the spec.
	 * @param fieldWidth Minimum field width, or -1.
	 * @param value Value to format.
	 * @return Formatted value.
	 */
	private static String formatInteger(int sepType, String flags, int fieldWidth, String value) {
		// Double.parseDouble throws NumberFormatException for text that is not a number;
		// unlike formatFloat, this is not caught here.
		int number = (int) Double.parseDouble(value);
		String temp = createDecimalFormat(sepType).format(Math.abs(number));
		
		// Pad to the field width.
		String result = "";
		if (fieldWidth > temp.length()) {
			int padChar = ' ';
			// One position is reserved for the sign.
			fieldWidth -= 1;
			if (flags.indexOf('0') > -1) {
				padChar = '0';
			}	
			for (int i = 0; i < fieldWidth - temp.length(); i++) {
				result += (char)padChar;
			}
		}
		
		// Prepend sign char.
		String sign = "";
		if (flags.indexOf('+') > -1 && number > -1) {
			sign = "+";
		} else if (number < 0) {
			sign = "-";
		} else if (flags.indexOf(' ') > -1) {
			sign = " ";
		}
		// Zero padding goes after the sign, space padding before it.
		result = flags.indexOf('0') > -1 ? sign + result : result + sign;
		
		result += temp;
		return result;
	}	
	
	/**
	 * Converts a PDF date pattern into a SimpleDateFormat pattern.
	 */
	private static String toJavaDatePattern(String pdfDatePattern) {
		StringBuffer javaDatePattern = new StringBuffer("");
		for (int i = 0; i < pdfDatePattern.length(); i++) {
			switch (pdfDatePattern.charAt(i)) {
			case 'd':
				// The length check keeps charAt(i + 2) in range. "ddd" becomes "EEE" and "dddd"
				// becomes "EEEE", and i advances so the loop's own increment lands after the run.
				if (pdfDatePattern.length() > i + 2 
					&& pdfDatePattern.charAt(i + 1) == 'd'
					&& pdfDatePattern.charAt(i + 2) == 'd')
				{
					javaDatePattern.append("EEE");
					if (pdfDatePattern.length() > i + 3 && pdfDatePattern.charAt(i + 3) == 'd') {
						javaDatePattern.append('E');
						i++;
					}
					i += 2;
				} else {
					javaDatePattern.append(pdfDatePattern.charAt(i));
				}
				break;
			case '\\':
				// Literal following char.
				javaDatePattern.append('\'');
				javaDatePattern.append(pdfDatePattern.charAt(++i));
				javaDatePattern.append('\'');
				break;
			// Month and minute letters are swapped between the two pattern styles, so "mm/dd/yyyy
			// HH:MM" becomes "MM/dd/yyyy HH:mm".
			case 'm':
				javaDatePattern.append('M');
				break;
			case 'M':
				javaDatePattern.append('m');
				break;
			case 't':
				// 't' maps to the AM/PM marker.
				javaDatePattern.append('a');
				break;
			default:
				javaDatePattern.append(pdfDatePattern.charAt(i));
				break;
			}
		}		
		return javaDatePattern.toString();
	}

	/**
	 * Format an individual value according to a printf style spec. A comma
	 * followed by a digit right after the '%' selects the separator style:
	 * 0 = US, 1 = no grouping with '.', 2 = European, 3 = no grouping with ','.
	 * 
	 * @param spec Format spec, from '%' to the conversion char.
	 * @param value Value to format.
	 * @return Formatted value.
	 */
	private static String formatArgument(String spec, String value) {
		int sepType;
		String result = "";
		// The comma must follow the '%', so index 0 never counts. The one character after it must
		// be a digit, or parseInt throws.
		if (spec.indexOf(",") > 0) {
			sepType = Integer.parseInt("" + spec.charAt(spec.indexOf(",") + 1));
		} else {
			sepType = -1;
		}
		
		// Flags start after "%,N" when a separator style is given, otherwise right after "%".
		int start = sepType > -1 ? 3 : 1;
		int end = start;
		while (end < spec.length() - 1) {
			switch (spec.charAt(end)) {
				case '+': case ' ': case '0': case '#': // Flags.
					end++;
					break;
				default:
					break;
			}
			if (spec.charAt(end) != '+' && spec.charAt(end) != ' '
					&& spec.charAt(end) != '0' && spec.charAt(end) != '#') {
				break;
			}
		}
		// For "%,2+8.2f" this gives sepType 2, flags "+", field width 8 and precision 2.
		String flags = spec.substring(start, end);
		int endFieldWidth;
		if (spec.indexOf(".") > 0) {
			endFieldWidth = spec.indexOf(".");
		} else {
			endFieldWidth = spec.length() - 1;
		}
		String fieldWidth = spec.substring(end, endFieldWidth);
		int precision = -1;
		int fieldWidthInt = -1;
		// A plain check here keeps the script utilities free of the PDF engine classes.
		if (fieldWidth.trim().length() > 0) {
			fieldWidthInt = Integer.parseInt(fieldWidth);
		}
		if (spec.indexOf(".") > 0) {
			// Precision runs from after the '.' up to, but not including, the conversion
			// character.
			precision = Integer.parseInt(spec.substring(
							spec.indexOf(".") + 1, spec.length() - 1));
		}
		switch (spec.charAt(spec.length() - 1)) {
		case 'd':
			result += formatInteger(sepType, flags, fieldWidthInt, value);
			break;
		case 'f':
			result += formatFloat(sepType, flags, fieldWidthInt, precision,
					value);
			break;
		case 's':
			result += padWithSpaces(fieldWidthInt, value);
			break;
		default:
			// Unknown conversion characters, such as an 'x' matched in printf, yield the spec and
			// the value joined by ':'.
			result += spec + ":" + value;
			break;
		}
		return result;
	}
	
	/**
	 * Create a DecimalFormat  instance based on the supplied separator type.
	 * @param sepType 0 = US, 1 = no grouping with '.', 2 = European,
	 * 3 = no grouping with ','; any other value keeps the defaults.
	 * @return The configured format.
	 */
	private static DecimalFormat createDecimalFormat(int sepType) {
		DecimalFormat df = new DecimalFormat();
		// getDecimalFormatSymbols returns a copy, so the changes below take effect only once set
		// back at the end.
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
		switch (sepType) {
			case 0: // US.
				symbols.setGroupingSeparator(',');
				symbols.setDecimalSeparator('.');
				break;
			case 1: // None.
				df.setGroupingUsed(false);
				symbols.setDecimalSeparator('.');
				break;
			case 2: // Europe. 
				symbols.setGroupingSeparator('.');
				symbols.setDecimalSeparator(',');
				break;
			case 3: // None euro type.
				df.setGroupingUsed(false);
				symbols.setDecimalSeparator(',');
				break;
			// Any other value, including -1 when no separator style was given, keeps the default
			// locale's symbols and grouping.
			default:
				break;
		}
		df.setDecimalFormatSymbols(symbols);
		return df;	
	}	
	
	/**
	 * Attempt to parse a number from the specified string, falling back to
	 * French number formatting.
	 * @param number Text to parse.
	 * @return The parsed value.
	 * @throws ParseException
	 */
	private static Double parseNumber(String number) throws ParseException {
		Double parsedValue;
		try {
			// Plain Java number syntax is tried first, then the French locale accepts forms like
			// "1,5" as 1.5. Text with no leading number throws ParseException.
			parsedValue = Double.parseDouble(number);
		} catch (NumberFormatException e) {
			NumberFormat nf = NumberFormat.getInstance(Locale.FRANCE);
            parsedValue = nf.parse(number).doubleValue();
		}
		return parsedValue;
	}
	
	
	/**
     * Returns the date supplied as the second argument formatted according to the
     * format given in the first argument. "0" and "1" produce a PDF date string,
     * "2" uses the default SimpleDateFormat, anything else is read as a date pattern.
     * The optional third argument requests picture clause formatting, which is not supported.
     * 
     * @return Date formatted as String
     */
    public static String jsFunction_printd(final Context context,
			final Scriptable scope, final Object[] args,
			final Function function) {
        // Missing arguments fall back to an empty format and no date.
        String cDesiredFormat = "";
        if (args.length > 0) {
        	cDesiredFormat = args[0].toString();
        }
        
        Object dValueToDisplay = null;
        if (args.length > 1) {
        	dValueToDisplay = args[1];
        }
        
        Boolean bLocaleFormat = null;
        if (args.length > 2) {
        	// Boolean.valueOf is true only for "true", ignoring case; any other text selects
        	// pattern formatting.
        	bLocaleFormat = Boolean.valueOf(args[2].toString());
        }

        Date date = (Date)Context.jsToJava(dValueToDisplay, Date.class);
        String cResult;
        if (cDesiredFormat.equals("0") || cDesiredFormat.equals("1")) {
    		StringBuffer sb = new StringBuffer("D:");			
    		sb.append(new SimpleDateFormat("yyyyMMddHHmmssZ").format(date));
        	// Turns the "Z" offset into PDF form, so "-0500" becomes "-05'00'".
        	sb.insert(sb.length() - 2, "'");
        	sb.insert(sb.length(), "'");
			cResult = sb.toString();
        } else if (cDesiredFormat.equals("2")) {
        	// Use the system default formatter
        	cResult = new SimpleDateFormat().format(date);
        } else {
        	if (bLocaleFormat != null && bLocaleFormat.booleanValue()) {
        		cResult = "PictureClauseFormat not supported";
        	} else {
        		String cJavaPattern = toJavaDatePattern(cDesiredFormat);
        		cResult = new SimpleDateFormat(cJavaPattern).format(date);
        	}
        }
        return cResult;
    }
    
    /**
     * Formats the remaining arguments according to the printf style format
     * given in the first argument.
     * 
     * @return The formatted string.
     */
    public static String jsFunction_printf(final Context context, 
    		final Scriptable scope, 
			final Object[] args,
			final Function function) {
        String cDesiredFormat = "";
    	if (args.length > 0) {
    		cDesiredFormat = args[0].toString();
    	}
    	
        // One slot each for the 'd', 'f', 's' and 'x' conversion characters.
        int spot[] = new int[4];
        
        StringBuffer sb = new StringBuffer();
        int next = 0;
        // Each argument after the format consumes the next '%' spec in order. Text between specs
        // is copied unchanged.
        for (int i = 1; i < args.length; i++) {
			int start = cDesiredFormat.indexOf("%", next);
			if (start < 0) {
				break;
			}
			// Conversion characters are searched from the '%', so the spec ends at the earliest of
			// them.
			spot[0] = cDesiredFormat.indexOf("d", start);
			spot[1] = cDesiredFormat.indexOf("f", start);
			spot[2] = cDesiredFormat.indexOf("s", start);
			spot[3] = cDesiredFormat.indexOf("x", start);
			int lowest = minNonNegative(spot);
			sb.append(cDesiredFormat.substring(next, start));			
			// "%,0.2f kg" with "3.456" gives the spec "%,0.2f" and, after the trailing text, "3.46
			// kg".
			String format = cDesiredFormat.substring(start, lowest + 1);
			sb.append(formatArgument(format, args[i].toString()));
        	
        	next = lowest + 1;
		}
        // Copies the text after the last consumed spec, including any specs left without an
        // argument.
        sb.append(cDesiredFormat.substring(next, cDesiredFormat.length()));
        return sb.toString();
    }
    
    /**
     * Converts a value entered by the user into an external format using an input mask.
     * 
     * @param cInMask The input mask.
     * @param cValue The value to format.
     * @return The formatted value.
     */
    public static String jsFunction_printx(final String cInMask, final String cValue) {
        InputMask mask = new InputMask(cInMask);
        return mask.format(cValue);
    }

    public void jsConstructor() {
    }
}
