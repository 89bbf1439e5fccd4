/*
 * Collects content bytes in a growing in-memory buffer; strings are encoded through the shared
 * PdfEncodings instance before being appended.
 */
package com.solvalio.android.pdf.io;

import com.solvalio.android.pdfViewer.font.encoding.PdfEncodings;

public class ContentWriter {
	ChunkedByteBuffer buffer;
	
	public ContentWriter() {
		buffer  = new ChunkedByteBuffer(256);
	}
	
	public void writeString(String str) {
		buffer.append(PdfEncodings.getInstance().encode(str, false));
	}
	
	public void writeBytes(byte[] bytes) {
		buffer.append(bytes);
	}
	
	public byte[] toByteArray() {
		return buffer.toByteArray();
	}
}
