package com.solvalio.android.pdf.image;

import com.solvalio.android.render.FontInfo;
import com.solvalio.android.render.FontStyle;

/**
 * Maps a standard font family and style to the name of one of the 14 standard PDF fonts.
 */
public class FontNames {

	/**
	 * Returns null for a family that is not one of StandardFontFamily's names. Symbol and
	 * ZapfDingbats have no styled variants.
	 */
	public static String getFontName(FontInfo font) {
		String family = font.getName();
		FontStyle style = font.getStyle();
		boolean bold = style == FontStyle.BOLD || style == FontStyle.BOLDITALIC;
		boolean italic = style == FontStyle.ITALIC || style == FontStyle.BOLDITALIC;

		if ("SYMBOL".equalsIgnoreCase(family))
			return "Symbol";
		if ("ZAPFDINGBATS".equalsIgnoreCase(family))
			return "ZapfDingbats";
		if ("TIMESROMAN".equalsIgnoreCase(family))
			return bold ? (italic ? "Times-BoldItalic" : "Times-Bold") : (italic ? "Times-Italic" : "Times-Roman");

		String base;
		if ("HELVETICA".equalsIgnoreCase(family))
			base = "Helvetica";
		else if ("COURIER".equalsIgnoreCase(family))
			base = "Courier";
		else
			return null;
		return bold ? (italic ? base + "-BoldOblique" : base + "-Bold") : (italic ? base + "-Oblique" : base);
	}
}
