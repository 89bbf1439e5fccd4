package com.solvalio.android.pdfViewer.font.parse;

import java.io.ByteArrayInputStream;

/**
 * Reads a range of a byte array.
 */
class SubArrayInputStream extends ByteArrayInputStream {

	SubArrayInputStream(byte[] data, int offset, int length) {
		super(data, offset, length);
	}
}
