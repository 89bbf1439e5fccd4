/*
 * Holds a chunk index and an offset within that chunk, as produced by the chunked stream's locate.
 */
package com.solvalio.android.pdf.io;

class StreamPosition {
	public int chunk;
	public int offset;
}
