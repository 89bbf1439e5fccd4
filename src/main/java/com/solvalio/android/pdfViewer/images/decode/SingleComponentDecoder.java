/*
 * Picks the one-component decoder class from the image's BitsPerComponent entry and fixes the
 * component count at 1 for every subclass.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.DataInputStream;

/**
 * The basic class to read one component image
 * 
 */
public abstract class SingleComponentDecoder extends BaseImageDecoder {
	protected SingleComponentDecoder(PdfStream imageStream) {
		super(imageStream, 1);
	}
	
	/**
	 * Builds a decoder over an already decoded stream with a size given by the caller, without
	 * reading the image dictionary.
	 */
	protected SingleComponentDecoder(DataInputStream stream, int width, int height, int bits) {
		super(stream, width, height, bits, 1);
	}
	
	public static SingleComponentDecoder createDecoder(PdfStream imageStream) throws PdfException {
		int bits = PdfValueUtils.toInt(imageStream.get("BitsPerComponent"));
		
		switch(bits) {
			case 1:
				return new OneBitDecoder(imageStream);
			case 2:
				return new TwoBitDecoder(imageStream);
			case 4:
				return new FourBitDecoder(imageStream);
			case 8:
				return new EightBitDecoder(imageStream);
			case 16:
				return new SixteenBitDecoder(imageStream);
			default:
				// Depths other than 1, 2, 4, 8 and 16 are rejected with a PdfException.
				throw new PdfException("Invalid image bits: " + bits);
		}
	}
}
