/*
 * Declares native JPEG entry points from the qutils library. Three take an input stream, an
 * ImagePainter and a target rectangle, and one takes a decode array and draws onto a Canvas with a
 * Paint. The library is loaded once at class initialization.
 */
package com.solvalio.android.pdf.nativ;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.solvalio.android.pdfViewer.images.painters.ImagePainter;

import java.io.InputStream;

public class JPEGDecoder {

	static boolean nativeLoaded = false;
	
	
	static {
		// Any Throwable, including UnsatisfiedLinkError, is only logged here; nativeLoaded then
		// stays false and every native method in this class would throw if called.
		try {
			System.loadLibrary("qutils");
		    nativeLoaded = true;
			Log.w("JPEGDecoder", "Native Found");
		} catch (Throwable ex) {
			Log.w("JPEGDecoder", "No Native Decoder: " + ex.getMessage());
		}
	}
	
	public static boolean isNativeLoaded(){
		return nativeLoaded;
	}


	public static native int decodeAndPaintRaster(InputStream imageStream, ImagePainter pntr, int x, int y, int w, int h);
	public static native int decodeAndPaintRGB(InputStream imageStream, ImagePainter pntr, int x, int y, int w, int h);
	public static native int decodeAndPaintAlpha(InputStream imageStream, ImagePainter pntr, int x, int y, int w, int h);
	
	public static native int decodeAndPaintDecode(InputStream imageStream, double[] decodeArr, Canvas canvas, int x, int y, int w, int h, Paint paint);
	
	

	
}
