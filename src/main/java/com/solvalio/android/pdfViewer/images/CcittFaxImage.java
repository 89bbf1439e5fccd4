package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.nativ.CCITTDecoder;
import com.solvalio.android.pdf.nativ.CCITTParams;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdfViewer.images.painters.ARGBPainter;
import com.solvalio.android.pdfViewer.images.painters.ImagePainter;
import com.solvalio.android.pdfViewer.images.painters.RGBPainter;

import java.io.InputStream;

/**
 * CcittFaxImage - to hold the decoding process for ccitt faxes
 *
 */
public class CcittFaxImage extends DecodedImage {

	/**
	 * Set only when the Decode array is [1 0]. It flips BlackIs1 before native decoding, so the
	 * native decoder applies the inversion.
	 */
	private boolean inverted = false;

	/**
	 * Top level constructor. Simply keeps track of the stream and image mask to implement drawing
	 * 
	 * @param pdfStream The stream that contains the image data
	 * @param imageMask The image mask to apply
	 */
	public CcittFaxImage(PdfStream pdfStream, ImageMask imageMask) {
		super(pdfStream, imageMask);

		// Only an exact leading pair of 1 then 0 counts. A missing, shorter or other Decode array
		// leaves samples uninverted.
		if (decodeArray != null && decodeArray.length >= 2 && decodeArray[0] == 1 && decodeArray[1] == 0)
			inverted = true;
	}
	
	/**
	 * Kept per instance and starts from whether the native library loaded. It is cleared on the
	 * first native failure, so later draws of this image take the generic path.
	 */
	private boolean nativeDecodeEnabled = CCITTDecoder.isNativeLoaded();

	

	/**
	 * Draw the image on the given canvas. Native decoding is used when available,
	 * otherwise the generic decoder.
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
					p.setAntiAlias(false);
					try {
						decodeNative(g2d, p);
					} finally {
						p.setAntiAlias(aa);
					}
				} catch (Throwable e) {
					// Disable native decoding permanently
					nativeDecodeEnabled = false;
					// Falls back to the generic decoder for this same draw, so a native failure
					// still produces the image once.
					super.draw(g2d, p);
				}
			} else {
				super.draw(g2d, p);
			}
		} catch (Throwable t) {
			// Any failure, native or generic, ends in the error image, so draw never throws to the
			// caller.
			LicenseChecker.logError(t);

			ErrorLog.logException(t, "Error creating image: ");
			drawErrorImage(g2d);
		}
	}
		

	private void decodeNative (Canvas g2d, Paint p) throws PdfException {

		Rect clipRect = clipBounds(g2d, width, height);

		// Nothing is decoded when the image lies wholly outside the canvas clip.
		if (clipRect.width() <= 0 || clipRect.height() <= 0)
			return;

		PdfDictionary[] filterParams = new PdfDictionary[1];
		// filterParams[0] receives the parameter dictionary belonging to the CCITTFaxDecode
		// filter.
		InputStream dataStream = streamDict.openFilteredStream("ccittfaxdecode", filterParams );
		try {

		ImagePainter source = createPainter(g2d, p);
		
		
		// Defaults come from the image size. Each key below overrides a default only when present.
		CCITTParams params = new CCITTParams(width, height);

		if (filterParams != null) {
			params.imgWidth = PdfValueUtils.getIntOrDefault(filterParams[0].get("Columns"), width);
			
			// Rows is consulted only when the image dictionary gave no usable height of its own.
			if (height == 0)
				params.imgHeight = PdfValueUtils.toInt(filterParams[0].get("rows"));

			params.K = PdfValueUtils.getIntOrDefault(filterParams[0].get("k"), params.K);

			params.encByteAlign = PdfValueUtils.asBoolean(filterParams[0].get("encodedbytealign"), params.encByteAlign);

			params.damagedRowsAllowed = PdfValueUtils.getIntOrDefault(filterParams[0].get("damagedrowsbeforeerror"),
					params.damagedRowsAllowed);

			params.eolRequired = PdfValueUtils.asBoolean(filterParams[0].get("endofline"), params.eolRequired);

			params.blackIs1 = PdfValueUtils.asBoolean(filterParams[0].get("blackis1"), params.blackIs1);

			params.endOfBlock = PdfValueUtils.asBoolean(filterParams[0].get("endofblock"), params.endOfBlock);
		}
		
		// Applied after BlackIs1 is read, so both combine. For example, BlackIs1 true with Decode
		// [1 0] decodes as false.
		if (inverted)
			params.blackIs1 = !params.blackIs1;

		// Only the clipped rectangle is decoded and painted. A nonzero result paints the error
		// image instead.
		int result = CCITTDecoder.decodeAndPaint(dataStream, source, params, clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);

		if (result != 0)
			drawErrorImage(g2d);
		} finally {
			StreamUtils.closeQuietly(dataStream);
		}
	}
	
	private ImagePainter createPainter (Canvas g, Paint p) {
		PixelSink maskSource = null;
		
		if (maskInfo != null)
			maskSource = maskInfo.createMaskSource(width, height);
			
		// As in JpegImage, a range mask cannot be applied by the painter, so it paints opaque.
		if (decodeArray == null) {
			if (maskSource == null || maskSource instanceof RangeMaskSink)
				return new RGBPainter(g, p);
			else
				return new ARGBPainter(g, p, maskSource);
		} else {
			if (maskSource == null || maskSource instanceof RangeMaskSink)
				return new RGBPainter(g, p);
			else
				return new ARGBPainter(g, p, maskSource);
		}
	}



}
