/*
 * PDF null object: it writes the literal null and, carrying no state, matches any other PdfNull.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

public class PdfNull extends PdfObject {

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws IOException {
		out.writeString("null");
	}

	@Override
	public boolean sameValue(PdfObject pdo2) {
		return pdo2 instanceof PdfNull;
	}

}
