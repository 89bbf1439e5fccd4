/*
 * Decodes images from PDF streams at a sample size chosen from free heap memory, and retries with
 * coarser sampling after out-of-memory errors. The static counter allocatedBytes estimates bitmap
 * memory at four bytes per pixel. loadBitmap and decodeStream add to it and recycle subtracts from
 * it, so bitmaps should be released through recycle to keep it balanced.
 */
package com.solvalio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.InputStream;

public class BitmapLoader {
	
	private static double maxBytes;
	private static double allocatedBytes;
	
	static {
		maxBytes = Runtime.getRuntime().maxMemory();
	}
	
	public static double availableMemory() {
		double current = Runtime.getRuntime().totalMemory();
		double free = Runtime.getRuntime().freeMemory();
		
		// Before Honeycomb, bitmap pixel data lived outside the Java heap, so the tracked
		// allocation has to be subtracted separately.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
			return (maxBytes - (current - free) - allocatedBytes);
		}
		
		return maxBytes - (current - free);
	}
	
	private static int sampleSizeFor(int pixelWidth, int pixelHeight) {
		int sampleSize = 1;
		double memoryAvailable = availableMemory();
		double memoryNeeded = (double) pixelWidth * pixelHeight * 4;

		// Downsampling starts once the image would need more than 40% of the available memory.
		// Example: a 2000x1500 image needs 12,000,000 bytes; with 20,000,000 available the limit
		// is 8,000,000, and the ratio of 1.5 rounds to 2.
		if (memoryNeeded > (memoryAvailable * .40)) {
			sampleSize = (int) Math.round(memoryNeeded / (memoryAvailable * .40));
			// A negative ratio comes from negative available memory. The fallback uses integer
			// division by 500 KB, so 12,000,000 bytes gives 23.
			if (sampleSize < 0) {
				sampleSize = (int) memoryNeeded / (500 * 1024);
			}
		}
		return sampleSize;
	}
	
	public static Bitmap loadBitmap(final int pixelWidth, final int pixelHeight, final String filter, final PdfStream stream) throws PdfException {
		int sampleSize = sampleSizeFor(pixelWidth, pixelHeight);
		
		InputStream dataStream;
		if (!PdfValueUtils.isBlank(filter)) dataStream = stream.openFilteredStream(filter, (PdfDictionary[]) null);
		else dataStream = stream.getDecodedStream();
		
		// decode the image
		Bitmap image = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			image = BitmapFactory.decodeStream(dataStream, null, options);

		} catch (OutOfMemoryError ex) {
			// The first stream may be partly consumed, so the retry reopens the data and starts at
			// twice the sample size.
			image = decodeWithRetry(sampleSize * 2, filter, stream);
		} finally {
			StreamUtils.closeQuietly(dataStream);
		}

		if (image != null) {
			allocatedBytes += image.getWidth() * image.getHeight() * 4;
		}
		return image;
	}

	private static Bitmap decodeWithRetry(int sampleSize, final String filter, final PdfStream stream) throws PdfException {
		// decode again, halving the resolution after each out of memory error
		Bitmap image = null;
		int retries = 0;
		// Each pass opens a fresh stream and returns after the first decode that does not run out
		// of memory, even when that decode yields null. The sample size doubles on each failure,
		// and the eleventh failure rethrows, so the sizes run from the start value up to 1024
		// times it.
		do {
			retries++;
			try {
				InputStream dataStream;
				if (!PdfValueUtils.isBlank(filter)) dataStream = stream.openFilteredStream(filter, (PdfDictionary[]) null);
				else dataStream = stream.getDecodedStream();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				try {
					image = BitmapFactory.decodeStream(dataStream, null, options);
				} finally {
					StreamUtils.closeQuietly(dataStream);
				}
				return image;

			} catch (OutOfMemoryError ex2) {
				if (retries > 10) throw ex2;
				sampleSize *= 2;
			}
		} while (image == null);
		
		return image;
	}

	/**
	 * The caller keeps ownership of the stream, which is not closed here.
	 */
	public static Bitmap decodeStream(InputStream stream) {
		Bitmap bmp = BitmapFactory.decodeStream(stream);
		if (bmp != null) {
			allocatedBytes += bmp.getWidth() * bmp.getHeight() * 4;
		}
		return bmp;
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null) {
			allocatedBytes -= bitmap.getWidth() * bitmap.getHeight() * 4;
			bitmap.recycle();
		}
	}

}
