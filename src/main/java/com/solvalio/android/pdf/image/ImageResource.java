/*
 * Plain holder for an image's size, its stream reference and the resource name used by Do.
 */
package com.solvalio.android.pdf.image;

import com.solvalio.android.pdf.stream.PdfIndirectReference;

public class ImageResource {
	public int width, height;
	public PdfIndirectReference stream;
	public String name;
}
