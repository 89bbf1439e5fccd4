/*
 * Three-component image stream that always reports the DeviceRGB color space. It reads width,
 * height and Decode from the dictionary and keeps the mask it is given. Drawing is left to
 * BaseImage.draw, which passes createRasterSource, getMask, getColorSpace and getDecode to
 * FilteredImagePainter.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceRgbColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.MultiComponentDecoder;

public class RasterImage extends BaseImage {

	private int width;
	private int height;
	private double[] decode;
	protected PdfStream dict;
	private ImageMask mask;
	
	
	public RasterImage(PdfStream dict, ImageMask imageMask)
	{
		this.width = PdfValueUtils.toInt(dict.get("width"));
		this.height = PdfValueUtils.toInt(dict.get("height"));
		this.dict = dict;
		this.mask = imageMask;
		// Null when the Decode entry is absent or normal, so no range mapping is applied.
		this.decode = parseDecodeArray(dict.get("decode"));
	}

	@Override
	public ColorSpace getColorSpace() {
		return DeviceRgbColorSpace.getInstance();
	}

	@Override
	public ImageMask getMask() {
		return mask;
	}

	@Override
	public BaseImageDecoder createRasterSource() throws PdfException {
		// A new three-component decoder is built from the dictionary on each call.
		return MultiComponentDecoder.createDecoder(dict, 3);
	}

	@Override
	public double[] getDecode() {
		return decode;
	}

	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public int getHeight() {
		return height;
	}
}
