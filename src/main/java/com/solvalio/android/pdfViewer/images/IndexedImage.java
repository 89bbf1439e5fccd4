package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.IndexedColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.SingleComponentDecoder;

/**
 * IndexedImage - to hold the decoding process for indexed color spaces.
 *
 */
public class IndexedImage extends BaseImage {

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
	 * Size as given by the image dictionary. width and height may be enlarged to the mask's size.
	 */
	private int rawWidth, rawHeight;

	/**
	 * The color space for this image
	 */
	private IndexedColorSpace colorSpace;

	/**
	 * Top level constructor. Simply keeps track of the stream and filters to implement drawing
	 * 
	 * @param streamDict The stream that contains the image data
	 * @param maskInfo The image mask to apply
	 */
	public IndexedImage (PdfStream streamDict, IndexedColorSpace colorSpace, ImageMask maskInfo) {
		rawWidth = width = PdfValueUtils.toInt(streamDict.get("width"));
		rawHeight = height = PdfValueUtils.toInt(streamDict.get("height"));
		this.streamDict = streamDict;
		this.colorSpace = colorSpace;
		decodeArray = parseDecodeArray(streamDict.get("decode"));
		if (maskInfo != null) {
			this.maskInfo = maskInfo;
			// The reported size is the larger of image and mask on each axis. For example, a
			// 100x50 image with a 200x40 mask reports 200x50.
			width = Math.max(rawWidth, maskInfo.getWidth());
			height = Math.max(rawHeight, maskInfo.getHeight());
		}
	}

	/**
	 * Return colorspace to paint with.
	 */
	@Override
	public ColorSpace getColorSpace() {
		return colorSpace;
	}
	
	/**
	 * Draw the image on the given canvas, applying the mask if there is one.
	 * 
	 * @param g2d The canvas on which to draw
	 * @param p The paint to draw with
	 */
	@Override
	public void draw (Canvas g2d, Paint p) {
		try {
			// Decodes through a fresh decoder, and sizes the mask to the decoder's dimensions
			// rather than to the enlarged width and height.
			BaseImageDecoder singleDecoder = SingleComponentDecoder.createDecoder(streamDict);
			
			PixelSink ms = null;
			
			if (maskInfo != null)
				ms = maskInfo.createMaskSource(singleDecoder.getWidth(), singleDecoder.getHeight());
			
			// The painter resolves palette indices and applies the mask per pixel. Rows are the
			// decoder's width long.
			FilteredImagePainter source = new FilteredImagePainter(colorSpace, ms, singleDecoder.getWidth());
			
			singleDecoder.drawImage(source, g2d, p);
		} catch (Throwable t) {
			// Any failure is logged and replaced by the error image, so draw never throws.
			Log.e("indexed", Log.getStackTraceString(t));

			drawErrorImage(g2d);
		}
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


}
