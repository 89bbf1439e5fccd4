/*
 * Describes one standard font by its name, asset path, platform fallback typeface, metrics
 * descriptor and encoding, and builds TypefaceFont objects from it. Font creation prefers the
 * typeface loaded from the asset and falls back to the platform typeface.
 */
package com.solvalio.android.pdfViewer.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.font.encoding.Encoding;

public class FontEntry {
	
	public static AssetManager assetManager;
	private String name;
	private String path;
	private Typeface nativeTypeface;
	private Typeface typeface;
	private boolean builtIn;
	private boolean loaded = false;
	private FontDescriptor descriptor;
	private Encoding fontEncoding;
	
	public FontEntry(String name, String path, Typeface defaultFont, FontDescriptor descriptor, Encoding encoding) {
		this.name = name;
		this.path = path;
		this.nativeTypeface = defaultFont;
		builtIn = true;
		loaded = false;
		this.descriptor = descriptor;
		fontEncoding = encoding;
	}
	
	public Typeface getTypeface() {
		return nativeTypeface;
	}

	public synchronized Font createFont(String fontName, float fontSize, Encoding encoding, FontDescriptor descriptor) {
		
		// A null encoding argument falls back to the entry's own encoding.
		Encoding enc = (encoding == null) ? fontEncoding : encoding;
		 
		Typeface assetTypeface = loadTypeface();
		// With the asset typeface the caller's descriptor is passed, but the platform fallback
		// uses the entry's own descriptor.
		if (assetTypeface != null)
			return new TypefaceFont(typeface, fontSize, fontName, enc, descriptor);
				
		return new TypefaceFont(nativeTypeface, fontSize, fontName, enc, this.descriptor);
	}
	
	public void setTypeface(Typeface typeface) {
		// Replacing the platform typeface marks the entry as not built in, which linkStyle in
		// StandardFonts checks.
		this.nativeTypeface = typeface;
		builtIn = false;
	}

	public String getName() {
		return name;
	}
	
	public boolean isBuiltIn() {
		return builtIn;
	}

	public Typeface loadTypeface() {
		// Until a view has set the asset manager the native typeface is used, and the asset is
		// tried again on a later call.
		if ((typeface == null) && !loaded && assetManager != null) {
			// loaded is set before the attempt, so a missing asset is tried only once and later
			// calls return null.
			loaded = true;
			try {
				typeface = Typeface.createFromAsset(assetManager , path);
			} catch (RuntimeException missing) {
				typeface = null;
			}
		}
		return typeface;
	}

}
