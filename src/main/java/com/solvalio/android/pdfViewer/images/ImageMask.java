package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image2.SampleReader;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;

/**
 * Image mask definition.
 * <p>
 * This may be an image object defining an explicit mask to be applied to the
 * source image, a soft mask with alpha defined by the image sample data, or a
 * color range mask.
 * <p>
 * This class is used during image rendering.
 */
public class ImageMask {

	/**
	 * Mask decoding image (if any).
	 */
	private SizedAlphaImage decoder;

	/**
	 * Color range mask minimum color.
	 */
	private int[] rangeMin;

	/**
	 * Color range mask maximum color.
	 */
	private int[] rangeMax;

	/**
	 * Mask image bitmap height.
	 */
	int height;

	/**
	 * Mask image bitmap width.
	 */
	int width;

	/**
	 * Matte color for alpha-premultiplied image masks.
	 */
	private int[] matte;

	/**
	 * Mask type code.
	 */
	private int maskType;

	/**
	 * Alpha mask.
	 */
	private static final int MASK_ALPHA = 2;

	/**
	 * Stencil mask.
	 */
	private static final int MASK_STENCIL = 1;

	/**
	 * Color table mask
	 */
	private static final int MASK_RANGE = 0;
	
	/**
	 * Constructor.
	 * <p>
	 * This creates an image mask according to the requested mask type (either
	 * SMask or Mask, explicitly defined in the image stream dictionary).
	 * 
	 * @param mask
	 *            image definition for image stream
	 * @param isSoftMask
	 *            true for SMask, false for Mask
	 * @param cs
	 *            parent image color space
	 * @throws PdfException
	 *             in case of error
	 */
	public ImageMask(PdfStream mask, boolean isSoftMask, ColorSpace cs)
			throws PdfException {
		// When neither entry is present, maskType keeps its default of 0, which equals MASK_RANGE,
		// so getWidth and getHeight report 0 and createMaskSource returns null.
		if (isSoftMask) {
			PdfStream pdfSMask = (PdfStream) mask.get("smask");

			// Load meta-data stream for SMask
			if (pdfSMask != null) {
				maskType = MASK_ALPHA;
				loadSoftMask(pdfSMask, cs);
			}
		} else {
			PdfObject pdfMask = mask.get("mask");
			if (pdfMask != null) {
				if (pdfMask instanceof PdfArray) {
					// An array Mask is a color key range; its values are in the parent image's
					// sample scale, so the parent's BitsPerComponent is needed to bring them to
					// 0..255.
					maskType = MASK_RANGE;
					loadRanges((PdfArray) pdfMask, cs, PdfValueUtils.toInt(mask
							.get("BitsPerComponent")));
				} else if (pdfMask instanceof PdfStream) {
					maskType = MASK_STENCIL;
					loadStencilMask((PdfStream) pdfMask);
				} else {
					// Only an array or a stream is accepted as Mask; any other object type aborts
					// construction.
					throw new PdfException("Invalid image mask.");
				}
			}
		}
		
		// Range masks have no decoder, so width and height stay 0 for them.
		if (decoder != null) {
			height = decoder.getHeight();
			width = decoder.getWidth();
		}
	}

	/**
	 * Create range mask filter.
	 * <p>
	 * This is used when the Mask entry is a range definition array.
	 * 
	 * @param maskDef
	 *            decode array from the Mask definition
	 * @param cs
	 *            parent image color space
	 * @param bitsPerComponent
	 *            bits per component of the parent image
	 */
	private void loadRanges(PdfArray maskDef, ColorSpace cs,
			int bitsPerComponent) {
		// Entries are read as min,max pairs per component; integer division drops an odd trailing
		// entry.
		int n = maskDef.size() / 2;

		rangeMin = new int[n];
		rangeMax = new int[n];

		// For 8 bits d1 is 255 and values pass through unchanged. For 4 bits d1 is 15, so 15 maps
		// to 255 and 8 maps to 136.
		double d1 = Math.pow(2, bitsPerComponent) - 1;

		for (int c = 0; c < n; ++c) {
			rangeMin[c] = (int) (maskDef.getObject(c * 2).intValue() / d1 * 255);
			rangeMax[c] = (int) (maskDef.getObject(c * 2 + 1).intValue() / d1 * 255);
		}
	}

	/**
	 * Load meta-data stream for stencil mask.
	 * <p>
	 * This creates an image mask filter for an image that is used as stencil
	 * mask to another image.
	 * 
	 * @param sten
	 *            image dictionary
	 * @throws PdfException
	 *             in case of an invalid stencil mask
	 */
	private void loadStencilMask(PdfStream sten) throws PdfException {
		PdfObject pObj = sten.get("BitsPerComponent");
		// A missing BitsPerComponent is accepted; only an explicit value other than 1 is rejected.
		if (pObj != null && PdfValueUtils.toInt(pObj) != 1) {
			throw new PdfException("Invalid image mask: BitsPerComponent");
		}

		// A JBIG2 stencil gets a Jbig2Image decoder, which createMaskSource can rescale to another
		// size.
		if (sten.hasLastFilter("JBIG2Decode")) {
			decoder = new Jbig2Image(sten);
		} else {
			decoder = new DecodedImage(sten, null);
		}
	}

	/**
	 * Load meta-data stream for Soft Mask.
	 * <p>
	 * This creates an image mask filter for an SMask parameter in an image
	 * dictionary.
	 * 
	 * @param sMask
	 *            image dictionary
	 * @param cs
	 *            parent image color space
	 * @throws PdfException
	 *             in case of decode error
	 */
	private void loadSoftMask(PdfStream sMask, ColorSpace cs)
			throws PdfException {
		// Soft mask exists, so create it.
		if (sMask.hasLastFilter("DCTDecode") || sMask.hasLastFilter("DCT")) {
			// DCT and JPX soft masks are both decoded through JpegImage with the parent color
			// space.
			decoder = new JpegImage(sMask, cs, null);
		} else if (sMask.hasLastFilter("JPXDecode")) {
			decoder = new JpegImage(sMask, cs, null);
		} else if (sMask.hasLastFilter("JBIG2Decode")) {
			decoder = new Jbig2Image(sMask);
		} else {
			decoder = new DecodedImage(sMask, null);
		}

		// Now load the matte.
		PdfArray matteArray = (PdfArray) sMask.get("Matte");

		if (matteArray != null) {
			// Matte components are scaled from 0..1 to 0..255 and truncated, so 0.5 becomes 127.
			matte = new int[matteArray.size()];

			for (int c = 0; c < matte.length; ++c) {
				matte[c] = (int) (PdfValueUtils.toDouble(matteArray
						.getObject(c)) * 255);
			}
		}
	}

	public int getWidth() {
		// A range mask has no raster of its own and reports no size.
		if (maskType == MASK_RANGE) {
			return 0;
		}

		return width;
	}

	public int getHeight() {
		if (maskType == MASK_RANGE) {
			return 0;
		}

		return height;
	}

	public PixelSink createMaskSource(int width, int height) {
		// If the decoder yields no alpha data, the range branch is skipped and null is returned.
		if (decoder != null && decoder.createAlphaData() != null) {
			// The requested size may differ from the decoder's own size.
			if (width == decoder.getWidth() && height == decoder.getHeight()) {
				// Stencil masks go through InvertedAlphaSink; soft masks use their samples as
				// alpha directly.
				if (maskType == MASK_STENCIL) {
					return new InvertedAlphaSink(decoder.createAlphaData());
				}

				return new AlphaSink(decoder.createAlphaData());
			}

			// If this mask is a JBIG2 decoder, we can return a new mask that is
			// scaled to the requested size.
			// For other image types, we return null.
			if (decoder instanceof Jbig2Image) {
				// Only a JBIG2 mask can be resampled to a size other than its own; other decoders
				// fall through to null.
				SampleReader reader = ((Jbig2Image) decoder).createBitmap(
						width, height);
				if (reader != null) {
					if (maskType == MASK_STENCIL) {
						return new InvertedAlphaSink(reader);
					}

					return new AlphaSink(reader);
				}
			}
		} else if (rangeMax != null && rangeMin != null) {
			// A range mask compares pixel colors, so it does not depend on the requested size.
			return new RangeMaskSink(rangeMin, rangeMax);
		}

		return null;
	}
}
