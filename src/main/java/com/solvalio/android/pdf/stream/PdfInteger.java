/*
 * PDF integer value, written as its decimal digits and readable as an int or a double.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

public class PdfInteger extends PdfObject {

	private int value;

	public PdfInteger(int value) {
		this.value = value;
	}

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws IOException {
		out.writeString(Integer.toString(value));
	}

	public int getValue() {
		return value;
	}

	@Override
	public int intValue() {
		return value;
	}

	@Override
	public boolean sameValue(PdfObject pdo2) {
		// Only another PdfInteger can match, so a PdfLong or PdfReal with the same number, such as
		// 5 against 5.0, compares unequal.
		if (pdo2 instanceof PdfInteger)
			return value == ((PdfInteger) pdo2).value;
		return false;
	}

	@Override
	public double doubleValue() {
		// Widened to double without loss, so 7 gives 7.0.
		return value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
