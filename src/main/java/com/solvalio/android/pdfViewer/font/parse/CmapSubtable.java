package com.solvalio.android.pdfViewer.font.parse;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One subtable of a TrueType 'cmap' table: maps character codes to glyph indices.
 */
abstract class CmapSubtable {
	private int platformId;
	private int encodingId;

	protected CmapSubtable(int platformId, int encodingId) {
		this.platformId = platformId;
		this.encodingId = encodingId;
	}

	public int getPlatformId() {
		return platformId;
	}

	public int getEncodingId() {
		return encodingId;
	}

	/**
	 * Returns the glyph index of a code, 0 if it has none. Unless forceSymbolic is set, a (1,0)
	 * subtable takes the code as Unicode and looks up its Mac Roman code first.
	 */
	public abstract int mapCode(int code, boolean forceSymbolic);

	/**
	 * Puts each glyph name of names (indexed by glyph) into nameMap with the code that maps to it.
	 */
	public abstract void fillNames(Hashtable nameMap, Vector names);
}
