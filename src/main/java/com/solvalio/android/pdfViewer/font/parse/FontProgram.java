package com.solvalio.android.pdfViewer.font.parse;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.font.encoding.GlyphNames;

import org.apache.fontbox.cff.CFFCIDFont;
import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.cff.CFFType1Font;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.type1.Type1Font;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An embedded font program: TrueType or OpenType (FontFile2, FontFile3/OpenType), bare CFF
 * (FontFile3/Type1C, CIDFontType0C) or Type 1 (FontFile). The TrueType cmap is chosen and read by
 * CmapTable; the glyph outlines are decoded by fontbox.
 * <p>
 * Glyphs are looked up by code: a CID (or glyph index) for symbolic (CID) fonts, else a
 * character from the font's encoding, or for a TrueType font whose cmap is symbolic, the raw
 * code (customWidth set).
 */
public class FontProgram {

	private TrueTypeFont trueType;
	private CFFFont cff;
	private Type1Font type1;

	private CmapTable cmap;
	private int postOffset;
	private boolean unicodeCmap = true;
	private boolean codeCmap = false;

	private int unitsPerEm = 1000;
	private RectF bbox = new RectF();
	private Matrix fontMatrix;

	// name-keyed programs (CFF and Type 1): glyph names by glyph index, and characters to glyph index
	private List<String> glyphNames;
	private Hashtable<Integer, Integer> charToGlyph = new Hashtable<Integer, Integer>();
	private Hashtable<String, Integer> nameToChar = new Hashtable<String, Integer>();
	private int nextPrivateChar = 0xe000;

	private Hashtable<Integer, GlyphPath> glyphs = new Hashtable<Integer, GlyphPath>();

	public FontProgram(ByteBuffer data) throws IOException {
		byte[] bytes = new byte[data.remaining()];
		data.duplicate().get(bytes);
		if (bytes.length < 4)
			throw new IOException("Font program too short.");

		long tag = readUInt32(bytes, 0);
		if (tag == 0x00010000L || tag == 0x74727565L || tag == 0x4f54544fL) { // 1.0, 'true', 'OTTO'
			readSfnt(bytes, tag == 0x4f54544fL);
		} else if (bytes[0] == 1 && bytes[1] == 0) { // CFF 1.0 header
			readCff(new CFFParser().parse(new RandomAccessReadBuffer(bytes)).get(0));
		} else {
			readType1(bytes);
		}
	}

	private void readSfnt(byte[] bytes, boolean postScript) throws IOException {
		BufferReader reader = new BufferReader(ByteBuffer.wrap(bytes));
		int numTables = readUInt16(bytes, 4);
		int cmapOffset = 0;
		for (int i = 0; i < numTables; i++) {
			int entry = 12 + i * 16;
			String name = new String(bytes, entry, 4, "ISO-8859-1");
			int offset = (int) readUInt32(bytes, entry + 8);
			if (name.equals("cmap"))
				cmapOffset = offset;
			else if (name.equals("post"))
				postOffset = offset;
		}
		cmap = new CmapTable(cmapOffset, reader);
		if (cmapOffset != 0) {
			// the same order of preference as CmapTable: (3,1), (1,0), (3,0)
			int count = readUInt16(bytes, cmapOffset + 2);
			boolean has31 = false, has10 = false;
			for (int i = 0; i < count; i++) {
				int platform = readUInt16(bytes, cmapOffset + 4 + i * 8);
				int encoding = readUInt16(bytes, cmapOffset + 6 + i * 8);
				has31 |= platform == 3 && encoding == 1;
				has10 |= platform == 1 && encoding == 0;
			}
			unicodeCmap = has31 || has10;
			codeCmap = !has31;
		} else {
			unicodeCmap = false;
			codeCmap = true;
		}

		if (postScript) {
			readCff(new OTFParser(true).parse(new RandomAccessReadBuffer(bytes)).getCFF().getFont());
			return;
		}
		trueType = new TTFParser(true).parse(new RandomAccessReadBuffer(bytes));
		unitsPerEm = trueType.getUnitsPerEm();
		bbox = new RectF(trueType.getHeader().getXMin(), -trueType.getHeader().getYMax(),
				trueType.getHeader().getXMax(), -trueType.getHeader().getYMin());
	}

	private void readCff(CFFFont font) throws IOException {
		cff = font;
		setFontMatrix(font.getFontMatrix(), font.getFontBBox());
		if (!(font instanceof CFFCIDFont)) {
			List<String> names = new ArrayList<String>();
			for (int gid = 0; gid < font.getNumCharStrings(); gid++)
				names.add(font.getCharset().getNameForGID(gid));
			setGlyphNames(names);
		}
	}

	private void readType1(byte[] bytes) throws IOException {
		if ((bytes[0] & 0xff) == 0x80) {
			type1 = Type1Font.createWithPFB(bytes);
		} else {
			// the clear text part ends after "eexec" and its end of line
			String text = new String(bytes, "ISO-8859-1");
			int eexec = text.indexOf("eexec");
			if (eexec < 0)
				throw new IOException("Unknown font program format.");
			int start = eexec + 5;
			while (start < bytes.length && (bytes[start] == '\r' || bytes[start] == '\n' || bytes[start] == ' '))
				start++;
			byte[] clear = new byte[start];
			byte[] encrypted = new byte[bytes.length - start];
			System.arraycopy(bytes, 0, clear, 0, start);
			System.arraycopy(bytes, start, encrypted, 0, encrypted.length);
			type1 = Type1Font.createWithSegments(clear, encrypted);
		}
		setFontMatrix(type1.getFontMatrix(), type1.getFontBBox());
		List<String> names = new ArrayList<String>(type1.getCharStringsDict().keySet());
		if (names.remove(".notdef"))
			names.add(0, ".notdef");
		setGlyphNames(names);
	}

	private void setFontMatrix(List<Number> m, BoundingBox box) {
		if (m != null && m.size() == 6) {
			fontMatrix = new Matrix();
			fontMatrix.setValues(new float[] { m.get(0).floatValue(), m.get(2).floatValue(), m.get(4).floatValue(),
					m.get(1).floatValue(), m.get(3).floatValue(), m.get(5).floatValue(), 0, 0, 1 });
			if (m.get(0).floatValue() != 0)
				unitsPerEm = Math.round(1 / m.get(0).floatValue());
		}
		if (box != null)
			bbox = new RectF(box.getLowerLeftX(), -box.getUpperRightY(), box.getUpperRightX(), -box.getLowerLeftY());
	}

	private void setGlyphNames(List<String> names) {
		glyphNames = names;
		for (int gid = names.size() - 1; gid >= 0; gid--) {
			Integer ch = GlyphNames.codeForName(names.get(gid));
			if (ch != null)
				charToGlyph.put(ch, gid);
		}
	}

	public static int readUInt16(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
	}

	public static int readInt16(byte[] data, int pos) {
		return (short) readUInt16(data, pos);
	}

	public static long readUInt32(byte[] data, int pos) {
		return ((long) readUInt16(data, pos) << 16) | readUInt16(data, pos + 2);
	}

	/**
	 * The font bounding box in glyph units, y pointing down (top is minus the highest point).
	 */
	public RectF getBBox() {
		return bbox;
	}

	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	/**
	 * The font matrix of a CFF or Type 1 program (glyph units to text space), null for TrueType.
	 */
	public Matrix getFontMatrix() {
		return fontMatrix;
	}

	/**
	 * True when glyphs are looked up by the characters of the encoding, false when a TrueType
	 * font has only a symbolic (3,0) cmap or none, so its raw codes are looked up.
	 */
	public boolean isHorizontal() {
		return trueType == null || unicodeCmap;
	}

	/**
	 * True when a TrueType cmap can be looked up by raw codes ((1,0) or (3,0) and no (3,1)), as
	 * a symbolic font is.
	 */
	public boolean hasStandardWidths() {
		return trueType != null && codeCmap;
	}

	/**
	 * The encoding built into a CFF or Type 1 program, null if it has none.
	 */
	public Encoding getBuiltinEncoding() {
		Map<Integer, String> codeToName = null;
		if (cff instanceof CFFType1Font && ((CFFType1Font) cff).getEncoding() != null)
			codeToName = ((CFFType1Font) cff).getEncoding().getCodeToNameMap();
		else if (type1 != null && type1.getEncoding() != null)
			codeToName = type1.getEncoding().getCodeToNameMap();
		if (codeToName == null)
			return null;

		Vector<String> names = new Vector<String>();
		names.setSize(256);
		for (Map.Entry<Integer, String> e : codeToName.entrySet())
			if (e.getKey() >= 0 && e.getKey() < 256)
				names.set(e.getKey(), e.getValue());
		Encoding encoding = new Encoding(names);
		for (int code = 0; code < 256; code++)
			if (names.get(code) != null && GlyphNames.codeForName(names.get(code)) == null)
				encoding.setChar(code, (char) nameCode(names.get(code)), names.get(code));
		return encoding;
	}

	/**
	 * The character under which the glyph of a name is found, for names the glyph list lacks; -1
	 * if the program has no such glyph.
	 */
	public int codeForName(String name) throws IOException {
		return nameCode(name);
	}

	private int nameCode(String name) {
		if (trueType != null)
			return cmap.lookupName(name, postOffset);
		if (glyphNames == null)
			return -1;
		Integer ch = nameToChar.get(name);
		if (ch == null) {
			int gid = glyphNames.indexOf(name);
			if (gid < 0)
				return -1;
			ch = nextPrivateChar++;
			nameToChar.put(name, ch);
			charToGlyph.put(ch, gid);
		}
		return ch;
	}

	private int glyphIndex(int code, boolean symbolic, boolean customWidth) {
		if (trueType != null)
			return symbolic ? code : cmap.mapCode(code, customWidth);
		if (symbolic)
			return (cff instanceof CFFCIDFont && !customWidth) ? cff.getCharset().getGIDForCID(code) : code;
		Integer gid = charToGlyph.get(code);
		return gid != null ? gid : 0;
	}

	/**
	 * The outline (in glyph units) and advance width of the glyph of a code.
	 */
	public synchronized GlyphPath getGlyph(int code, boolean symbolic, boolean customWidth) throws IOException {
		int gid = glyphIndex(code, symbolic, customWidth);
		GlyphPath glyph = glyphs.get(gid);
		if (glyph != null)
			return glyph;

		GeneralPath outline = null;
		float width = 0;
		if (trueType != null) {
			if (gid < trueType.getNumberOfGlyphs()) {
				if (trueType.getGlyph().getGlyph(gid) != null)
					outline = trueType.getGlyph().getGlyph(gid).getPath();
				width = trueType.getAdvanceWidth(gid);
			}
		} else if (cff instanceof CFFCIDFont) {
			org.apache.fontbox.cff.Type2CharString cs = cff.getType2CharString(cff.getCharset().getCIDForGID(gid));
			outline = cs.getPath();
			width = cs.getWidth();
		} else if (cff != null) {
			if (gid < cff.getNumCharStrings()) {
				org.apache.fontbox.cff.Type2CharString cs = cff.getType2CharString(gid);
				outline = cs.getPath();
				width = cs.getWidth();
			}
		} else if (gid < glyphNames.size()) {
			outline = type1.getPath(glyphNames.get(gid));
			width = type1.getWidth(glyphNames.get(gid));
		}

		glyph = new GlyphPath(toPath(outline), Math.round(width));
		glyphs.put(gid, glyph);
		return glyph;
	}

	private static Path toPath(GeneralPath outline) {
		Path path = new Path();
		if (outline == null)
			return path;
		float[] c = new float[6];
		for (PathIterator it = outline.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(c[0], c[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(c[0], c[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(c[0], c[1], c[2], c[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.cubicTo(c[0], c[1], c[2], c[3], c[4], c[5]);
				break;
			default:
				path.close();
			}
		}
		if (outline.getWindingRule() == PathIterator.WIND_EVEN_ODD)
			path.setFillType(Path.FillType.EVEN_ODD);
		return path;
	}
}
