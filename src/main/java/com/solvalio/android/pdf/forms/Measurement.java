/*
 * Converts an XFA length string to millimeters from its leading number and unit suffix. For
 * example, "2cm" gives 20, "72pt" gives 25.4, and a bare "1" is read as inches and gives 25.4.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.io.PdfValueUtils;

public class Measurement extends XfaForm {
	public static String unitMm = "mm";
	public static String unitIn = "in";
	public static String unitCm = "cm";
	public static String unitPt = "pt";

	// Converts a measurement to millimeters.
	public static double parseLength(String val) {

		if (val == null) {
			return 0;
		}

		// Scan the numeric part
		int i = 0;
		for (; i < val.length() && (Character.isDigit(val.charAt(i)) || val.charAt(i) == '.'); i++) {
		}

		// A string that starts with neither a digit nor a dot, such as "-5mm" or "", falls through
		// to return 0.
		if (i > 0) {
			double ret = PdfValueUtils.toDouble(val.substring(0, i));

			if (i < val.length()) {
				// Check millimeters first
				if (val.substring(i).toLowerCase().startsWith(unitMm)) {
					return ret;
				}

				// Unlike the mm test, these search the whole string case-sensitively, so "2CM" is
				// read as inches.
				if (val.indexOf(unitCm) > 0) {
					return ret * 10;
				}

				if (val.indexOf(unitPt) > 0) {
					return ret * 25.4 / 72.0;
				}
			}

			// Anything else is read as inches.
			return ret * 25.4;
		}

		return 0;
	}

}
