/*
 * Describes a font by size, name and FontStyle; drawText passes it to the page to get a resource
 * name.
 */
package com.solvalio.android.render;

public interface FontInfo {
	
	float getSize();
	String getName();
	FontStyle getStyle();
}
