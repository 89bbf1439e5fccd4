/*
 * Names the standard font families that StandardFont can load typefaces for.
 */
package com.solvalio.android.render;

public enum StandardFontFamily {
	COURIER,
	TIMESROMAN,
	HELVETICA,
	ZAPFDINGBATS,
	SYMBOL

}
