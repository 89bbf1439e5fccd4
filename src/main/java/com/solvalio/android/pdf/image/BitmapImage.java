/*
 * Turns an Android Bitmap into a PDF image stream and, if the bitmap has alpha, a linked grayscale
 * soft mask image. The public constructor writes the common dictionary entries and then calls one
 * of two encoders: Flate-compressed raw RGB, or JPEG from the platform encoder. Both encoders read
 * the bitmap one row at a time, so only a single row of pixels is held in memory. The alpha bytes
 * go into a second Flate stream, which addSoftMask wraps in its own image object.
 */
package com.solvalio.android.pdf.image;

import android.graphics.Bitmap;

import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfBaseObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.StreamDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Image XObject built from an Android Bitmap. The pixels are encoded either as
 * Flate-compressed RGB or as JPEG; an alpha channel is written as a
 * Flate-compressed soft mask.
 */

public class BitmapImage extends PdfStream {

	/**
	 * Horizontal and vertical resolution in dots per inch; duplicate copies them to the new
	 * object.
	 */
	private float xDpi;
	private float yDpi;

	/**
	 * Used only by addSoftMask, so a mask image starts at the 72 dpi default instead of a caller's
	 * resolution.
	 */
	private BitmapImage() {
		xDpi = 72;
		yDpi = 72;
	}

	/**
	 * Any compressionMode other than 1 gives Flate RGB, and jpegQuality is read only in JPEG mode,
	 * on a 0 to 1 scale.
	 */
	public BitmapImage(Bitmap bmp, int resolutionHorizontal,
			int resolutionVertical, int compressionMode, float jpegQuality)
			throws IOException {

		/*
		 * Add the dictionary entries to represent the bitmap
		 */
		put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		put("Subtype", new PdfName("Image")); //$NON-NLS-1$ //$NON-NLS-2$
		put("Width", new PdfInteger(bmp.getWidth())); //$NON-NLS-1$
		put("Height", new PdfInteger(bmp.getHeight())); //$NON-NLS-1$

		// Compression mode 1 selects JPEG encoding
		if (compressionMode == 1)
			encodeJpeg(bmp, jpegQuality);
		else
			encodeRgbFlate(bmp);

		// Store the image resolution.
		xDpi = resolutionHorizontal;
		yDpi = resolutionVertical;
	}
	
	/**
	 * Shares the dictionary and data source of an existing image; only duplicate uses it.
	 */
	private BitmapImage(PdfDictionary ref, StreamDataSource ds) {
		super(ref, ds);
	}

	private void encodeRgbFlate(Bitmap bmp) throws IOException {
		put("ColorSpace", new PdfName("DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$

		ByteArrayOutputStream dBytes = new ByteArrayOutputStream();
		DeflaterOutputStream dStrm = new DeflaterOutputStream(dBytes);
		// Holds three bytes per pixel for one row, so its size depends on width alone and not on
		// the bitmap height.
		byte[] rbgBuf = new byte[bmp.getWidth() * 3];
		byte[] smBuf = null;
		ByteArrayOutputStream sBytes = null;
		DeflaterOutputStream sStrm = null;
		int[] pixels = new int[bmp.getWidth()];

		// The mask buffers exist only for bitmaps with alpha, and a null smBuf marks the opaque
		// case in the loop below.
		if (bmp.hasAlpha()) {
			smBuf = new byte[bmp.getWidth()];
			sBytes = new ByteArrayOutputStream();
			sStrm = new DeflaterOutputStream(sBytes);
		}

		for (int y = 0; y < bmp.getHeight(); ++y) {
			// Reads exactly one row of packed ARGB ints into pixels, with the stride equal to the
			// width.
			bmp.getPixels(pixels, 0, bmp.getWidth(), 0, y, bmp.getWidth(), 1);
			for (int x = 0; x < bmp.getWidth(); ++x) {
				// Each int is ARGB, so pixel 0x80FF4020 yields bytes 0xFF, 0x40, 0x20 here and
				// alpha 0x80 for the mask.
				rbgBuf[x * 3] = (byte) ((pixels[x] >> 16) & 0x0ff);
				rbgBuf[x * 3 + 1] = (byte) ((pixels[x] >> 8) & 0x0ff);
				rbgBuf[x * 3 + 2] = (byte) ((pixels[x]) & 0x0ff);

				if (smBuf != null) {
					smBuf[x] = (byte) ((pixels[x] >> 24) & 0x0ff);
				}
			}

			dStrm.write(rbgBuf);

			if (smBuf != null)
				sStrm.write(smBuf);
		}

		// finish flushes the deflater's remaining output; without it the byte array would hold a
		// truncated stream.
		dStrm.finish();
		setFilteredData(dBytes.toByteArray(), "FlateDecode"); //$NON-NLS-1$

		// When sStrm is non-null, smBuf was non-null too, so a full mask row was written for every
		// row.
		if (sStrm != null) {
			sStrm.finish();
			addSoftMask(sBytes.toByteArray(), bmp.getWidth(), bmp.getHeight());
		}
	}

	private void encodeJpeg(Bitmap bmp, float jpegQuality) throws IOException {
		// The JPEG data cannot carry alpha, so the mask is built first from the alpha bytes with
		// the same row-by-row loop.
		if (bmp.hasAlpha()) {
			ByteArrayOutputStream sBytes = new ByteArrayOutputStream();
			DeflaterOutputStream sStrm = new DeflaterOutputStream(sBytes);

			byte[] smBuf = new byte[bmp.getWidth()];
			int[] pixels = new int[bmp.getWidth()];

			for (int y = 0; y < bmp.getHeight(); ++y) {
				bmp.getPixels(pixels, 0, bmp.getWidth(), 0, y, bmp.getWidth(), 1);

				for (int x = 0; x < bmp.getWidth(); ++x)
					smBuf[x] = (byte) ((pixels[x] >> 24) & 0x0ff);

				sStrm.write(smBuf);
			}

			sStrm.finish();
			addSoftMask(sBytes.toByteArray(), bmp.getWidth(), bmp.getHeight());
		}

		put("ColorSpace", new PdfName("DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$

		ByteArrayOutputStream dBytes = new ByteArrayOutputStream();
		// Scales quality to the 0 to 100 range and truncates, so 0.855 becomes 85.
		bmp.compress(Bitmap.CompressFormat.JPEG, (int) (100f * jpegQuality), dBytes);
		setFilteredData(dBytes.toByteArray(), "DCTDecode"); //$NON-NLS-1$

	}

	private void addSoftMask(byte[] maskData, int width, int height) {
		BitmapImage smH = new BitmapImage();

		smH.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		smH.put("Subtype", new PdfName("Image")); //$NON-NLS-1$ //$NON-NLS-2$
		smH.put("Width", new PdfInteger(width)); //$NON-NLS-1$
		smH.put("Height", new PdfInteger(height)); //$NON-NLS-1$
		smH.put("ColorSpace", new PdfName("DeviceGray")); //$NON-NLS-1$ //$NON-NLS-2$
		smH.put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$

		// The mask bytes are already deflated, so they are attached unchanged under the
		// FlateDecode filter.
		smH.setFilteredData(maskData, "FlateDecode"); //$NON-NLS-1$

		// Links the mask object from the parent image under the SMask key.
		putIndirect("SMask", smH); //$NON-NLS-1$
	}

	@Override
	public PdfObject duplicate() {
		// Passes this object's own dictionary and data source to the new copy instead of encoding
		// the bitmap again, then detaches the copy from any parent.
		BitmapImage img = new BitmapImage(this, dataSource);
		img.setParent((PdfBaseObject) null);

		img.xDpi = xDpi;
		img.yDpi = yDpi;

		return img;
	}
}
