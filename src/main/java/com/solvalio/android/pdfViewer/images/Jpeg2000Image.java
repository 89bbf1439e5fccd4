package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.nativ.JPEG2000Decoder;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.IndexedColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;

/**
 * Jpeg2000Image - for JPX encoded images
 *
 */
public class Jpeg2000Image extends BaseImage {

	/**
	 * The stream dictionary associated with this image
	 */
	private PdfStream streamDict;

	/**
	 * The mask for this image
	 */
	private ImageMask maskInfo;

	/**
	 * The width and height of the image
	 */
	private int width, height;

	/**
	 * The palette of an indexed color space, if any
	 */
	private int[] palette;

	/**
	 * 
	 * @param streamDict The stream dictionary for this image
	 * @param maskInfo The image mask to apply
	 */
	public Jpeg2000Image (PdfStream streamDict, ColorSpace colorSpace, ImageMask maskInfo) {
		width = PdfValueUtils.toInt(streamDict.get("width"));
		height = PdfValueUtils.toInt(streamDict.get("height"));
		this.streamDict = streamDict;
		this.maskInfo = maskInfo;
		// Only an indexed colour space supplies a palette to the native decoder; otherwise palette
		// stays null.
		if (colorSpace instanceof IndexedColorSpace)
			palette = ((IndexedColorSpace) colorSpace).getLookup();
		// Checked per instance and cleared after the first native failure.
		nativeDecodeEnabled = JPEG2000Decoder.isNativeLoaded();
	}

	/**
	 * Return colorspace to paint with.
	 */
	@Override
	public ColorSpace getColorSpace() {
		// No colour space is reported; the native decoder paints colours straight onto the canvas.
		return null;
	}

	private boolean nativeDecodeEnabled;

	/**
	 * Draw the image on the given canvas. Without native decoding the error image is drawn.
	 * 
	 * @param g2d The canvas on which to draw
	 * @param p The paint to draw with
	 */
	@Override
	public void draw (Canvas g2d, Paint p) {
		try {
			if (nativeDecodeEnabled) {
				try {
					boolean aa = p.isAntiAlias();
					// Anti-aliasing is off during the native paint and restored afterwards, whether or
					// not it succeeds.
					p.setAntiAlias(false);
					try {
						decodeNative(g2d, p);
					} finally {
						p.setAntiAlias(aa);
					}
				} catch (Throwable e) {
					// Disable native decoding permanently
					nativeDecodeEnabled = false;
					// There is no generic decoder to fall back on, so a native failure draws the
					// error image and later draws take drawFallback.
					drawErrorImage(g2d);
				}
			} else {
				drawFallback(g2d);
			}
		} catch (Throwable t) {
			t.printStackTrace();

			LicenseChecker.logError(t);

			ErrorLog.logException(t, "Error creating image: ");
			drawErrorImage(g2d);
		}
	}


	/**
	 * Without native decoding a JPX image cannot be shown, so the error image stands in.
	 */
	private void drawFallback (Canvas g2d) {
		drawErrorImage(g2d);
	}


	private void decodeNative (Canvas g2d, Paint p) throws PdfException {
		Rect clipRect = clipBounds(g2d, width, height);

		// Nothing is decoded when the image lies wholly outside the canvas clip.
		if (clipRect.width() <= 0 || clipRect.height() <= 0){
			return;

		}

		// Applies only the filters before JPXDecode; the JPX data itself goes to the native
		// decoder.
		byte[] data = streamDict.decodeUntilFilter("JPXDecode");

		// Only the clipped rectangle is painted. A nonzero result paints the error image.
		int result = JPEG2000Decoder.decodeAndPaintBA(data, g2d, clipRect.left, clipRect.top, clipRect.right, clipRect.bottom, p, palette);

		if (result != 0)
			drawErrorImage(g2d);
	}

	/**
	 * Return image mask used to click out parts of image for transparency.
	 */
	@Override
	public ImageMask getMask() {
		return maskInfo;
	}
	
	@Override
	public BaseImageDecoder createRasterSource() {
		// No raster decoder exists for JPX, so callers needing one get null.
		return null;
	}

	@Override
	public double[] getDecode() {
		return null;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}


} // end Jpeg2000Image
