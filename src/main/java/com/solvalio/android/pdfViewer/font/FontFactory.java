/*
 * Builds a substitute font for CID-keyed text. createCMapFont picks a platform typeface name from
 * the ordering and the descriptor's serif flag, and createFallbackFont wraps that typeface in a
 * TypefaceCidFont with StandardEncoding. The ToUnicodeCMap for the registry and ordering is then
 * loaded through CMapCache and attached. An unknown typeface name, a missing CMap or any failure
 * while loading replaces the result with FontResolver.fallbackFont and an explanatory message.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Typeface;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;

import java.io.IOException;

public class FontFactory {
	private static String japaneseSerifName = "JapaneseSerif";
	private static String japaneseSansName = "JapaneseSansSerif";

	private static String chineseSerifName = "ChineseSerif";
	private static String chineseSansName = "ChineseSansSerif";

	private static String chineseSimplifiedName = "ChineseSimplified";

	private static String koreanSerifName = "KoreanSerif";
	private static String koreanSansName = "KoreanSansSerif";

	private Typeface typefaceForName(String name) {
		// Only these seven fixed names map to a platform typeface, and any other name gives null.
		return name.equals(japaneseSerifName) ? Typeface.SERIF :
			name.equals(japaneseSansName) ? Typeface.SANS_SERIF :
				name.equals(chineseSimplifiedName) ? Typeface.SERIF :
					name.equals(chineseSansName) ? Typeface.SANS_SERIF :
						name.equals(chineseSerifName) ? Typeface.SERIF :
							name.equals(koreanSerifName) ? Typeface.SERIF :
								name.equals(koreanSansName) ? Typeface.SANS_SERIF :
				null;
	}

	private Font createFallbackFont(String name, String baseName, FontDescriptor fd, float fontSize) {

		Typeface typeface = typefaceForName(name);

		Font font;
		if (typeface == null) {
			// A null typeface is not an error here: it yields the resolver's fallback font, with
			// the requested name in the message.
			font = FontResolver.fallbackFont(fontSize, "Invalid Font: "+name);
		} else {
			Encoding encoding = Encoding.forName("StandardEncoding");
			font = new TypefaceCidFont(typeface, fontSize, baseName, encoding, fd);
		}
		
		return font;
	}
	
	public Font createCMapFont(Font baseFont, String registry, String ordering, String baseName, FontDescriptor fd, float fontSize)
			throws PdfException, IOException {
		// The flag with value 2 is the Serif bit of the PDF Flags entry.
		boolean serif = (fd.getFlags() & 2) != 0;
		// The registry and ordering are joined by a hyphen under the fixed classpath CMap prefix.
		String cmapName = new StringBuilder("/org/apache/fontbox/cmap/").append(registry).append("-").append(ordering).append("").toString(); 
		
		// Orderings matched case-insensitively to Japan1 or Korea1 pick a serif or sans name from
		// the flag. Other orderings fall through to the later comparisons.
		Font font = createFallbackFont(
				PdfValueUtils.equalsIgnoreCaseStrings(ordering, "Japan1") ? 
						serif ? japaneseSerifName : japaneseSansName :
				PdfValueUtils.equalsIgnoreCaseStrings(ordering, "Korea1") ? 
						serif ? koreanSerifName : koreanSansName :
				PdfValueUtils.equalsIgnoreCaseStrings(ordering, "") ?
						serif ? chineseSerifName : chineseSansName :
				PdfValueUtils.equalsIgnoreCaseStrings(ordering, "") ?
						chineseSimplifiedName : "",
				baseName,
				fd,
				fontSize);
		
		if (font != null) {
			
			try {
				// A null return means the resource does not exist. A loaded map is held by a soft
				// reference, so later fonts with the same ordering can reuse it.
				ToUnicodeCMap cmap = CMapCache.loadCodeMap(cmapName);
				
				if (cmap != null) {
					font.setCMap(cmap);
				} else {
					font = FontResolver.fallbackFont(fontSize, "CMap "+ registry + '-' + ordering + "" + " not found.");
				}
			} catch (Throwable bad) {
				LicenseChecker.logError(bad);
				font = FontResolver.fallbackFont(fontSize, "CMap "+ registry + '-' + ordering + "" + " not found.");
			}
		} else {
			font = FontResolver.fallbackFont(fontSize, "Font "+baseName+" not found");
		}
		return font;
	}
	
	char [] emptyCharsA = new char[0];
	char [] emptyCharsB = new char[0];
	char [] emptyCharsC = new char[0];
	char [] emptyCharsD = new char[0];
}
