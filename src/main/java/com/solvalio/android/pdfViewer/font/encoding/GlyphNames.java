package com.solvalio.android.pdfViewer.font.encoding;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

import java.util.Arrays;
import java.util.Map;

/**
 * Maps glyph names to Unicode through the Adobe Glyph List (with the uniXXXX and uXXXX forms)
 * and, for the a1..a191 names of ZapfDingbats, the ITC Zapf Dingbats glyph list.
 */
public class GlyphNames {

	/**
	 * Returns the Unicode value of a glyph name, or null when the name is unknown or stands for
	 * more than one character.
	 */
	public static Integer codeForName(String name) {
		if (name == null)
			return null;
		String u = GlyphList.getAdobeGlyphList().toUnicode(name);
		if (u == null)
			u = GlyphList.getZapfDingbats().toUnicode(name);
		return (u != null && u.length() == 1) ? Integer.valueOf(u.charAt(0)) : null;
	}

	public static Integer codeOf(String name) {
		return codeForName(name);
	}

	/**
	 * Builds a code to Unicode table of 256 slots from a code to glyph name map; unused codes
	 * hold '\ufffd'.
	 */
	static char[] table(Map<Integer, String> codeToName) {
		char[] codes = new char[256];
		Arrays.fill(codes, '\ufffd');
		for (Map.Entry<Integer, String> e : codeToName.entrySet()) {
			Integer u = codeForName(e.getValue());
			if (u != null && e.getKey() >= 0 && e.getKey() < 256)
				codes[e.getKey()] = (char) u.intValue();
		}
		return codes;
	}
}
