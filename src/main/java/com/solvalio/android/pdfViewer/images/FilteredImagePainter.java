/*
 * Builds and runs the filter chain that turns decoded image samples into ARGB rows on a canvas.
 * drawImage creates a mask sink when a mask exists and a painter sized to the decoder's width. It
 * then wraps the painter in a decode or bit-depth filter chosen from the Decode array and the bits
 * per component. The decoder pushes each row through that chain to drawRow, which converts the row
 * into a reused buffer, applies the mask and draws a one-pixel-high strip.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.ImageRowRenderer;
import com.solvalio.viewer.search.ViewUtils;

public class FilteredImagePainter implements ImageRowRenderer
{
	/** int width */
	private int width;
	
	/**
	 * The color conversion filter for this image.
	 */
	private ColorSpace colorSpace;

	/**
	 * The image mask filter for this image.
	 */
	private PixelSink mask;
	
	
	/**
	 * One buffer of width pixels is reused for every row.
	 */
	private int [] rowBuffer;
	

	public FilteredImagePainter(ColorSpace colorSpace, PixelSink mask, int width)
	{
		this.colorSpace = colorSpace;
		this.mask = mask;
		rowBuffer = new int [width];
		this.width = width;
	}

	/**
	 * 1, 2 and 4 bits expand through lookup tables. For 8 bits, null means no filter is needed.
	 * Any other depth goes through ScaleDownSink.
	 */
	private static ImageRowRenderer createBitDepthFilter(int bitsPerComponent, ImageRowRenderer filter)
	{
		if (bitsPerComponent == 1)
		{
			return new LookupSink (LookupSink.ramp2Up, filter);
		}
		if (bitsPerComponent == 2)
		{
			return new LookupSink (LookupSink.ramp4Up, filter);
		}
		if (bitsPerComponent == 4)
		{
			return new LookupSink (LookupSink.ramp16Up, filter);
		}
		if (bitsPerComponent == 8)
		{
			return null;
		}

		return new ScaleDownSink(filter);
	}

	public static ImageRowRenderer createDecodeFilter(double[] decode, int bitsPerComponent, ImageRowRenderer filter)
	{
		// A decode array whose pairs are all 0,1, for example [0 1 0 1 0 1], is treated like no
		// decode array at all.
		boolean useImage = true;

		if (decode != null)
		{
			for (int c = 0; c + 1 < decode.length; c += 2)
			{
				// Normal image; use 0,1 range.
				useImage &= decode[c] == 0 && decode[c + 1] == 1;
			}

			if (useImage)
			{
				return createBitDepthFilter(bitsPerComponent, filter);
			}

			// A second pass detects fully inverted arrays such as [1 0 1 0].
			useImage = true;
			for (int c = 0; c + 1 < decode.length; c += 2)
			{
				// Invert image; use 1,0 table.
				useImage &= decode[c] == 1 && decode[c + 1] == 0;
			}

			// 8 bits are excluded because createInvertedBitDepthFilter returns null for 8, which
			// would drop the inversion. Inverted 8-bit data therefore goes through RangeMapSink.
			if (useImage && bitsPerComponent != 8)
			{
				return createInvertedBitDepthFilter(bitsPerComponent, filter);
			}

			// scale is the largest sample value: 1 bit gives 1, 4 bits give 15 and 8 bits give
			// 255.
			int scale = (int) Math.pow(2, bitsPerComponent) - 1;
			return new RangeMapSink(decode, scale, filter);
		}

		return createBitDepthFilter(bitsPerComponent, filter);
	}
	
		/**
		 * Paint this raster with the appropriate color conversion and masking
		 * filters and an optional decode table.
		 * 
		 * @param imageData
		 *            image data
		 * @param mask
		 *            explicit mask
		 * @param colorSpace
		 *            color space
		 * @param decode
		 *            decode table
		 * @param canvas
		 *            destination canvas
		 * @param paint
		 *            paint to draw with
		 */
		public static void drawImage(BaseImageDecoder imageData,
				ImageMask mask, ColorSpace colorSpace, double[] decode,
				Canvas canvas, Paint paint) {

			// The mask is requested at the decoder's size. A null sink from createMaskSource
			// leaves the image unmasked.
			PixelSink maskSink = mask != null ? mask.createMaskSource(imageData
					.getWidth(), imageData.getHeight()) : null;
			FilteredImagePainter filter = new FilteredImagePainter(colorSpace, maskSink,
					imageData.getWidth());

			ImageRowRenderer rowSink = createDecodeFilter(decode, imageData
					.getBitsPerComponent(), filter);

			// A null filter occurs for 8-bit data with normal or absent decode, so rows go
			// straight to the painter.
			if (rowSink == null) {
				imageData.drawImage(filter, canvas, paint);
			} else {
				imageData.drawImage(rowSink, canvas, paint);
			}
		}
	
	/**
	 * Mirrors createBitDepthFilter with descending tables; depths other than 1, 2, 4 and 8 go
	 * through InvertSink.
	 */
	private static ImageRowRenderer createInvertedBitDepthFilter(int bitsPerComponent, ImageRowRenderer filter)
	{
		if (bitsPerComponent == 1)
		{
			return new LookupSink (LookupSink.ramp2Down, filter);
		}
		if (bitsPerComponent == 2)
		{
			return new LookupSink (LookupSink.ramp4Down, filter);
		}
		if (bitsPerComponent == 4)
		{
			return new LookupSink (LookupSink.ramp16Down, filter);
		}
		if (bitsPerComponent == 8)
		{
			return null;
		}

		return new InvertSink(filter);
	}


	/** {@inheritDoc} */
	@Override
	public ColorConverter getContext()
	{
		return colorSpace.getConverter();
	}
	
	@Override
	public void drawRow(int row, int [][] components, Canvas canvas, Paint paint, ColorConverter conv)
	{
		// Conversion comes first so that the mask writes into the already converted ARGB row. In
		// the reverse order, conversion would overwrite the mask's result.
		conv.toArgbPlanar(components, rowBuffer);
		if (mask != null)
		{
			mask.writeRow(row, components, rowBuffer);
		}
		// On legacy devices, drawing is serialised on the shared ViewUtils.one lock. The alpha
		// flag is set only when a mask is present.
		if (ViewUtils.isLegacyDevice()){
			synchronized (ViewUtils.one) {
				canvas.drawBitmap(rowBuffer, 0, rowBuffer.length, 0, row, width, 1, mask != null, paint);
			}
		} else {
			canvas.drawBitmap(rowBuffer, 0, rowBuffer.length, 0, row, width, 1, mask != null, paint);
		}
		
	}
}
