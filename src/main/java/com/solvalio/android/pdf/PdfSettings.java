/*
 * Process-wide options kept in static fields and shared by every caller. Only debug mode and
 * warning logging have setters. smoothRendering is a public field that callers set directly, and
 * the remaining options keep their initial values.
 */
package com.solvalio.android.pdf;

public class PdfSettings {
	public static boolean smoothRendering = true;
	
	private static boolean cacheFonts = true;
	private static boolean cacheImages = true;
	private static boolean cacheText = true;
	private static boolean embeddedFonts = true;
	/**
	 * Debug mode is the only option that starts switched off.
	 */
	private static boolean debugMode = false;
	private static boolean strictParsing = true;
	private static boolean logWarnings = true;
	private static String defaultFontName = "Default";
	
	public static void setDebugMode(boolean debugMode) {
		PdfSettings.debugMode = debugMode; 
	}
	
	public static boolean getCacheImages() {
		return PdfSettings.cacheImages;
	}
	 
	public static void setLogWarnings(boolean warnings) {
		PdfSettings.logWarnings = warnings;
	}

	public static boolean getCacheText() {
		return PdfSettings.cacheText;
	}
	
	public static boolean getDebugMode() {
		return debugMode;
	}
	
	public static boolean getLogWarnings() {
		return PdfSettings.logWarnings;
	}

	public static String getDefaultFontName() {
		return defaultFontName;
	}
}
