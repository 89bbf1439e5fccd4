/*
 * Maps PDF font names onto fourteen registered standard font entries and builds Font objects from
 * them. Registration is lazy: the first createFont or getFontEntry call fills both the fonts and
 * aliases tables. createFont tries the exact lower-cased name first, then an alias table of common
 * alternative names, and finally a Times or Helvetica variant chosen from the descriptor flags and
 * any comma style suffix. Each entry pairs an asset path with a platform typeface fallback, a
 * metrics descriptor and an encoding.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Typeface;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.font.encoding.AdobeStandardEncoding;
import com.solvalio.android.pdfViewer.font.encoding.SymbolEncoding;
import com.solvalio.android.pdfViewer.font.encoding.ZapfDingbatsEncoding;
import com.solvalio.android.pdfViewer.font.metrics.Metrics629a;
import com.solvalio.android.pdfViewer.font.metrics.Metrics629b;
import com.solvalio.android.pdfViewer.font.metrics.Metrics629c;
import com.solvalio.android.pdfViewer.font.metrics.Metrics629d;
import com.solvalio.android.pdfViewer.font.metrics.Metrics718a;
import com.solvalio.android.pdfViewer.font.metrics.Metrics718b;
import com.solvalio.android.pdfViewer.font.metrics.Metrics718c;
import com.solvalio.android.pdfViewer.font.metrics.Metrics718d;
import com.solvalio.android.pdfViewer.font.metrics.Metrics1000;
import com.solvalio.android.pdfViewer.font.metrics.Metrics683a;
import com.solvalio.android.pdfViewer.font.metrics.Metrics683b;
import com.solvalio.android.pdfViewer.font.metrics.Metrics683c;
import com.solvalio.android.pdfViewer.font.metrics.Metrics683d;
import com.solvalio.android.pdfViewer.font.metrics.Metrics820;

import java.util.HashMap;

public class StandardFonts {
	
	/**
	 * Stays null until registerFonts runs; its keys are lower case, and createFont lower-cases
	 * names before looking them up.
	 */
	public static HashMap<String, FontEntry> fonts;
	/**
	 * Maps lower-case alternative names, including comma-styled forms, to keys of fonts; it is
	 * filled in the same registerFonts call as fonts.
	 */
	private static HashMap<String, String> aliases;
	private static Typeface sansSerifTypeface;
	private static Typeface serifTypeface;
	private static Typeface monospaceTypeface;
	
	public StandardFonts() {
		
	}
	
	static {
		// The three base typefaces are created once, when the class loads, and registerFonts
		// derives the bold and italic variants from them.
		sansSerifTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		serifTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		monospaceTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
	}

	public static Font createFont(String fontName, float fontSize, Encoding encoding, FontDescriptor descriptor) {
		// aliases is filled by this same call, so the containsKey below depends on this check
		// having run.
		if (fonts == null)
			registerFonts();		
		
		// Lower-casing means that "Helvetica-Bold" and "HELVETICA-BOLD" both hit the
		// helvetica-bold entry directly.
		String lowerName = fontName.toLowerCase();
		FontEntry font = fonts.get(lowerName);
		if (font != null)
			return font.createFont(fontName, fontSize, encoding, descriptor);
		
		int style = Typeface.NORMAL;
		// Text after the first comma sets the style: ",bold" gives BOLD, ",italic" gives ITALIC,
		// ",bolditalic" gives BOLD_ITALIC, and anything else gives NORMAL.
		if (lowerName.indexOf(',') != -1) {
			style = PdfValueUtils.equalsIgnoreCaseStrings(lowerName.substring(lowerName.indexOf(',') + 1), "bold") ? Typeface.BOLD : PdfValueUtils.equalsIgnoreCaseStrings(lowerName.substring(lowerName.indexOf(',') + 1), "italic") ? Typeface.ITALIC : PdfValueUtils.equalsIgnoreCaseStrings(lowerName.substring(lowerName.indexOf(',') + 1), "bolditalic") ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
			if (style != Typeface.NORMAL) {
				// result unused; the alias lookup below uses the full name
				lowerName.substring(0, lowerName.indexOf(','));
			}
		}

		// Alias keys are whole lower-case names with any comma kept, so "arial,bold" resolves to
		// helvetica-bold.
		String lowerCase = fontName.toLowerCase();
		
		if (aliases.containsKey(lowerCase)) {
			String aliasName = aliases.get(lowerCase);
			// An alias whose target is missing from fonts falls through to the flag-based
			// fallback.
			FontEntry f = fonts.get(aliasName);
			if (f != null) {
				return f.createFont(fontName, fontSize, encoding, descriptor);
			}
		}
		
		// Without a descriptor the flags stay 0, so the fallback is Helvetica in whatever style
		// the comma suffix gave.
		int flags = 0;
		if (descriptor != null) {
			flags = descriptor.getFlags();
		}
		// 0x40 is the PDF descriptor Italic flag, and it adds ITALIC to the suffix style; for
		// example, ",bold" with this bit gives BOLD|ITALIC and so the bold-italic variant.
		if ((flags & 0x40) > 0) {
			style  |= Typeface.ITALIC; 
		}
		
		//if its serif use times roman else use helvetica
		String fallbackName;
		// 2 is the descriptor Serif flag; for example, flags 0x42 with no suffix give
		// times-italic, and flags 0 with ",bold" give helvetica-bold.
		if ((flags & 2) > 0) {
			if (style == Typeface.ITALIC)
				fallbackName =  "times-italic";
			else if (style == Typeface.BOLD)
				fallbackName = "times-bold";
			else if (style == (Typeface.ITALIC | Typeface.BOLD))
				fallbackName = "times-bolditalic";
			else
				fallbackName = "times-roman";
		} else {
			if (style == Typeface.ITALIC)
				fallbackName =  "helvetica-oblique";
			else if (style == Typeface.BOLD)
				fallbackName = "helvetica-bold";
			else if (style == (Typeface.ITALIC | Typeface.BOLD))
				fallbackName = "helvetica-boldoblique";
			else
				fallbackName = "helvetica";
		}
		// registerFonts puts all eight of these fallback names into fonts.
		FontEntry f = fonts.get(fallbackName);
		if (f != null) {
			return f.createFont(fontName, fontSize, encoding, descriptor);
		}
		
		return null;
	}

	/**
	 * Unlike createFont, this looks the name up exactly as given, with no lower-casing and no
	 * aliases, and returns null when it is absent.
	 */
	public static FontEntry getFontEntry(String fontName) {
		if (fonts == null)
			registerFonts();		
		
		FontEntry f = fonts.get(fontName);
		if (f != null) {
			return f;
		}
		
		return null;
	}
	
	private static void registerFonts() {
		// Each entry gets an asset under fonts/, the base typeface with the matching style as its
		// fallback and a metrics descriptor; the twelve Courier, Helvetica and Times entries all
		// use AdobeStandardEncoding.
		fonts = new HashMap<String, FontEntry>();
		
		fonts.put("courier-bold",new FontEntry("courier-bold", "fonts/" + "qcb.ttf", Typeface.create(monospaceTypeface, Typeface.BOLD), Metrics629a.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("courier",new FontEntry("courier", "fonts/" + "qc.ttf", monospaceTypeface, Metrics629c.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("courier-oblique",new FontEntry("courier-oblique", "fonts/" + "qci.ttf", Typeface.create(monospaceTypeface, Typeface.ITALIC), Metrics629d.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("courier-boldoblique",new FontEntry("courier-boldoblique", "fonts/" + "qcbi.ttf", Typeface.create(monospaceTypeface, (Typeface.BOLD|Typeface.ITALIC)), Metrics629b.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("helvetica",new FontEntry("helvetica", "fonts/" + "qh.ttf", sansSerifTypeface, Metrics718c.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("helvetica-bold",new FontEntry("helvetica-bold", "fonts/" + "qhb.ttf", Typeface.create(sansSerifTypeface, Typeface.BOLD), Metrics718a.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("helvetica-oblique",new FontEntry("helvetica-oblique", "fonts/" + "qhi.ttf", Typeface.create(sansSerifTypeface, Typeface.ITALIC), Metrics718d.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("helvetica-boldoblique",new FontEntry("helvetica-boldoblique", "fonts/" + "qhbi.ttf", Typeface.create(sansSerifTypeface, (Typeface.BOLD|Typeface.ITALIC)), Metrics718b.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("times-roman",new FontEntry("times-roman", "fonts/" + "qt.ttf", serifTypeface, Metrics683c.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("times-bold",new FontEntry("times-bold", "fonts/" + "qtb.ttf", Typeface.create(serifTypeface, Typeface.BOLD), Metrics683a.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("times-italic",new FontEntry("times-italic", "fonts/" + "qti.ttf", Typeface.create(serifTypeface, Typeface.ITALIC), Metrics683d.getInstance(), AdobeStandardEncoding.initRegistry()));
		fonts.put("times-bolditalic",new FontEntry("times-bolditalic", "fonts/" + "qtbi.ttf", Typeface.create(serifTypeface, (Typeface.BOLD|Typeface.ITALIC)), Metrics683b.getInstance(), AdobeStandardEncoding.initRegistry()));
		
		// Symbol and ZapfDingbats fall back to the plain sans-serif typeface but keep their own
		// metrics and encodings.
		fonts.put("symbol",new FontEntry("symbol", "fonts/" + "qsy.ttf", sansSerifTypeface, Metrics1000.getInstance(), SymbolEncoding.initRegistry()));
		fonts.put("zapfdingbats", new FontEntry("zapfdingbats", "fonts/" + "qzd.ttf", sansSerifTypeface, Metrics820.getInstance(), ZapfDingbatsEncoding.initRegistry()));

		// Alias values must be keys of fonts, or createFont falls through to the flag-based
		// fallback.
		aliases = new HashMap<String, String>();
		aliases.put("timesroman", "times-roman"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman", "times-roman"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("times new roman", "times-roman"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps", "times-roman"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanpsmt", "times-roman"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesroman-bold", "times-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman-bold", "times-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman,bold", "times-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("times new roman,bold", "times-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps-bold", "times-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps-boldmt", "times-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesroman-italic", "times-italic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman-italic", "times-italic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman,italic", "times-italic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps-italic", "times-italic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps-italicmt", "times-italic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesroman-bolditalic", "times-bolditalic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman-bolditalic", "times-bolditalic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewroman,bolditalic", "times-bolditalic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps-bolditalic", "times-bolditalic"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("timesnewromanps-bolditalicmt", "times-bolditalic"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Arial names map onto the four Helvetica styles, using the same hyphen, comma and
		// MT-suffixed forms as the Times names above.
		aliases.put("arial", "helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arialmt", "helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("helvetica,bold", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial-bold", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial,bold", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial-boldmt", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("helvetica-italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("helvetica,italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial-italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial,italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial-italicmt", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("helvetica-bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("helvetica,bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial-bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial,bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("arial-bolditalicmt", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Courier New names map onto the four Courier styles in the same pattern.
		aliases.put("couriernew", "courier"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernewpsmt", "courier"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("courier,bold", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernew-bold", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernew,bold", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernewps-boldmt", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("courier,italic", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernew-italic", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernew,italic", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernewps-italicmt", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("courier,bolditalic", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernew-bolditalic", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernew,bolditalic", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		aliases.put("couriernewps-bolditalicmt", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
				
		aliases.put("symbolmt", "symbol"); //$NON-NLS-1$ //$NON-NLS-2$
	
		// These calls run after all entries exist, because linkStyle reads both entries without
		// checking for null.
		linkStyle(fonts, "courier-bold", "courier", Typeface.BOLD);
		linkStyle(fonts, "helvetica-bold", "helvetica", Typeface.BOLD);
		linkStyle(fonts, "times-bold", "times-roman", Typeface.BOLD);
		linkStyle(fonts, "courier-oblique", "courier", Typeface.ITALIC);
		linkStyle(fonts, "helvetica-oblique", "helvetica", Typeface.ITALIC);
		linkStyle(fonts, "times-italic", "times-roman", Typeface.ITALIC);
		linkStyle(fonts, "courier-boldoblique", "courier", (Typeface.BOLD|Typeface.ITALIC));
		linkStyle(fonts, "helvetica-boldoblique", "helvetica", (Typeface.BOLD|Typeface.ITALIC));
		linkStyle(fonts, "times-bolditalic", "times-roman", (Typeface.BOLD|Typeface.ITALIC));		
	}
	
	private static void linkStyle(HashMap fonts, String styleFontName, String standardFontName, int style) {
		// A styled entry that is still built in gets the style applied to its base entry's
		// typeface when that base has had a typeface set; for example, helvetica-bold becomes the
		// helvetica typeface with BOLD. Both names must be registered, or the isBuiltIn call
		// throws a NullPointerException.
		FontEntry styledFont = (FontEntry) fonts.get(styleFontName);
		FontEntry standardFont  = (FontEntry) fonts.get(standardFontName);
		if (styledFont.isBuiltIn() && !standardFont.isBuiltIn()) {
			styledFont.setTypeface(Typeface.create(standardFont.getTypeface(), style));
		}
	}
}
