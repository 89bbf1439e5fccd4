package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.MultiComponentDecoder;

/**
 * RawImage - for referencing the raw bytes of the image
 *
 */
public class RawImage extends BaseImage {
	/**
	 * The stream dictionary associated with this image
	 */
	private PdfStream streamDict;

	/**
	 * The mask for this image
	 */
	private ImageMask maskInfo;

	/**
	 * The decode array for this image
	 */
	private double[] decodeArray;

	/**
	 * The width and height of the image
	 */
	private int width, height;

	/**
	 * The color space for this image and the number of components
	 */
	private ColorSpace colorSpace;
	/**
	 * Samples per pixel, taken from the colour space and passed to the multi-component decoder.
	 */
	private int componentCount;

	/**
	 * Top level constructor. Simply keeps track of the stream and filters to implement drawing
	 * 
	 * @param streamDict The stream dictionary for this image
	 */
	public RawImage (PdfStream streamDict, ColorSpace colorSpace, ImageMask maskInfo) {
		// Size comes only from the image dictionary. A mask does not enlarge it, unlike
		// IndexedImage.
		width = PdfValueUtils.toInt(streamDict.get("width"));
		height = PdfValueUtils.toInt(streamDict.get("height"));

		componentCount = colorSpace.getComponentCount();
		this.colorSpace = colorSpace;
		this.streamDict = streamDict;
		this.maskInfo = maskInfo;
		// Kept as parsed and returned as is by getDecode; no lookup table is built here.
		decodeArray = parseDecodeArray(streamDict.get("decode"));
	}

	/**
	 * Return colorspace to paint with.
	 */
	@Override
	public ColorSpace getColorSpace() {
		return colorSpace;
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
		// Each call builds a new decoder over the stream, so callers get independent read
		// positions.
		return MultiComponentDecoder.createDecoder(streamDict, componentCount);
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
	
} // end RawImage
