/*
 * Draws a DCT-encoded image stream, preferring the native JPEG decoder and falling back to an
 * Android bitmap decode. The constructor records the size, mask, color space and parsed Decode
 * array, and notes whether the native library is loaded. draw tries paintDecoded, which picks a
 * painter from the decode, mask and color space and decodes only the clipped region. If that
 * throws, nativeDecoderAvailable is cleared, so later draws on this instance go straight to
 * paintFallbackBitmap. As a SizedAlphaImage, the class also supplies grayscale samples for use as
 * a soft mask.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image2.SampleReader;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.log.LogMessage;
import com.solvalio.android.pdf.nativ.JPEGDecoder;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceNColorSpace;
import com.solvalio.android.pdfViewer.colorspace.TableColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.painters.ARGBPainter;
import com.solvalio.android.pdfViewer.images.painters.CSPainter;
import com.solvalio.android.pdfViewer.images.painters.RGBPainter;
import com.solvalio.android.util.BitmapLoader;

import java.io.InputStream;

public class JpegImage extends BaseImage implements SizedAlphaImage {

	private int paintWidth;
	private int paintHeight;

	private int width;
	private int height;

	private ImageMask mask;
	private ColorSpace colorSpace;

	protected PdfStream dict;
	/**
	 * Stays empty when neither DCTDecode nor DCT is the last filter; paintJpegStream then reads
	 * the decoded stream.
	 */
	private String filterName = "";
	private double[] decode;
	private boolean nativeDecoderAvailable;

	// JPEG data stream; when set, it is decoded instead of the image dictionary.
	private InputStream jpegStream;

	public JpegImage(PdfStream dict, ColorSpace cs, ImageMask mask)
			throws PdfException {
		// DCTDecode is checked first; the short name DCT is also accepted.
		if (dict.hasLastFilter("DCTDecode")) {
			filterName = "DCTDecode";
		} else if (dict.hasLastFilter("DCT")) {
			filterName = "DCT";
		}

		width = PdfValueUtils.toInt(dict.get("width"));
		height = PdfValueUtils.toInt(dict.get("height"));

		// The paint size starts equal to the pixel size and nothing here changes it; getWidth and
		// getHeight report it.
		paintWidth = width;
		paintHeight = height;

		this.dict = dict;
		this.mask = mask;
		this.colorSpace = cs;
		// Checked once per instance; draw clears this flag after a native failure.
		nativeDecoderAvailable = JPEGDecoder.isNativeLoaded();
		decode = parseDecodeArray(dict.get("decode"));
	}

	/**
	 * Paint the image with the native JPEG decoder.
	 * 
	 * @param canvas
	 *            destination canvas
	 * @param paint
	 *            paint to draw with
	 * @return the native decoder's result
	 */
	protected int paintDecoded(Canvas canvas, Paint paint) throws PdfException {
		int pixelsPainted = 0;

		// When jpegStream is set, its data is painted as RGB; otherwise the dictionary's stream is
		// decoded.
		if (jpegStream != null) {
			pixelsPainted = paintStreamRgb(canvas, paint);
		} else {
			pixelsPainted = paintJpegStream(canvas, paint);
		}

		return pixelsPainted;
	}

	private int paintStreamRgb(Canvas canvas, Paint paint) {
		int pixelsPainted = 0;
		Rect r = clipToImageBounds(canvas);

		// An empty clip, for example one lying wholly outside the image, skips decoding and
		// returns 0.
		if (r.width() > 0 && r.height() > 0) {
			RGBPainter rawCanvas = new RGBPainter(canvas, paint);
			pixelsPainted = JPEGDecoder.decodeAndPaintRGB(jpegStream, rawCanvas,
					r.left, r.top, r.right, r.bottom);
		}

		return pixelsPainted;
	}

	private int paintJpegStream(Canvas canvas, Paint paint) throws PdfException {
		int pixelsPainted = 0;

		Rect r = clipToImageBounds(canvas);

		if (r.width() > 0 && r.height() > 0) {
			InputStream dataStream;

			if (!PdfValueUtils.isBlank(filterName)) {
				dataStream = dict.openFilteredStream(filterName, (PdfDictionary[])null);
			} else {
				dataStream = dict.getDecodedStream();
			}

			try {
			// With a decode array, decodeAndPaintDecode is used whatever the mask. Without one and
			// without a mask, DeviceN and table color spaces go through CSPainter, and all others
			// through RGBPainter.
			if (decode == null) {
				if (mask == null) {
					if (colorSpace instanceof DeviceNColorSpace
							|| colorSpace instanceof TableColorSpace) {
						pixelsPainted = JPEGDecoder.decodeAndPaintRaster(dataStream,
								new CSPainter(canvas, paint, colorSpace, width),
								r.left, r.top, r.right, r.bottom);
					} else {
						pixelsPainted = JPEGDecoder.decodeAndPaintRGB(dataStream,
								new RGBPainter(canvas, paint), r.left, r.top,
								r.right, r.bottom);
					}
				} else {

					PixelSink maskSink = mask.createMaskSource(width, height);
					// Range masks and unavailable mask sources are not applied here; the image is
					// painted as plain RGB. The ARGBPainter receives a second, freshly created
					// mask source.
					if (maskSink == null || maskSink instanceof RangeMaskSink) {
						pixelsPainted = JPEGDecoder.decodeAndPaintRGB(
								dataStream, new RGBPainter(canvas, paint),
								r.left, r.top, r.right, r.bottom);
					} else {
						pixelsPainted = JPEGDecoder
								.decodeAndPaintAlpha(
										dataStream,
										new ARGBPainter(
												canvas,
												paint,
												mask
														.createMaskSource(
																width,
																height)),
										r.left, r.top, r.right, r.bottom);
					}
				}
			} else {
				pixelsPainted = JPEGDecoder.decodeAndPaintDecode(dataStream,
						decode, canvas, r.left, r.top, r.right, r.bottom, paint);
			}
			} finally {
				// The stream is closed even when the native decoder throws.
				StreamUtils.closeQuietly(dataStream);
			}
		}
		return pixelsPainted;
	}

	private void paintFallbackBitmap(Canvas canvas, Paint paint)
			throws PdfException {
		Bitmap i = decodeBitmap();

		if (i == null) {
			ErrorLog.addEntry(new LogMessage("Unsupported JPEG Image"));
			if (dict != null)
				Log.e("ImageJPEG",
						"Unsupported JPEG Image: " + dict.toReference());
			drawErrorImage(canvas);
		} else {
			// The bitmap is stretched to the image size. For example, a 100-pixel-wide image
			// decoded to 50 pixels gives xScale 2.0.
			float xScale = (float) width / i.getWidth();
			float yScale = (float) height / i.getHeight();

			// save and restore keep the scale from affecting later drawing; the bitmap is recycled
			// once drawn.
			canvas.save();
			canvas.scale(xScale, yScale);
			canvas.drawBitmap(i, 0, 0, paint);
			canvas.restore();
			BitmapLoader.recycle(i);
		}
	}

	/**
	 * Decode the image into a bitmap.
	 * 
	 * @return decoded bitmap
	 * @throws PdfException
	 *             in case of decode error
	 */
	private Bitmap decodeBitmap() throws PdfException {
		if (jpegStream != null) {
			return BitmapFactory.decodeStream(jpegStream);
		} else {
			return BitmapLoader.loadBitmap(width, height, filterName, dict);
		}
	}

	/**
	 * Calculates the clip bounds to use to decode the image data, limited to
	 * the image size.
	 * 
	 * @param canvas
	 *            destination canvas
	 * @return the clip bounds rectangle
	 */
	protected Rect clipToImageBounds(Canvas canvas) {
		Rect r = canvas.getClipBounds();

		// The clip is grown by one pixel on each side, then clamped to the image. For example,
		// clip (10,10,50,50) on a 40x40 image gives (9,9,40,40).
		r.top--;
		r.top = (r.top < 0 ? 0 : r.top);
		r.bottom++;
		r.bottom = (r.bottom > height ? height : r.bottom);
		r.left--;
		r.left = (r.left < 0 ? 0 : r.left);
		r.right++;
		r.right = (r.right > width ? width : r.right);

		return r;
	}

	@Override
	public ColorSpace getColorSpace() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		try {
			if (nativeDecoderAvailable) {
				try {
					// Anti-aliasing is turned off while the native decoder paints.
					boolean antiAlias = paint.isAntiAlias();
					// Restoring anti-aliasing in finally leaves the caller's paint unchanged even
					// when decoding fails.
					paint.setAntiAlias(false);
					try {
						paintDecoded(canvas, paint);
					} finally {
						paint.setAntiAlias(antiAlias);
					}
				} catch (Throwable t) {
					// Native decoding failed; use the bitmap fallback from now on.
					nativeDecoderAvailable = false;
					// If the fallback also throws, the outer catch logs the error and draws the
					// error marker.
					paintFallbackBitmap(canvas, paint);
				}
			} else {
				paintFallbackBitmap(canvas, paint);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			LicenseChecker.logError(t);
			ErrorLog.logException(t, "Error creating image: ");
			drawErrorImage(canvas);
		}
	}

	@Override
	public ImageMask getMask() {
		return mask;
	}

	@Override
	public BaseImageDecoder createRasterSource() {
		return null;
	}

	@Override
	public double[] getDecode() {
		return decode;
	}

	@Override
	public int getWidth() {
		return paintWidth;
	}

	@Override
	public int getHeight() {
		return paintHeight;
	}

	   /**
     * Create grayscale representation of this image for use as an alpha mask.
     * <p/>
     * The alpha mask uses the image's own width and height.
     *
     * @return 8-bit image mask, or null in case of error
     */
	@Override
	public SampleReader createAlphaData() {
		/*
		 * If creating the mask fails, just return a null mask so drawing can
		 * continue.
		 */

		SampleReader maskSource = null;
		
		try {
			Bitmap alphaImage = decodeBitmap();
			// A null bitmap gives null sample data. Any exception during decoding leaves
			// maskSource null, so the caller gets no mask.
			byte[] alphaData = ((alphaImage != null) ? ImageUtils.toGrayscale(alphaImage) : null);
			BitmapLoader.recycle(alphaImage);

			// Samples are read as 8 bits each through the identity table, at the dictionary's
			// width and height.
			maskSource = SampleReader.forBitsPerComponent(alphaData, width, height, ImageUtils.identityTable, 8);
		} catch (Throwable th) {
			LicenseChecker.logError(th);
		}
	
		return maskSource;
	}
}
