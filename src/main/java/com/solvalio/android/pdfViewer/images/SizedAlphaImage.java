package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.image2.SampleReader;

/**
 * Image with width, height information, and a method for creating a
 * corresponding SampleReader with all the samples in the image.
 */
public interface SizedAlphaImage {
	/**
	 * Size of the data createAlphaData returns; ImageMask compares it with the requested mask
	 * size.
	 */
	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Create the source for introducing alpha into the image
	 * 
	 * @return image mask
	 */
	public abstract SampleReader createAlphaData();
}
