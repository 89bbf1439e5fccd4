/*
 * Provides an identity lookup table and a weighted gray conversion of an Android bitmap.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {

	/**
	 * Maps each value 0..255 to itself, so as a lookup it leaves samples unchanged.
	 */
	public static int identityTable[] = new int[256];
	static {
		for (int i=0; i<256; ++i) {
			identityTable[i] = i;
		}
	}

	/**
	 * Converts a bitmap to a grayscale image (one byte per pixel).  
	 */
	public static byte[] toGrayscale(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		byte[] ret = new byte[w * h];
		int row[] = new int[w];

		for (int y=0; y<h; ++y) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x=0, f=y*w; x<w; ++x) {
				int p = row[x];
				// The weights sum to 1, so white gives 255, which is stored as byte -1.
				ret[f+x] = (byte)(Color.red(p)*0.3f + Color.green(p)*0.5f+Color.blue(p)*0.2f);
			}
		}
		return ret;
	}
}
