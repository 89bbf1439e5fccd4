/*
 * Marker object holding a boolean flag; it writes nothing, and two markers match only when their
 * flags are equal.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

public class PdfEndOfInput extends PdfObject {

	public boolean value;
	
	public PdfEndOfInput(boolean value) {
		this.value = value;
	}
	
	/**
	 * Emits no bytes, so the marker leaves nothing in output.
	 */
	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) {
	}

	@Override
	public boolean sameValue(PdfObject pdo2) {
		return pdo2 instanceof PdfEndOfInput && ((PdfEndOfInput) pdo2).value == value;
	}

}
