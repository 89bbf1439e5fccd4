/*
 * Keeps a table of characters indexed by byte code and a lazily built reverse map from character
 * to code, which decode, encode and getCode use. A static registry holds named encodings; the
 * first forName call fills it with the predefined ones, and register only works after that.
 * Encodings built from glyph-name vectors get generated names.
 */
package com.solvalio.android.pdfViewer.font.encoding;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Maps single-byte character codes to characters.
 * Predefined encodings are looked up by name.
 */
public class Encoding implements Cloneable {

	/**
	 * Null until the first forName call; register adds to it directly and would fail before then.
	 */
	private static Hashtable registry;
	/**
	 * Counter behind the generated names custom0, custom1 and so on, shared across all
	 * vector-built encodings.
	 */
	private static int nextCustomId = 0;

	private char[] codes;
	private Hashtable reverseMap;

	private String name;

	public Encoding(Vector names) {
		name = "custom" + nextCustomId++;

		codes = new char[names.size()];
		// Null names become U+FFFD; names GlyphNames cannot resolve leave the slot as char 0. The
		// table is as long as the vector.
		for (int i = codes.length - 1; i >= 0; i--) {
			if (names.elementAt(i) != null) {
				Integer ii = GlyphNames.codeForName((String) names.elementAt(i));
				if (ii != null) {
					codes[i] = (char) ii.intValue();
				}
			} else
				codes[i] = '\ufffd'; // not defined
		}
	}

	protected Encoding(char[] initch, String nm2) {
		// The array is kept by reference, not copied; clone is what copies it.
		codes = initch;
		name = nm2;
	}

	public static Encoding forName(String n) {
		if (registry == null) {
			initRegistry();
		}
		return (Encoding) registry.get(n);
	}

	public static void register(Encoding e) {
		registry.put(e.name, e);
	}

	private static void initRegistry() {
		registry = new Hashtable();

		register(PdfEncodings.initRegistry());
		register(StandardEncoding.initRegistry());
		register(SupplementEncodingA.initRegistry());

		register(new AdobeStandardEncoding());

		register(ZapfDingbatsEncoding.initRegistry());
		register(SymbolEncoding.initRegistry());
		register(new MacExpertEncoding());
		register(new IdentityEncoding());
		register(new SupplementEncodingC());
		register(new SupplementEncodingB());
	}

	public char getChar(int code) {
		// No bounds check: a code at or beyond the table length throws.
		return codes[code];
	}

	public int getCode(char ch) {
		// Returns the lowest code for ch, or -1 when no code maps to it.
		Integer code = (Integer) getReverseMap().get(new Integer(ch));
		return code == null ? -1 : code.intValue();
	}

	public String getName() {
		return name;
	}

	public void setChar(int code, char ch, String glyphName) {
		// Codes outside 0..255 are ignored.
		if (code <= 255 && code >= 0)
			codes[code] = ch;
	}

	public byte[] encode(String txt, boolean subsetPending) {
		byte[] res = new byte[txt.length()];

		Hashtable revmap = getReverseMap();
		for (int i = 0; i < res.length; i++) {
			Integer code = (Integer) revmap.get(new Integer(txt.charAt(i)));
			// A character with no code makes the whole call return null when subsetPending is set;
			// otherwise it is written as a space.
			if (code != null)
				res[i] = (byte) code.intValue();
			else {
				if (subsetPending)
					return null;
				res[i] = 32; // space
			}
		}
		return res;
	}

	public char[] decode(byte[] bytes) {
		char[] res = new char[bytes.length];
		// & 0xff turns the signed byte into 0..255, e.g. -1 becomes 255, so a table shorter than
		// 256 throws for high bytes.
		for (int i = 0; i < bytes.length; i++)
			res[i] = codes[(bytes[i] & 0xff)];
		return res;
	}

	public char[] mapChars(char[] txt) {
		char[] res = new char[txt.length];
		// Characters beyond the table become 65533, the Unicode replacement character.
		for (int i = 0; i < txt.length; i++)
			if (txt[i] < 0 || txt[i] >= codes.length) {
				res[i] = 65533;
			} else
				res[i] = codes[txt[i]];
		return res;
	}

	protected Hashtable getReverseMap() {
		// Built on first use; when several codes hold the same character the lowest code wins,
		// since later ones are skipped.
		if (reverseMap == null) {
			reverseMap = new Hashtable();
			for (int i = 0; i < codes.length; i++)
				if (reverseMap.get(new Integer(codes[i])) == null)
					reverseMap.put(new Integer(codes[i]), new Integer(i));
		}
		return reverseMap;
	}

	public void setName(String string) {
		this.name = string;
	}

	public Object clone() {
		try {
			// Only the code table is copied; the reverse map reference is shared with the
			// original.
			Encoding res = (Encoding) super.clone();
			if (codes != null) {
				res.codes = new char[codes.length];
				System.arraycopy(codes, 0, res.codes, 0, codes.length);
			}
			return res;
		} catch (CloneNotSupportedException x) { // won't really happen, because we implemented Cloneable
			throw new InternalError();
		}
	}
}
