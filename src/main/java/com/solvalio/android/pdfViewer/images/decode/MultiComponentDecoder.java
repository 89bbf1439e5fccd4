/*
 * Picks the multicomponent decoder class from the image's BitsPerComponent entry. The chosen
 * decoder then reads width, height and depth itself through the base constructor.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;

/**
 * The basic class to read images with several components
 * 
 */
public abstract class MultiComponentDecoder extends BaseImageDecoder {
	protected MultiComponentDecoder(PdfStream imageStream, int components) {
		super(imageStream, components);
	}
	
	public static BaseImageDecoder createDecoder(PdfStream imageStream, int components) throws PdfException {
		int bits = PdfValueUtils.toInt(imageStream.get("BitsPerComponent"));
		
		switch (bits) {
			case 1:
				return new OneBitMultiDecoder(imageStream, components);
			case 2:
				return new TwoBitMultiDecoder(imageStream, components);
			case 4:
				return new FourBitMultiDecoder(imageStream, components);
			case 8:
				return new EightBitMultiDecoder(imageStream, components);
			case 16:
				return new SixteenBitMultiDecoder(imageStream, components);
			default:
				// Only depths of 1, 2, 4, 8 and 16 are handled. Any other value fails here, before
				// a decoder is built.
				throw new PdfException("Invalid image bits: " + bits);
		}
	}
}
