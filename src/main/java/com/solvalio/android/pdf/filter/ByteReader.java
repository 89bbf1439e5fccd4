package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.content.PdfScanner;

/**
 * Bytes are read as 0 to 255, so -1 can only mean the end of the data.
 */
class ByteReader {

	private byte data[];
	private int pos;
	final Ascii85DecodeStream owner;

	public ByteReader(Ascii85DecodeStream owner, byte data[]) {
		this.owner = owner;
		this.data = data;
		pos = 0;
	}

	// returns the next non-whitespace byte, or -1 at the end of the data
	public int nextByte() {
		while(pos < data.length){
			int b = data[pos++] & 0xFF;
			if(!PdfScanner.isWhitespace((char)b))
				return b;
		}
	
		return -1;
		
	}


}
