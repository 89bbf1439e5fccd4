package com.solvalio.android.pdf.nativ;

public class CCITTParams {

	public int fillOrder = 1;
	
	/**
	 * K < 0 : pure 2D
	 * K > 0 : 2D one row at a time, except for every Kth row
	 * K = 0 : pure 1D
	 */
	public int K = 0;
	
	/** Amount of fill bits added to each encoded rows */
	public int fillBits = 0;
	
	public int damagedRowsAllowed = 0;
	
	public boolean blackIs1 = false;

	public boolean endOfBlock = true;
	
	/**
	 * Pad with fill bits at end of every line
	 */
	public boolean encByteAlign = false;
	
	/**
	 * End of line should be represented by a special code, if necessary padded with fill bits to the next byte boundary
	 */
	public boolean eolRequired = false;
	
	/** number of pixels per row */
	public int imgWidth;
	
	/** number of rows */
	public int imgHeight;
	
	/** Constructor
	 * 
	 * @param width
	 * @param height
	 */
	public CCITTParams(int width, int height){
		// All other fields keep their defaults. Unless a caller sets them, decoding uses pure 1D
		// coding (K = 0), no fill bits and endOfBlock true.
		imgWidth = width;
		imgHeight = height;
	}
	
	
}
