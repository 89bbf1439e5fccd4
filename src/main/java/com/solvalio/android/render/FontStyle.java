/*
 * The four style values a FontInfo can report, including combined bold italic.
 */
package com.solvalio.android.render;

public enum FontStyle {
	BOLD,
	ITALIC,
	BOLDITALIC,
	NORMAL;
}
