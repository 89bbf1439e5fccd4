package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.document.OptionalContentMembership;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;

/**
 * Base class for all image objects.
 */
public abstract class BaseImage
{
    private OptionalContentMembership visibility;

	/**
	 * Parse the image Decode parameter.
	 * <p>
	 * The "Decode" array contains a paired entry for every component in the
	 * image color space.
	 * 
	 * @param image
	 *            image object
	 * @return decode array to apply to the image (or null if the default
	 *         decoding should be used)
	 */
	protected static double[] parseDecodeArray(PdfObject image) {
		// Only an array is accepted; anything else means default decoding.
		if (image == null || !(image instanceof PdfArray)) {
			return null;
		}

		PdfArray decodeArray = (PdfArray) image;

		double[] decodeTable = new double[decodeArray.size()];
		for (int c = 0; c < decodeArray.size(); c++) {
			decodeTable[c] = PdfValueUtils.toDouble(decodeArray.getObject(c));
		}

		boolean isNormal = true;

		// An all-default decode array yields null so that callers can skip the decode stage.
		for (int c = 0; c + 1 < decodeTable.length; c += 2) {
			// Normal image; use 0,1 range.
			isNormal &= decodeTable[c] == 0 && decodeTable[c + 1] == 1;
		}

		if (isNormal) {
			return null;
		}

		return decodeTable;
	}

	/**
	 * Get the bounds of the current clip rectangle.
	 * <p>
	 * The bounds are grown by one pixel on each side and clipped to the size
	 * of the image.
	 * 
	 * @param canvas
	 *            destination canvas
	 * @param width
	 *            image width in pixels
	 * @param height
	 *            image height in pixels
	 * @return clip rectangle
	 */
	protected Rect clipBounds(Canvas canvas, int width, int height) {
		// Same growth and clamping as JpegImage.clipToImageBounds. A clip of 0,0,50,50 on a 40x40
		// image gives 0,0,40,40.
		Rect r = canvas.getClipBounds();

		r.top--;
		r.top = (r.top < 0 ? 0 : r.top);
		r.bottom++;
		r.bottom = (r.bottom <= height ? r.bottom : height);
		r.left--;
		r.left = (r.left >= 0 ? r.left : 0);
		r.right++;
		r.right = (r.right <= width ? r.right : width);

		return r;
	}
	
	/**
	 * Image color space.
	 * 
	 * @return device color space
	 */
	public abstract ColorSpace getColorSpace();

	/**
	 * Draw the image by decoding its raster through the color space, mask and
	 * decode filters. An error marker is drawn if this fails.
	 */
	public void draw(Canvas canvas, Paint paint) {

		// Any throwable, including one from createRasterSource, is swallowed without logging and
		// the error marker is drawn.
		try {
			FilteredImagePainter.drawImage(createRasterSource(),
					getMask(),
					getColorSpace(),
					getDecode(),
					canvas, paint);
		} catch (Throwable t) {
			drawErrorImage(canvas);
		}
}
	
	public void setVisibility(OptionalContentMembership visibility)
	{
		this.visibility = visibility;
	}

	/**
	 * Get the explicit mask for the image data.
	 * 
	 * @return the image mask, or null if there is none
	 */
	public abstract ImageMask getMask();
	
	/**
	 * Draws an inset red rectangle and both diagonals. For a width of 100, the rectangle spans x
	 * from 5 to 90.
	 */
	public void drawErrorImage(Canvas c){
		Paint p = new Paint();
		p.setColor(0xffff0000);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(5);
		p.setAntiAlias(true);
		c.drawRect(new Rect(5, 5, getWidth() - 10, getHeight() - 10), p);
		c.drawLine(0, 0, getWidth(), getHeight(), p);
		c.drawLine(0, getHeight(), getWidth(), 0, p);
	}
	public abstract BaseImageDecoder createRasterSource() throws PdfException;
	public abstract double[] getDecode();
	public abstract int getWidth(); 
	public abstract int getHeight();

	public boolean isVisible() {
		// An image without optional content membership is always visible.
		return this.visibility == null || this.visibility.isVisible();
	}
}
