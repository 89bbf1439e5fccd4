package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image2.SampleReader;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.SingleComponentDecoder;
import com.solvalio.android.crypto.LicenseChecker;

/**
 * DecodedImage - for referencing the raw bytes of the image
 *
 */
public class DecodedImage extends BaseImage implements SizedAlphaImage {
	/**
	 * The stream dictionary associated with this image
	 */
	protected PdfStream streamDict;

	/**
	 * The mask for this image
	 */
	protected ImageMask maskInfo;

	/**
	 * The decode array for this image
	 */
	protected double[] decodeArray;

	/**
	 * The width and height of the image
	 */
	protected int width, height;

	/**
	 * The look up table and bits per component
	 */
	private int bitsPerComponent;
	/**
	 * One entry per possible raw sample value, giving a level from 0 to 255.
	 */
	private int[] lookupTable;

	/**
	 * Top level constructor. Simply keeps track of the stream and filters to implement drawing
	 * 
	 * @param streamDict The stream dictionary for this image
	 */
	public DecodedImage (PdfStream streamDict, ImageMask maskInfo) {
		width = PdfValueUtils.toInt(streamDict.get("width"));
		height = PdfValueUtils.toInt(streamDict.get("height"));
		// Must not exceed 16; buildLookupTable rejects larger values, which makes this constructor
		// throw.
		bitsPerComponent = PdfValueUtils.toInt(streamDict.get("bitspercomponent"));
		decodeArray = parseDecodeArray(streamDict.get("decode"));
		// Built eagerly, so a bad BitsPerComponent fails here rather than at draw time.
		lookupTable = buildLookupTable(bitsPerComponent, decodeArray);

		this.streamDict = streamDict;
		this.maskInfo = maskInfo;
	}
	


	/**
	 * Create a lookup table mapping raw sample values to levels from 0 to 255.
	 */
	private int[] buildLookupTable (int bpc, double[] decode) {
		// Caps the table at 65536 entries.
		if (bpc > 16)
			throw new IllegalArgumentException("Invalid BitsPerComponent: " + bpc);
		// Number of distinct samples; for example, bpc 1 gives 2 entries and bpc 8 gives 256.
		int maxValue = (int) Math.pow(2, bpc);
		int[] lookupTable = new int[maxValue];

		if (decode != null) {
			// Linear map from Dmin to Dmax, scaled by 255. With Decode [1 0] and bpc 1 the table
			// is {255, 0}, which inverts the samples.
			for (int i = 0; i < maxValue; i++)
				lookupTable[i] = (int) ((decode[0] + (i / (double) (maxValue - 1)) * (decode[1] - decode[0])) * 255);
		} else {
			// Without Decode the range is 0 to 255; for example, bpc 2 gives {0, 85, 170, 255}.
			for (int i = 0; i < maxValue; i++)
				lookupTable[i] = (int) (((i / (double) (maxValue - 1))) * (255));
		}

		return lookupTable;
	}



	/**
	 * Return colorspace to paint with.
	 */
	@Override
	public ColorSpace getColorSpace() {
		// Always gray, whatever ColorSpace the dictionary names, since each sample is one level.
		return DeviceGrayColorSpace.getInstance();
	}

	/**
	 * Return image mask used to click out parts of image for transparency.
	 */
	@Override
	public ImageMask getMask() {
		return maskInfo;
	}
	
	@Override
	public BaseImageDecoder createRasterSource() throws PdfException {
		return SingleComponentDecoder.createDecoder(streamDict);
	}

	@Override
	public double[] getDecode() {
		return decodeArray;
	}
	
	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public SampleReader createAlphaData () {
		try {
			// Alpha goes through the same lookup table, so the Decode array shapes the alpha too.
			// Any failure yields null rather than an exception.
			return SampleReader.forBitsPerComponent(streamDict.getDecodedBytes(), width, height, lookupTable, bitsPerComponent);
		} catch (Throwable t) {
			LicenseChecker.logError(t);
			return null;
		}
	}
	
} // end DecodedImage
