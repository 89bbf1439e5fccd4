package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.bitmap.BilevelBitmap;
import com.solvalio.android.jbig2.decoder.Jbig2Globals;
import com.solvalio.android.jbig2.decoder.Jbig2Decoder;
import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.error.ImageException;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image2.SampleReader;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.SoftCache;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.OneBitDecoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Jbig2Image - for referencing the raw bytes of the image
 *
 */
public class Jbig2Image extends BaseImage implements SizedAlphaImage {
	/**
	 * Shared by all instances and keyed by the indirect reference of the JBIG2Globals stream, so
	 * images sharing one globals stream parse it once.
	 */
	private static final SoftCache globalsCache = new SoftCache();

	/**
	 * The stream dictionary associated with this image
	 */
	private PdfStream streamDict;

	/**
	 * The decode array for this image
	 */
	private double[] decodeArray;

	/**
	 * The width and height of the image
	 */
	private int width, height;

	/**
	 * Used when the stream has no Decode array. It maps a set bit to level 0, so set bits paint
	 * black.
	 */
	public final static double[] DEFAULT_DECODE = new double[] { 1.0, 0.0 };

	/**
	 * Top level constructor. Simply keeps track of the stream and filters to implement drawing
	 * 
	 * @param streamDict The stream dictionary for this image
	 * @throws PdfException if the image does not have 1 bit per component
	 */
	public Jbig2Image (PdfStream streamDict) throws PdfException {

		// Only one-bit images are accepted; any other BitsPerComponent makes construction throw.
		if (PdfValueUtils.toInt(streamDict.get("bitspercomponent")) != 1)
			throw new PdfException("Invalid JBIG2 Image");

		width = PdfValueUtils.toInt(streamDict.get("width"));
		height = PdfValueUtils.toInt(streamDict.get("height"));
		decodeArray = parseDecodeArray(streamDict.get("decode"));
		if (decodeArray != null) {
			// A given Decode array is inverted in place. For example, [0 1] becomes [1 0],
			// matching the default, and [1 0] becomes [0 1].
			decodeArray[0] = 1.0 - decodeArray[0];
			decodeArray[1] = 1.0 - decodeArray[1];
		} else {
			decodeArray = DEFAULT_DECODE;
		}
		this.streamDict = streamDict;
	}


	/**
	 * Decodes the JBIG2 image of the given stream.
	 */
	
	public static BilevelBitmap decodeJbig2 (PdfStream jbig2Stream) throws ImageException, PdfException {

		// Null when the stream has no JBIG2Decode parameters or no JBIG2Globals entry; the page is
		// then decoded without globals.
		Jbig2Globals jbig2Globals = loadGlobals(jbig2Stream);


		// Applies only the filters before JBIG2Decode and leaves the JBIG2 data for the JBIG2
		// decoder.
		byte[] di = jbig2Stream.decodeUntilFilter("JBIG2Decode");

		BilevelBitmap bmp = Jbig2Decoder.decodePage(jbig2Globals, di, true);

		// A null bitmap means the data held no page.
		if (bmp == null)
			throw new ImageException("No JBIG2 Pages.");

		return bmp;
	}


	private static Jbig2Globals loadGlobals (PdfStream imageStream) throws ImageException {
		PdfDictionary params = findJbig2Params(imageStream);
		if (params == null)
			return null;

		// The cast expects JBIG2Globals to be a stream; any other object type throws.
		PdfStream jbig2Globals = (PdfStream) params.get("JBIG2Globals");
		if (jbig2Globals == null)
			return null;

		// Lookup and insert share one lock, so concurrent callers never parse the same globals
		// twice.
		synchronized (globalsCache) {
			Jbig2Globals jbig2Globals2 = (Jbig2Globals) globalsCache.get(jbig2Globals.toReference());
			if (jbig2Globals2 == null) {
				jbig2Globals2 = Jbig2Decoder.readGlobals(jbig2Globals.getDecodedBytes(), true);
				globalsCache.put(jbig2Globals.toReference(), jbig2Globals2);
			}
			return jbig2Globals2;
		}

	}

	/**
	 * finds the JBIG2Decode parameters dictionary of the given image stream.
	 */
	private static PdfDictionary findJbig2Params (PdfStream imageStream) {
		PdfObject filter = imageStream.get("filter");
		if (filter != null) {
			// Get params
			if (filter instanceof PdfArray) {
				PdfArray filterList = (PdfArray) filter;
				// Parameters are matched to filters by position: entry i of DecodeParms belongs to
				// filter i.
				PdfArray paramsList = (PdfArray) imageStream.get("DecodeParms");

				for (int i = 0; i < filterList.size(); i++)
					if (((PdfName) filterList.getObject(i)).isName("JBIG2Decode") && (paramsList != null) && (paramsList.getObject(i) != null) && (paramsList.getObject(i) instanceof PdfDictionary))
						return (PdfDictionary) paramsList.getObject(i);
			} else {// single filter name
				// With a single filter, DecodeParms is taken as its dictionary directly.
				if (filter instanceof PdfName && ((PdfName) filter).isName("JBIG2Decode"))
					return (PdfDictionary) imageStream.get("DecodeParms");
			}

		}
		return null;
	}


	/**
	 * Returns the image resampled to the given size as 8-bit samples, or null on failure.
	 */

	public SampleReader createBitmap (int w, int h) {

		try  {
			OneBitDecoder jbig2Image = (OneBitDecoder) createRasterSource();
			int value = 0;
			// Bit 0 maps to 0 and bit 1 to 255 while resampling to w by h gray bytes.
			int[] lookup = new int[] { value, 0xff };
			byte[] resampled = ImageResampler.resample(jbig2Image, w, h, lookup);
			
			// The result is already 8-bit levels, so the identity table leaves it unchanged.
			return SampleReader.forBitsPerComponent(resampled, w, h, ImageUtils.identityTable, 8);

		} catch (Throwable e) {
			LicenseChecker.logError(e);
		}
		return null;
	}

	/**
	 * Return colorspace to paint with.
	 */
	@Override
	public ColorSpace getColorSpace() {
		return DeviceGrayColorSpace.getInstance();
	}

	/**
	 * Return image mask used to click out parts of image for transparency.
	 */
	@Override
	public ImageMask getMask() {
		return null;
	}
	
	@Override
	public BaseImageDecoder createRasterSource() throws PdfException {
		try {
			Jbig2Globals jbig2Globals = loadGlobals(streamDict);


			byte[] di = streamDict.decodeUntilFilter("JBIG2Decode");

			BilevelBitmap bmp = Jbig2Decoder.decodePage(jbig2Globals, di, true);

			if (bmp == null)
				throw new PdfException("JBIG2 image does not contain any images.");

			// Pixels are read as one-bit rows at the dictionary's width and height, not the
			// bitmap's own size.
			return new OneBitDecoder(new DataInputStream(new ByteArrayInputStream(bmp.getPixels())), width, height);
		} catch (ImageException e) {
			// Decoder errors are rethrown as PdfException so callers handle a single exception
			// type.
			throw new PdfException(e.getMessage(), e);
		}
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
			// Decodes the page again on every call; only the globals are cached. The Decode array
			// is not applied: bit 0 gives alpha 0 and bit 1 gives 255.
			byte[] alphaData = Jbig2Decoder.decodePage(loadGlobals(streamDict), streamDict.decodeUntilFilter("JBIG2Decode"), true).getPixels();
			return SampleReader.forBitsPerComponent(alphaData, width, height, new int[] {0, 255}, 1);
		} catch (Throwable t) {
			LicenseChecker.logError(t);
			return null;
		}
	}
	
} // end Jbig2Image
