/*
 * Draws a one-bit image stream. The constructor reads width and height, rejects a BitsPerComponent
 * other than 1 and parses Decode, swapping it for JBIG2Decode data. draw decodes the samples
 * either from a JBIG2 bitmap wrapped in a OneBitDecoder or directly from the dictionary, then
 * hands them with the decode map and the paint color to ResampledDrawer. Any failure draws the red
 * error marker instead.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.OneBitDecoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Single-bit bitmap image.
 */
public class BilevelImage extends BaseImage {

	/** Decode map (null if normal). */
	private double decode[];

	private int width;
	private int height;
	/** PdfStream dict */
	protected PdfStream dict;
	
	/**
	 * Constructor.
	 * 
	 * @param sten
	 *            image stream dictionary
	 * @throws PdfException
	 *             if BitsPerComponent is not 1
	 */
	public BilevelImage(PdfStream sten) throws PdfException {
		this.width = PdfValueUtils.toInt(sten.get("width"));
		this.height = PdfValueUtils.toInt(sten.get("height"));
		dict = sten;
		
		// A missing BitsPerComponent is accepted; only an explicit value other than 1 throws.
		PdfObject pObj = sten.get("bitspercomponent");
		if (pObj != null && PdfValueUtils.toInt(pObj) != 1) {
			throw new PdfException("Invalid image mask: BitsPerComponent");
		}
		// Null when Decode is absent or every pair is 0,1.
		decode = parseDecodeArray(sten.get("decode"));

		// This must run after parseDecodeArray, because invertDecode works on its result.
		if (this.dict.hasLastFilter("JBIG2Decode")) {
			invertDecode();
		}
	}

	/**
	 * Invert the decode array if it is non-null; otherwise, create a default
	 * decode array (since images using JBIG2Decode need inverted decode array).
	 */
	private void invertDecode() {
		// With no Decode entry, the JBIG2 default decode array is taken instead of a swapped one.
		if (decode == null) {
			decode = Jbig2Image.DEFAULT_DECODE;
		} else {
			// A non-null array from parseDecodeArray has at least two entries, since shorter ones
			// count as normal and come back null. A one-bit image has one component, so swapping
			// the first pair turns, for example, [1 0] into [0 1].
			double temp = decode[0];
			decode[0] = decode[1];
			decode[1] = temp;
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public ColorSpace getColorSpace() {
		return DeviceGrayColorSpace.getInstance();
	}
	
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The inner catch draws the error marker on any decode or draw failure. The outer catch is
		// reached only if that marker drawing itself throws; it logs the throwable and tries the
		// marker again.
		try {
			try {
				if (dict.hasLastFilter("JBIG2Decode")) {

					// JBIG2 data is decoded to a whole pixel buffer first, then wrapped in a
					// stream so OneBitDecoder can read it with this image's width and height.
					byte data[] = Jbig2Image.decodeJbig2(dict).getPixels();
					DataInputStream inS = new DataInputStream(
							new ByteArrayInputStream(data));

					OneBitDecoder decoder = new OneBitDecoder(inS, width, height);

					// The paint's current color is passed along with the decode map.
					ResampledDrawer.drawResampled(decoder, decode, paint.getColor(),
							canvas);

				} else {
					// Decode raw image and then resize from original size to the
					// requested display size.
					OneBitDecoder decoder = new OneBitDecoder(dict);

					ResampledDrawer.drawResampled(decoder, decode, paint.getColor(),
							canvas);
				}
			} catch (Throwable t) {
				drawErrorImage(canvas);
			}
		} catch (Throwable t) {
			LicenseChecker.logError(t);
			ErrorLog.logException(t, "Error creating image: ");
			drawErrorImage(canvas);
		}
	}
	
	@Override
	public ImageMask getMask() {
		return null;
	}
	
	@Override
	public BaseImageDecoder createRasterSource() {
		return new OneBitDecoder(dict);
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
}
