/*
 * Declares a native JPEG 2000 entry point that draws onto a Canvas, backed by the qutils library
 * loaded once at class initialization.
 */
package com.solvalio.android.pdf.nativ;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class JPEG2000Decoder {

	static boolean nativeLoaded = false;
	
	static {
		try {
			System.loadLibrary("qutils");
		    nativeLoaded = true;
			Log.w("JPEG2000Decoder", "Native Found");
		} catch (Throwable ex) {
			Log.w("JPEG2000Decoder", "No Native Decoder: " + ex.getMessage());
		}
	}
	
	public static boolean isNativeLoaded(){
		return nativeLoaded;
	}


	/**
	 * Calling this after a failed load throws UnsatisfiedLinkError.
	 */
	public static native int decodeAndPaintBA(byte[] imageData, Canvas canvas, int x, int y, int w, int h, Paint paint, int[] pixelBuf);
}
