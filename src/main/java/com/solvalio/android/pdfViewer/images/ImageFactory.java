package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.WeakCache;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceRgbColorSpace;
import com.solvalio.android.pdfViewer.colorspace.IndexedColorSpace;
import com.solvalio.android.pdfViewer.document.OptionalContentMembership;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

/**
 * Picks the image class for each image stream and caches images by indirect reference. The order
 * of checks in createImage decides which class wins.
 */
public class ImageFactory {
	/**
	 * The cache of all image resources loaded in this page
	 */
	private WeakCache resourceCache;

	/**
	 * The constructor for initializing all internal data
	 * 
	 */
	public ImageFactory() {
		resourceCache = new WeakCache();
	}
	
	/**
	 * Copies rather than renames: the short key stays, and nothing happens when it is absent.
	 */
	private void renameKey (PdfStream streamDict, String from, String to) {
		if (streamDict.get(from) != null)
			streamDict.put(to, streamDict.get(from));
	}

	/**
	 * Creates the image for this PDF image stream
	 * 
	 * @param streamDict The stream dictionary being drawn
	 */
	private BaseImage createImage(PdfStream streamDict, PageResources res, ViewerContext vctx) {
		try {
			// Stencil masks are handled before any colour space is resolved, since they carry
			// none.
			if (streamDict.get("imagemask") != null && PdfValueUtils.isTrue(streamDict.get("imagemask"))) {

				return new BilevelImage(streamDict);
			}

			
			
			// DeviceRGB is used when the dictionary names no colour space.
			ColorSpace cs = DeviceRgbColorSpace.getInstance();
			
			PdfObject csPdf = streamDict.get("ColorSpace");
			if (csPdf != null)
				cs = vctx.getFontCache().resolveColorSpace(csPdf, res, vctx);
			
			ImageMask mask = null;
			// Mask wins over SMask when both are present.
			if (streamDict.get("mask") != null)
				mask = new ImageMask(streamDict, false, cs);
			else if (streamDict.get("smask") != null)
				mask = new ImageMask(streamDict, true, cs);
			
			OptionalContentMembership visibility = null;
			
			
			PdfDictionary oc = (PdfDictionary) streamDict.getExact("OC");
			if (oc != null)
				visibility = new OptionalContentMembership(oc, vctx.getOptionalContent());

			
			// The last filter is checked before the colour space. An RGB JPEG therefore becomes
			// JpegImage, not RasterImage.
			if (streamDict.hasLastFilter("DCTDecode") || streamDict.hasLastFilter("DCT")) {
				
				JpegImage image = new JpegImage(streamDict, cs, mask);
				image.setVisibility(visibility);
				return image;
				
			}
			
			else if (streamDict.hasLastFilter("JPXDecode")) {
				Jpeg2000Image image2 = new Jpeg2000Image(streamDict, cs, mask);
				image2.setVisibility(visibility);
				return image2;
			}

			else if (streamDict.hasLastFilter("JBIG2Decode")) {
				// Jbig2Image takes neither mask nor colour space.
				Jbig2Image image = new Jbig2Image(streamDict);
				image.setVisibility(visibility);
				return image;
			}
			
			else if (streamDict.hasLastFilter("ccittfaxdecode")) {
				BaseImage image =  new CcittFaxImage(streamDict, mask);
				image.setVisibility(visibility);
				return image;
			}

			else if (cs instanceof DeviceRgbColorSpace) {
				RasterImage image = new RasterImage(streamDict, mask);
				image.setVisibility(visibility);
				return image;
			}

			else if (cs instanceof DeviceGrayColorSpace) {
				DecodedImage image = new DecodedImage(streamDict, mask);
				image.setVisibility(visibility);
				return image;
			}

			else if (cs instanceof IndexedColorSpace) {
				IndexedImage image = new IndexedImage(streamDict, (IndexedColorSpace) cs, mask);
				image.setVisibility(visibility);
				return image;
			}

			else {
				// Every remaining colour space falls through to RawImage, which decodes by
				// component count.
				RawImage image =  new RawImage(streamDict, cs, mask);
				image.setVisibility(visibility);
				return image;
			}
		} catch (Throwable t) {
			ErrorLog.logException(t, "Error creating image: ");

			// Any failure yields an error image of the dictionary's Width and Height, so page
			// layout keeps its space.
			return new ErrorImage(PdfValueUtils.toInt(streamDict.get("Width")), PdfValueUtils.toInt(streamDict.get("Height")));
		}
	}

	/**
	 * Retrieves the image for this PDF image stream, creating and caching it if needed
	 * 
	 * @param imageStream The image stream being drawn
	 * @param res The resources of the page
	 * @param vctx The viewer context
	 */
	public BaseImage getImage(PdfStream imageStream, PageResources res, ViewerContext vctx) {
		PdfIndirectReference ref = imageStream.toReference();

		BaseImage bi = (BaseImage) resourceCache.get(ref);
		if (bi == null) {

			bi = createImage(imageStream, res, vctx);

			// Streams without an indirect reference are never cached, so each call builds a new
			// image.
			if (ref != null)
				resourceCache.put(ref, bi);
		}

		return bi;
	}

	/**
	 * Creates the image for an inline image stream, without caching it
	 * 
	 * @param imageStream The inline image stream being drawn
	 * @param res The resources of the page
	 * @param vctx The viewer context
	 */
	public BaseImage readInlineImage(PdfStream imageStream, PageResources res, ViewerContext vctx) {

		// Map inline keys to regular keys so we can reuse it
		renameKey(imageStream, "CS", "ColorSpace");
		// The inline dictionary is changed in place so that createImage finds the regular keys.
		renameKey(imageStream, "BPC", "BitsPerComponent");
		renameKey(imageStream, "D", "decode");
		renameKey(imageStream, "F", "Filter");
		renameKey(imageStream, "H", "Height");
		renameKey(imageStream, "IM", "imagemask");
		renameKey(imageStream, "W", "Width");
		renameKey(imageStream, "DP", "DecodeParms");

		BaseImage image;


		// Inline images bypass the cache and are rebuilt on every call.
		image = createImage(imageStream, res, vctx);

		return image;
	}

}
