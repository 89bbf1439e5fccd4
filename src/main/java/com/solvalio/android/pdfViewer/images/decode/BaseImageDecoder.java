/*
 * Runs the shared row-by-row image decoding loop. A subclass supplies decodeRow, which unpacks one
 * packed row of bytes into one int array per component. drawImage reads each row, decodes it and
 * passes it with the renderer's ColorConverter to an ImageRowRenderer. Only rows overlapping the
 * canvas clip are read.
 */
package com.solvalio.android.pdfViewer.images.decode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.ColorConverter;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The base class for image decoders
 * 
 */
public abstract class BaseImageDecoder {
	protected DataInputStream stream;
	protected int width;
	protected int height;
	protected int bitsPerComponent;
	protected int components;
	/**
	 * Counts rows handed out by OneBitDecoder.readRow; drawImage leaves it unchanged.
	 */
	protected int rowsRead = 0;
	
	public BaseImageDecoder(PdfStream imageStream, int components) {
		stream = new DataInputStream(imageStream.getDecodedStream());
		
		width = PdfValueUtils.toInt(imageStream.get("Width"));
		height = PdfValueUtils.toInt(imageStream.get("Height"));
		bitsPerComponent = PdfValueUtils.toInt(imageStream.get("BitsPerComponent"));
		this.components = components;
	}
	
	public BaseImageDecoder(DataInputStream in, int decodedWidth, int decodedHeight, int bits, int components) {
		stream = in;
		width = decodedWidth;
		height = decodedHeight;
		bitsPerComponent = bits;
		this.components = components;
	}
	
	/**
	 * Get the width of the image
	 * @return width of the image in pixels
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get the height of the image
	 * @return the heigh of the image in pixels
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Widens the canvas clip by one pixel on every side, then clamps it to 0..width and 0..height,
	 * so pixels on the clip edge are still decoded.
	 */
	protected Rect getVisibleRect(Canvas c) {
		Rect bounds = c.getClipBounds();
		
		bounds.top--;
		bounds.top = bounds.top < 0? 0 : bounds.top;
		
		bounds.bottom++;
		bounds.bottom = bounds.bottom > height? height : bounds.bottom;
		
		bounds.left--;
		bounds.left = bounds.left < 0? 0 : bounds.left;
		
		bounds.right++;
		bounds.right = bounds.right > width? width : bounds.right;
		
		return bounds;
	}
	
	public final void drawImage(ImageRowRenderer renderer, Canvas c, Paint p) {
		try {
			if (width <= 0 || height <= 0 || components <= 0 || bitsPerComponent <= 0) {
				return;
			}
			// Bytes per packed row, rounded up to whole bytes: width 10 with 3 components at 4
			// bits gives (120 + 7) / 8 = 15. It is computed as a long so that very large images
			// return here instead of overflowing.
			long rowLength = ((long) width * components * bitsPerComponent + 7) / 8;
			if (rowLength > Integer.MAX_VALUE) {
				return;
			}
			byte[] row = new byte[(int) rowLength];
			int[][] vals = new int[components][];
			for (int i = 0; i < components; i++) {
				vals[i] = new int[width];
			}
			
			Rect bounds = getVisibleRect(c);
			
			if (bounds.top > 0) {
				// Moves past the whole rows above the visible area, so the first read lands on row
				// bounds.top.
				stream.skip((long) bounds.top * row.length);
			}
			
			ColorConverter context = renderer.getContext();
			
			int firstRow = bounds.top;
			
			for (int row_num = firstRow; row_num < bounds.bottom; row_num++) {
				stream.readFully(row);
				decodeRow(row, vals, bounds.left, bounds.right);
				renderer.drawRow(row_num, vals, c, p, context);
			}
		} catch (IOException ex) {
			// An IOException ends drawing at the current row and is only logged.
			LicenseChecker.logError(ex);
		}
	}
	
	protected abstract void decodeRow(byte[] row, int[][] vals, int startCol, int endCol);
	
	

	public int getBitsPerComponent() {
		return bitsPerComponent;
	}
}
