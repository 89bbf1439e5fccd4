/*
 * Code range whose count is the stored offset, cast to int.
 */
package com.solvalio.android.pdfViewer.font;

public class CidRange extends CodeRange {
	public CidRange(long lowCode, long highCode, long baseCid) {
		super(lowCode, highCode, baseCid);
	}
	
	public int getCount() {
		return (int) offset;
	}
}
