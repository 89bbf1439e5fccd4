/*
 * PDF real number, written through one shared formatter fixed to the US locale, so the decimal
 * separator is a period whatever the device locale.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PdfReal extends PdfObject {

	private double value;

	/**
	 * The pattern keeps at least one and at most eight fraction digits, so 2 becomes 2.0 and
	 * 0.123456789 becomes 0.12345679.
	 */
	private static final DecimalFormat FORMATTER = new DecimalFormat("0.0#######", //$NON-NLS-1$
			new DecimalFormatSymbols(Locale.US));

	public PdfReal(double value) {
		this.value = value;
	}

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws IOException {
		out.writeString(FORMATTER.format(value));
	}

	public double getValue() {
		return value;
	}

	@Override
	public int intValue() {
		// The cast truncates toward zero, so -2.7 gives -2.
		return (int) value;
	}

	@Override
	public boolean sameValue(PdfObject pdo2) {
		// Only another PdfReal matches, compared with ==, so a PdfInteger holding 3 differs from
		// 3.0.
		if (pdo2 instanceof PdfReal)
			return value == ((PdfReal) pdo2).value;
		return false;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
