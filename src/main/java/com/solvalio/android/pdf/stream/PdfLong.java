/*
 * PDF integer backed by a long, written in decimal and readable as an int or a double.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

public class PdfLong extends PdfObject {

	private long value;
	
	public PdfLong(long value) {
		this.value = value;
	}
	
	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws IOException {
		out.writeString(Long.toString(value));
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.stream.PdfObject#intValue()
	 */
	@Override
	public int intValue() {
		// The narrowing cast keeps only the low 32 bits, so 4294967297 (2^32 + 1) yields 1.
		return (int)value;
	}

	@Override
	public boolean sameValue(PdfObject pdo2) {
		// Only another PdfLong matches, not a PdfInteger holding the same value.
		if (pdo2 instanceof PdfLong)
			return value == ((PdfLong)pdo2).value;
		return false;
	}
	@Override
	public double doubleValue() {
		// A double holds a long exactly only up to 2^53; larger values are rounded.
		return value;
	}
	
	@Override
	public String toString(){
		return Long.toString(value);
	}
}
