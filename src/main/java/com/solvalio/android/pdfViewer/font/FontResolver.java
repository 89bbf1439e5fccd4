/*
 * Turns PDF font dictionaries into Font objects and keeps the results for reuse. getFont is the
 * entry point: it checks a soft cache keyed by reference plus size, then by reference alone
 * (resizing through withSize), and otherwise calls loadFont. loadFont dispatches on Subtype to the
 * Type3 path, the Type0 composite path (one font per descendant through loadCidFont) or the
 * simple-font path, which combines loadFontProgram, resolveEncoding and applyMetrics. Parsed
 * embedded programs are shared through a weak cache keyed by font-file stream reference. Every
 * failure route goes through fallbackFont, which either returns Helvetica or throws, depending on
 * ErrorLog.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Typeface;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.SoftCache;
import com.solvalio.android.pdf.io.WeakCache;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.font.encoding.GlyphNames;
import com.solvalio.android.pdfViewer.font.metrics.Metrics718c;
import com.solvalio.android.pdfViewer.font.parse.FontException;
import com.solvalio.android.pdfViewer.font.parse.FontProgram;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * Caches fonts defined in the PDF file, creating the fonts as needed. Also
 * maps abbreviated standard font names (Cour, Helv, TiRo, ...) to the full
 * standard font names.
 */
public class FontResolver {
	// map of font names to standard font names for substitution.
	private static Hashtable<String, String> standardFontNames = new Hashtable<String, String>();

	/**
	 * Helvetica at 10 with StandardEncoding and Metrics718c metrics; returned by getDefaultFont
	 * and passed as the base font to createCMapFont for Adobe CID fonts.
	 */
	private static final Font defaultFont;

	/**
	 * Each loaded font is stored twice: under its indirect reference and under the string
	 * "reference:size".
	 */
	private SoftCache fontCache = new SoftCache();
	/**
	 * Parsed FontProgram objects keyed by the reference of their font-file stream, so several
	 * descriptors pointing at one stream parse it once.
	 */
	private WeakCache embeddedFontCache = new WeakCache();

	/**
	 * Created on first use by getFontProgram.
	 */
	private FontFactory fontProgram;

	/**
	 * Numbers unnamed Type3 fonts; it starts at 1 and grows only when a Type3 dictionary has no
	 * name, so successive unnamed fonts become "Type3-1", "Type3-2", and so on.
	 */
	private int type3Count = 1;

	static {
		// Keys are matched case-sensitively, so "CoBO" (bold oblique) and "CoBo" (bold) are
		// distinct entries.
		standardFontNames.put("CoBO", "Courier-BoldOblique");
		standardFontNames.put("CoBo", "Courier-Bold");
		standardFontNames.put("CoOb", "Courier-Oblique");
		standardFontNames.put("Cour", "Courier");
		standardFontNames.put("HeBO", "Helvetica-BoldOblique");
		standardFontNames.put("HeBo", "Helvetica-Bold");
		standardFontNames.put("HeOb", "Helvetica-Oblique");
		standardFontNames.put("Helv", "Helvetica");
		// The full name maps to itself so callers passing "Helvetica" also get a standard font.
		standardFontNames.put("Helvetica", "Helvetica");
		standardFontNames.put("Symb", "Symbol");
		standardFontNames.put("TiBI", "Times-BoldItalic");
		standardFontNames.put("TiBo", "Times-Bold");
		standardFontNames.put("TiIt", "Times-Italic");
		standardFontNames.put("TiRo", "Times-Roman");
		standardFontNames.put("ZaDb", "ZapfDingbats");

		// Built after the name table is filled, in the same static block.
		defaultFont = StandardFonts.createFont("Helvetica", 10f, Encoding.forName("StandardEncoding"),
				Metrics718c.getInstance());
	}

	/**
	 * Get a standard font given the font name and the size.
	 * 
	 * @return null if the name is not mapped to a standard font
	 */
	public static Font getStandardFont(String name, float size) {
		// A null name makes Hashtable.get throw NullPointerException, because Hashtable rejects
		// null keys.
		String fontName = standardFontNames.get(name);
		// Null encoding and metrics leave those choices to StandardFonts.
		return fontName != null ? StandardFonts.createFont(fontName, size, null, null) : null;
	}

	/**
	 * Apply a font Encoding/Differences array to an encoding. Note that
	 * encoding object is modified.
	 */
	private void applyDifferences(Encoding encoding, PdfArray differences, FontProgram fp) {
		// Differences is a run of codes and glyph names: an integer sets the current code, and
		// each following name takes that code and advances it; [32 /space /exclam 65 /A] maps 32,
		// 33 and 65.
		int cnt = differences.size();
		if (cnt == 0)
			return;

		// The first element must be the starting code.
		int index = PdfValueUtils.toInt(differences.getObject(0));
		for (int i = 1; i < cnt; i++) {
			PdfObject item = differences.getObject(i);
			if (item instanceof PdfInteger) {
				index = PdfValueUtils.toInt(item);
				continue;
			}

			// must be a name
			String name = ((PdfName) item).getName();
			// Standard glyph names are looked up first; only unknown names ask the font program,
			// and an IOException there leaves -1.
			Integer val = GlyphNames.codeOf(name);
			int value;
			if (val == null) {
				value = -1;
				if (fp != null) {
					try {
						value = fp.codeForName(name);
					} catch (IOException e) {
					}
				}
			} else
				value = val;

			// A value of -1 becomes char 0xFFFF after the cast.
			encoding.setChar(index, (char) value, name);
			index++;
		}
		// Reached only for a non-empty array, so the suffix marks encodings that were actually
		// altered.
		encoding.setName(encoding.getName() + "-Delta");
	}

	/**
	 * Apply the First/Last/Widths information to the font.
	 */
	private void applyMetrics(Font font, PdfDictionary loadedDict, FontDescriptor fd) {
		// handle first/last
		int first = PdfUtils.toIntOrDefault(loadedDict.get("firstchar"), 0);
		int last = PdfUtils.toIntOrDefault(loadedDict.get("lastchar"), 0);

		// handle widths
		PdfArray widthsArr = (PdfArray) loadedDict.get("widths");
		// Stays null when Widths is missing or empty; setWidths is still called with first and
		// last.
		float[] widths = null;
		if (widthsArr != null && widthsArr.size() > 0) {
			widths = new float[widthsArr.size()];
			int widthCnt = widthsArr.size();
			for (int i = 0; i < widthCnt; i++) {
				// doubleValue accepts both integer and real width entries.
				widths[i] = (float) widthsArr.getObject(i).doubleValue();
			}
		}

		font.setWidths(first, last, widths);

		// handle missing width
		if (fd != null && fd.getMissingWidth() != -1) {
			font.getChar(fd.getMissingWidth());
		}
	}

	// builds the width table from a CID font's W array
	private WidthTable buildCodeMap(PdfArray wArray, int defaultWidth) {
		// A W array mixes two forms: "c [w1 w2 ...]" gives consecutive CIDs their own widths, and
		// "cFirst cLast w" gives a whole range one width. For [1 [500 600] 10 12 700], CID 1 gets
		// 500, 2 gets 600, and 10 to 12 get 700; unlisted CIDs use defaultWidth.
		WidthTable ht = new WidthTable(defaultWidth);
		int index = 0;
		while (index < wArray.size()) {
			int startIdx = PdfValueUtils.toInt(wArray.getObject(index++));
			PdfObject next = wArray.getObject(index++);
			// A start value with nothing after it ends the scan.
			if (next == null)
				break;
			if (next instanceof PdfArray) {
				PdfArray widthArray = (PdfArray) next;
				for (int i = 0; i < widthArray.size(); i++)
					ht.putWidth(startIdx + i, PdfValueUtils.toInt(widthArray.getObject(i)));
			} else {
				// next is endIdx
				int endIdx = PdfValueUtils.toInt(next);
				int width = PdfValueUtils.toInt(wArray.getObject(index++));
				// CIDs are two-byte values (0..65535)
				int first = Math.max(startIdx, 0);
				int last = Math.min(endIdx, 0xFFFF);
				for (int i = first; i <= last; i++) {
					ht.putWidth(i, width);
				}
			}
		}
		return ht;
	}

	/**
	 * Later checks overwrite earlier ones, so FontFile3 wins over FontFile2, which wins over
	 * FontFile.
	 */
	private FontProgram loadFontProgram(FontDescriptor fd) throws FontException {
		// we handle FontFile, FontFile2 and FontFile3.
		PdfStream data = null;

		if (fd.getFontFile() != null)
			data = fd.getFontFile();

		if (fd.getFontFile2() != null)
			data = fd.getFontFile2();

		if (fd.getFontFile3() != null) {
			data = fd.getFontFile3();
			// A FontFile3 stream must carry one of the listed Subtype names (compared
			// case-insensitively); a missing or non-name Subtype is rejected as well, and its
			// value is put into the message.
			PdfObject subtypeObj = data.get("Subtype");
			if (subtypeObj instanceof PdfName) {
				String subtype = ((PdfName) subtypeObj).getName();
				if (!"Type1".equalsIgnoreCase(subtype) && !"MMType1".equalsIgnoreCase(subtype)
						&& !"Type1C".equalsIgnoreCase(subtype) && !"CIDFontType0C".equalsIgnoreCase(subtype)
						&& !"OpenType".equalsIgnoreCase(subtype))
					throw new FontException("Unable to handle " + subtype + " fonts.");
			} else
				throw new FontException("Unable to handle " + subtypeObj + " fonts.");
		}

		if (data == null)
			throw new FontException("Missing font file.");

		try {
			// attempt to reuse font program
			FontProgram fontProgram = (FontProgram) embeddedFontCache.get(data.toReference());
			if (fontProgram == null) {
				// add data to program
				ByteBuffer fontProgramData = ByteBuffer.wrap(data.getDecodedBytes());
				fontProgram = new FontProgram(fontProgramData);
				embeddedFontCache.put(data.toReference(), fontProgram);
			}
			return fontProgram;
		} catch (Throwable e) {
			LicenseChecker.logError(e);
			throw new FontException("Error creating embedded font.");
		}
	}

	/**
	 * Embedded programs become a Type1Font with custom metrics. Otherwise the descendant's
	 * CIDSystemInfo decides: Adobe/Identity gets an identity encoding, other Adobe orderings go
	 * through FontFactory, and everything else falls back.
	 */
	private Font loadCidFont(PdfDictionary type0, FontDescriptor fd, float size, String name) {
		if (fd.getFontFile() != null || fd.getFontFile2() != null || fd.getFontFile3() != null) {
			// embedded font
			try {
				FontProgram fp = loadFontProgram(fd);

				Type1Font font = new Type1Font(fp, size, name, fd, null);

				font.setUseCustomMetrics(true);

				return font;
			} catch (FontException e) {
				return fallbackFont(size, e.getMessage());
			}
		}

		// non-embedded
		PdfDictionary systemInfo = (PdfDictionary) type0.get("CIDSystemInfo");
		if (systemInfo != null) {
			// Registry and Ordering are cast directly, so both are expected to be present as
			// strings.
			PdfString regObj = (PdfString) systemInfo.get("registry");
			PdfString orderObj = (PdfString) systemInfo.get("ordering");
			String registry = regObj.getString();
			String ordering = orderObj.getString();

			if (PdfValueUtils.equalsIgnoreCaseStrings(registry, "Adobe")
					&& PdfValueUtils.equalsIgnoreCaseStrings(ordering, "Identity")) {
				// non embedded Adobe/Identity does just plain identity font.
				Encoding encoding = Encoding.forName("identity");

				PdfName subtypeObj = (PdfName) type0.get("Subtype");
				// True only for CIDFontType2 descendants; it is handed to setShifted or
				// setNoEncoding depending on which wrapper is built.
				boolean shifted = subtypeObj != null && subtypeObj.isName("CIDFontType2");

				// The class of the standard font decides the wrapper: a SimpleFont gives up its
				// program to a Type1Font, and a TypefaceFont gives up its Typeface to a CidFont.
				Font font = StandardFonts.createFont(name, size, encoding, fd);
				if (font instanceof SimpleFont) {
					SimpleFont sf = (SimpleFont) font;
					Type1Font tf = new Type1Font(sf.getFontProgram(), size, name, fd, encoding);
					tf.setShifted(shifted);
					return tf;
				} else if (font instanceof TypefaceFont) {
					TypefaceFont tf = (TypefaceFont) font;
					Typeface name2 = tf.getTypeface();
					// The CidFont size comes from the standard font's getReverseMap value, not
					// from the size argument.
					float fontSize = font.getReverseMap();
					CidFont cidFont = new CidFont(name2, fontSize, name, encoding, fd);
					cidFont.setNoEncoding(shifted);
					return cidFont;
				}

				return fallbackFont(size, "Unable to find font: " + name);
			} else if (PdfValueUtils.equalsIgnoreCaseStrings(registry, "Adobe")) {
				// adobe CMaps
				try {
					// A null result from createCMapFont means the ordering is unsupported and
					// leads to a fallback.
					Font font = getFontProgram().createCMapFont(defaultFont, registry, ordering, name, fd, size);
					if (font == null)
						font = fallbackFont(size, "Unknown CID font: " + registry + "::" + ordering);
					return font;
				} catch (PdfException e) {
					// The catch order keeps PdfException messages as they are, prefixes
					// IOException messages, and reduces anything else to a generic message.
					return fallbackFont(size, e.getMessage());
				} catch (IOException ioe) {
					return fallbackFont(size, "Error loading font: " + ioe.getMessage());
				} catch (Exception e) {
					// unexpected error
					e.printStackTrace();
					return fallbackFont(size, "Error creating font.");
				}
			} else
				return fallbackFont(size, "Unknown CID font: " + registry + "::" + ordering);
		}

		return fallbackFont(size, "Unknown CID font.");
	}

	public static final Font getDefaultFont() {
		return defaultFont;
	}

	/**
	 * When ErrorLog is enabled, returns Helvetica at the given size with StandardEncoding and no
	 * descriptor. Otherwise it throws a PdfException that is not declared, so callers that catch
	 * only FontException do not stop it.
	 */
	public static Font fallbackFont(double size, String message) {
		if (ErrorLog.isEnabled())
			return StandardFonts.createFont("Helvetica", (float) size, Encoding.forName("StandardEncoding"), null);
		else
			throw sneakyThrow(new PdfException(message));
	}

	/**
	 * The factory is built only when the first Adobe CMap font is needed.
	 */
	private FontFactory getFontProgram() {
		if (fontProgram == null)
			fontProgram = new FontFactory();
		return fontProgram;
	}

	private Font loadFont(PdfDictionary loadedDict, float size, ViewerContext viewerContext, PageResources pageRes,
			int BMCCount) throws PdfException {
		// Loaded before dispatching so that every branch can attach the same ToUnicode map.
		ToUnicodeCMap unicodeMap = loadToUnicode(loadedDict);

		Font font;

		if (loadedDict.get("Subtype").isName("type3")) {
			font = loadType3Font(loadedDict, size, viewerContext, pageRes, BMCCount);
			font.setCMap(unicodeMap);
		} else if (loadedDict.get("Subtype").isName("type0"))
			font = loadType0Font(loadedDict, size, unicodeMap);
		else if (loadedDict.get("Subtype").isName("cidfonttype0") || loadedDict.get("Subtype").isName("cidfonttype2")) {
			// Descendant CID font dictionaries passed in directly are not loaded; only Type0
			// parents reach them.
			return fallbackFont(size, loadedDict.get("Subtype") + " fonts not supported.");
		} else {
			// load font as a type1 font
			PdfObject name = loadedDict.get("basefont");
			if (name == null)
				return fallbackFont(size, "Missing base font name.");

			String fname = name.stringValue();

			// Absent descriptors give a null fd, which skips the embedded path and the
			// missing-width step.
			FontDescriptor fd = wrapDescriptor((PdfDictionary) loadedDict.get("fontdescriptor"));

			// use a custom font file, if provided
			if (fd != null
					&& (fd.getFontFile() != null || fd.getFontFile2() != null || fd.getFontFile3() != null)) {
				try {
					FontProgram fp = loadFontProgram(fd);

					Encoding builtin = fp.getBuiltinEncoding();
					// For embedded fonts, the program's built-in encoding is the base, and fp
					// resolves glyph names that Differences leaves unknown.
					Encoding encoding = resolveEncoding(fname, loadedDict, builtin, fp);

					font = new SimpleFont(fp, size, fname, encoding, fd);

					font.setUseCustomMetrics(true);
				} catch (FontException e) {
					// The fallback font still receives the ToUnicode map and widths below.
					font = fallbackFont(size, e.getMessage());
				}
			} else {
				Encoding encoding = resolveEncoding(fname, loadedDict, null, null);
				font = StandardFonts.createFont(fname, size, encoding, fd);
			}
			font.setCMap(unicodeMap);
			applyMetrics(font, loadedDict, fd);
		}
		return font;
	}

	/**
	 * Load a Type0 (composite) font from its descendant CID fonts.
	 */
	private Font loadType0Font(PdfDictionary cidType, float size, ToUnicodeCMap unicodeMap) throws PdfException {
		PdfName name = (PdfName) cidType.get("basefont");
		String fontName = name.getName();

		PdfArray desc = (PdfArray) cidType.get("DescendantFonts");
		int descCnt = desc.size();

		// defaultWidth and wTable carry over between descendants: a DW in one descendant applies
		// to later ones without their own, and the last W array read is the table used.
		int defaultWidth = 1000;

		WidthTable wTable = null;

		PdfArray[] dw2s = new PdfArray[descCnt];
		PdfArray[] w2s = new PdfArray[descCnt];

		String[] names = new String[descCnt];
		Font[] fonts = new Font[descCnt];

		for (int i = 0; i < descCnt; i++) {
			PdfDictionary cidFont = (PdfDictionary) desc.getObject(i);

			// Only the first descendant uses its BaseFont; the others are named "descFont" plus
			// their index.
			if (i == 0 && cidFont.get("BaseFont") != null)
				names[i] = ((PdfName) cidFont.get("BaseFont")).getName();
			else
				names[i] = "descFont" + i;

			if (cidFont.get("DW") != null) {
				defaultWidth = PdfValueUtils.toInt(cidFont.get("DW"));
			}

			if (cidFont.get("DW2") != null) {
				dw2s[i] = (PdfArray) cidFont.get("DW2");
			}

			PdfObject wArray = cidFont.get("W");
			if (wArray != null && wArray instanceof PdfArray) {
				wTable = buildCodeMap((PdfArray) wArray, defaultWidth);
			}

			if (cidFont.get("W2") != null)
				w2s[i] = (PdfArray) cidFont.get("W2");

			PdfDictionary fontDesc = null;
			if (cidFont.get("FontDescriptor") != null) {
				fontDesc = (PdfDictionary) cidFont.get("FontDescriptor");
			} else
				return fallbackFont(size, "Missing FontDescriptor in Type0 font.");

			FontDescriptor fd = wrapDescriptor(fontDesc);
			fonts[i] = loadCidFont(cidFont, fd, size, names[i]);

			if (fontDesc.get("missingwidth") != null)
				fonts[i].getChar(PdfValueUtils.toInt(fontDesc.get("missingwidth")));
			else
				fonts[i].getChar(defaultWidth);

			if (fonts[i] instanceof FontConfigurable) {
				FontConfigurable fc = (FontConfigurable) fonts[i];

				StringBuffer charBuffer = null;
				PdfName type = (PdfName) cidFont.get("Subtype");
				// The CIDToGIDMap is read for CIDFontType0 (or a missing Subtype) and for embedded
				// CIDFontType2; a non-embedded CIDFontType2 gets the ToUnicode map instead.
				if (type == null || type.isName("CIDFontType0")) {
					charBuffer = readCidToGidMap(cidFont);
				} else if (type.isName("CIDFontType2")) {
					if (fd.getFontFile() != null || fd.getFontFile2() != null || fd.getFontFile3() != null)
						charBuffer = readCidToGidMap(cidFont);
					else if (unicodeMap != null)
						fc.setUnicodeMap(unicodeMap);
				}
				fc.setCharBuffer(charBuffer);
				try {
					// The Type0 parent's Encoding is either a CMap name passed to forName or a
					// stream whose decoded data becomes the CMap.
					PdfObject encObj = cidType.get("Encoding");
					if (encObj instanceof PdfName) {
						String encName = ((PdfName) encObj).getName();
						fc.forName(encName);
					} else {
						PdfStream encStream = (PdfStream) encObj;
						fc.setCMap(encStream.getDecodedStream());
					}
				} catch (PdfException e) {
					// PdfException passes through unchanged; every other failure becomes a
					// fallback.
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					return fallbackFont(size, "Missing FontDescriptor in Type0 font.");
				}

				// The same width table, which may be null, is applied to codes 0 to 255.
				fc.setWidths(0, 255, wTable);

				if (dw2s[i] != null) {
					// Only the first two DW2 entries are passed to setMetrics.
					fc.setMetrics(PdfValueUtils.toInt(dw2s[i].getObject(0)), PdfValueUtils.toInt(dw2s[i].getObject(1)));
				}
			}
		}

		// Built only if every descendant loads without returning early.
		CompositeFont font = new CompositeFont(fontName, size, fonts);

		if (unicodeMap != null)
			font.setCMap(unicodeMap);

		return font;
	}

	private Font loadType3Font(PdfDictionary loadedDict, float size, ViewerContext viewerContext, PageResources pageRes,
			int BMCCount) throws PdfException {
		String fname = "Type3-" + type3Count;
		if (loadedDict.get("name") != null)
			fname = ((PdfName) loadedDict.get("name")).getName();
		else
			type3Count++;

		// Type3 fonts have no built-in encoding or program, so only the dictionary's Encoding
		// entry counts.
		Encoding encoding = resolveEncoding(fname, loadedDict, null, null);
		Font font = new Type3Font(loadedDict, fname, encoding, size, viewerContext, pageRes, BMCCount);
		font.setUseCustomMetrics(true);
		// No descriptor is passed, so no missing width is applied.
		applyMetrics(font, loadedDict, null);

		return font;
	}

	/**
	 * Load the font's ToUnicode map if one exists. Return null either if there
	 * is none, or if there is an error.
	 */
	private ToUnicodeCMap loadToUnicode(PdfDictionary loadedDict) {
		try {
			PdfObject cmapObj = loadedDict.get("ToUnicode");

			if (cmapObj == null)
				return null;

			if (cmapObj instanceof PdfStream) {
				return new ToUnicodeCMap((PdfStream) cmapObj);
			} else if (cmapObj instanceof PdfName) {
				// A named ToUnicode CMap is loaded as a classpath resource under this path; a
				// missing resource yields null.
				String name = "/org/apache/fontbox/cmap/" + ((PdfName) cmapObj).getName();
				InputStream cmapData = getClass().getResourceAsStream(name);

				return cmapData != null ? new ToUnicodeCMap(cmapData) : null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The stream holds big-endian two-byte glyph ids indexed by CID: bytes 00 05 01 02 give CID 0
	 * glyph 5 and CID 1 glyph 258. A trailing odd byte is ignored, and a non-stream value such as
	 * a name returns null.
	 */
	private StringBuffer readCidToGidMap(PdfDictionary cidType) {
		PdfObject map = cidType.get("CIDToGIDMap");
		if (map != null && map instanceof PdfStream) {
			PdfStream stream = (PdfStream) map;
			StringBuffer sb = new StringBuffer();

			byte[] data = stream.getDecodedBytes();
			for (int i = 0; i + 1 < data.length; i += 2) {
				char val = (char) (((data[i] & 0xff) << 8) | (data[i + 1] & 0xff));
				sb.append(val);
			}

			return sb;
		}
		return null;
	}

	private FontDescriptor wrapDescriptor(PdfDictionary fontDesc) {
		return fontDesc != null ? new FontDescriptor(fontDesc) : null;
	}

	/**
	 * The encoding argument is the program's built-in encoding, or null. The result is that
	 * encoding, a named one, or a copy with Differences applied.
	 */
	private Encoding resolveEncoding(String fontName, PdfDictionary loadedDict, Encoding encoding, FontProgram fp) {
		// With no Encoding entry, the built-in (or null) is kept, except that Wingdings names get
		// WindowsSymbol.
		if (loadedDict.get("Encoding") == null) {
			// no encoding object
			if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Wingdings")
					|| PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Wingdings2")
					|| PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Wingdings 2"))
				encoding = Encoding.forName("WindowsSymbol");
		} else {
			PdfObject encodingObj = loadedDict.get("Encoding");

			if (encodingObj instanceof PdfName) {
				String name = ((PdfName) encodingObj).getName();
				// Symbolic font names override the named encoding only when there is no built-in
				// encoding.
				if (encoding == null) {
					if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Symbol"))
						name = "Symbol";
					else if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "ZapfDingbats")
							|| PdfValueUtils.equalsIgnoreCaseStrings(fontName, "MonotypeSorts"))
						name = "ZapfDingbats";
					else if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Wingdings"))
						name = "Wingdings";
				}
				encoding = Encoding.forName(name);
			} else if (encodingObj instanceof PdfDictionary) {
				PdfDictionary encDict = (PdfDictionary) encodingObj;

				if (encoding == null) {
					if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Symbol"))
						encoding = Encoding.forName("Symbol");
					else if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "ZapfDingbats")
							|| PdfValueUtils.equalsIgnoreCaseStrings(fontName, "MonotypeSorts"))
						encoding = Encoding.forName("ZapfDingbats");
					else if (PdfValueUtils.equalsIgnoreCaseStrings(fontName, "Wingdings"))
						encoding = Encoding.forName("Wingdings");
					else if (encDict.get("BaseEncoding") != null)
						encoding = Encoding.forName(((PdfName) encDict.get("BaseEncoding")).getName());
					else
						encoding = Encoding.forName("StandardEncoding");
				} else if (encDict.get("BaseEncoding") != null)
					encoding = Encoding.forName(((PdfName) encDict.get("BaseEncoding")).getName());

				if (encDict.get("Differences") != null) {
					PdfArray differences = (PdfArray) encDict.get("Differences");
					// A clone is changed so that the shared encoding returned by forName, or the
					// program's built-in encoding, is left untouched.
					Encoding copy = (Encoding) encoding.clone();
					applyDifferences(copy, differences, fp);
					encoding = copy;
				}
			} else
				return null;
		}

		return encoding;
	}

	public Font getFont(PdfDictionary loadedDict, float size, ViewerContext viewerContext, PageResources pageRes,
			int BMCCount) throws PdfException {

		Font font = null;

		// Dictionaries without an indirect reference are never cached and are rebuilt on every
		// call.
		PdfIndirectReference loadedRef = loadedDict.toReference();
		if (loadedRef != null) {
			// A size of 12f appends ":12.0" to the reference string.
			String fontKey = loadedRef.toString() + ":" + size;
			font = (Font) fontCache.get(fontKey);
			if (font != null)
				return font;

			font = (Font) fontCache.get(loadedRef);
			if (font != null) {

				// The resized copy is cached only under the size key; the reference key keeps the
				// font that was loaded first.
				if (font.getReverseMap() != size) {
					font = font.withSize(size);
					fontCache.put(fontKey, font);
				}

				return font;
			}
		}

		// create font
		font = loadFont(loadedDict, size, viewerContext, pageRes, BMCCount);

		// put in cache
		if (loadedRef != null) {
			// Both keys are filled so that later calls at this size hit the first lookup.
			fontCache.put(loadedRef, font);
			fontCache.put(loadedRef.toString() + ":" + size, font);
		}

		return font;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, and the erased cast lets a checked
		// exception propagate without a throws clause.
		throw (T) thrown;
	}
}
