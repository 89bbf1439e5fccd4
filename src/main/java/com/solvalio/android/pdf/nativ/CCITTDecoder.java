/*
 * Declares a native CCITT decode entry point backed by the qutils library, which is loaded once
 * when the class initializes; isNativeLoaded reports whether that load worked.
 */
package com.solvalio.android.pdf.nativ;

import android.util.Log;

import com.solvalio.android.pdfViewer.images.painters.ImagePainter;

import java.io.InputStream;

public class CCITTDecoder {

	static boolean nativeLoaded = false;
	
	static {
		try {
			System.loadLibrary("qutils");
		    nativeLoaded = true;
			Log.w("CCITTDecoder", "Native Found");
		} catch (Throwable ex) {
			Log.w("CCITTDecoder", "No Native Decoder: " + ex.getMessage());
		}
	}
	
	public static boolean isNativeLoaded(){
		return nativeLoaded;
	}
	
	/**
	 * Calling this after a failed load throws UnsatisfiedLinkError, so check isNativeLoaded first.
	 */
	public static native int decodeAndPaint(InputStream input, ImagePainter pntr, CCITTParams params, int imgWidth, int imgHeight, int pageWidth, int pageHeight);

}
