/*
 * Maps character codes to glyph indices through a TrueType cmap table, choosing one subtable
 * lazily on first use, and maps glyph names to codes through the post table. selectSubtable runs
 * once, guarded by loaded, before mapCode, isSymbolic or name lookup touch subtable. The two
 * static factories skip that step by handing in a ready subtable. Name lookup builds nameMap once,
 * from a version 2 post table, by listing each glyph's name and letting the subtable pair names
 * with codes.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.util.Hashtable;
import java.util.Vector;

public class CmapTable {
	private CmapSubtable subtable;
	private Hashtable nameMap;
	private BufferReader stream;
	private int tableOffset;
	private boolean symbolic = false;
	private boolean loaded = false;

	public CmapTable(int offset, BufferReader stream) {
		this.tableOffset = offset;
		this.stream = stream;
	}

	private CmapTable(CmapSubtable subtable) {
		this.subtable = subtable;
		loaded = true;
	}

	private int readSignedInt32(byte[] d, int pos) {
		// The value is narrowed to a 32-bit int, and callers accept only results above zero, so a
		// zero offset or one with the top bit set is passed over.
		return (int) ((FontProgram.readUInt32(d, pos) ^ 0xFFFFFFFF80000000L) - 0x80000000L);
	}

	public static CmapTable empty() {
		return new CmapTable(new IdentitySubtable());
	}

	public static CmapTable fromStream(BufferReader stream, int cmapOffset) {
		return new CmapTable(new StandardEncodingSubtable(stream, cmapOffset));
	}

	private CmapSubtable createSubtable(int platformId, int encodingId, int entryOffset, BufferReader stream) {
		CmapSubtable ret;
		byte stmp[] = new byte[14];

		// The subtable header holds the format in its first two bytes and the length in the next
		// two. Formats 0, 4 and 6 are built, and any other format gives null.
		stream.readBytesAt(stmp, tableOffset + entryOffset);
		int subfmt = FontProgram.readUInt16(stmp, 0);
		int length = FontProgram.readUInt16(stmp, 2);
		switch (subfmt) {
		case 0:
			ret = new ByteEncodingSubtable(platformId, encodingId, stream, tableOffset, entryOffset);
			break;
		case 4:
			ret = new Format4Subtable(platformId, encodingId, stream, tableOffset, entryOffset, length);
			break;
		case 6:
			ret = new Format6Subtable(platformId, encodingId, stream, tableOffset, entryOffset, length);
			break;
		default:
			ret = null;
		}

		return ret;
	}

	private CmapSubtable findSubtable(int platformId, int encodingId, int subtableCount, byte[] stmp, BufferReader stream) {
		for (int i = 0; i < subtableCount; i++) {
			// Each encoding record is 8 bytes: platform ID, encoding ID, then a 32-bit offset from
			// the cmap start. The first matching record with a positive offset wins.
			if (platformId == FontProgram.readUInt16(stmp, i * 8) && encodingId == FontProgram.readUInt16(stmp, i * 8 + 2)) {
				int offs = readSignedInt32(stmp, i * 8 + 4);
				if (offs > 0) {
					return createSubtable(platformId, encodingId, offs, stream);
				}
			}
		}

		return null;
	}

	private void readGlyphNames(int postOffset) {
		Vector names;

		if (postOffset == 0) {
			return;
		}

		if (!loaded) {
			selectSubtable(this.stream);
		}
		byte[] stmp = new byte[4];

		stream.readBytesAt(stmp, postOffset);
		// Reading 4 bytes and skipping 28 passes the 32-byte post header and leaves the stream at
		// numGlyphs. Version 1.0 leaves nameMap null.
		stream.seek(stream.getPosition() + 28); // skip the rest

		if (stmp[1] == 1 && stmp[2] == 0) { // Macintosh standard post table
			return;
		} else if (stmp[1] == 2 && stmp[2] == 0) {
			nameMap = new Hashtable();
			int numGlyphs = 0xffff & stream.readShort();
			byte[] glyphNameIndex = new byte[numGlyphs * 2];

			stream.readBytes(glyphNameIndex);

			names = new Vector(numGlyphs);
			int index;
			// Indexes up to 257 name the standard Macintosh glyphs. Higher ones point into the
			// Pascal strings that follow, numbered from 258, so a maxIndex of 260 means three
			// strings are read.
			int maxIndex = 0x0101;
			for (int i = 0; i < numGlyphs; i++) {
				index = FontProgram.readUInt16(glyphNameIndex, i * 2);
				if (index > maxIndex) {
					maxIndex = index;
				}
			}
			Vector strings = new Vector();
			for (int j = 0x0102; j <= maxIndex; j++) {
				strings.add(readPascalString(stream));
			}
			for (int i = 0; i < numGlyphs; i++) {
				index = FontProgram.readUInt16(glyphNameIndex, i * 2);

				if (index <= 0x0101) {
					names.add(MacGlyphNames.names[index]);
				} else {
					names.add(strings.elementAt(index - 0x0102));
				}
			}
			subtable.fillNames(nameMap, names);
		} else if (stmp[1] == 2 && stmp[2] == 0x50) {
		} else if (stmp[1] == 3) {
		}
	}

	private void selectSubtable(BufferReader stream) {
		loaded = true;
		// A zero table offset means there is no cmap, so codes pass through unchanged.
		if (tableOffset == 0) {
			this.subtable = new IdentitySubtable();
			symbolic = false;
			return;
		}
		byte[] tmp = new byte[10];
		stream.readBytesAt(tmp, tableOffset);

		int subtableCount, platformId, encodingId, offs;

		subtableCount = FontProgram.readInt16(tmp, 2);
		byte stmp[] = new byte[subtableCount * 8];
		stream.readBytesAt(stmp, tableOffset + 4);

		// The search order is Windows Unicode (3,1), then Macintosh Roman (1,0), then Windows
		// Symbol (3,0), which alone marks the table symbolic. Failing those, the first record is
		// tried, and last of all the identity mapping.
		subtable = findSubtable(3, 1, subtableCount, stmp, stream);

		if (subtable == null) {
			subtable = findSubtable(1, 0, subtableCount, stmp, stream);

			if (subtable == null) {
				subtable = findSubtable(3, 0, subtableCount, stmp, stream);
				symbolic = (subtable != null);
			}
		}
		if (subtable == null) {
			platformId = FontProgram.readUInt16(stmp, 0);
			encodingId = FontProgram.readUInt16(stmp, 2);
			offs = readSignedInt32(stmp, 4);
			if (offs > 0) {
				subtable = createSubtable(platformId, encodingId, offs, stream);
			}
		}
		if (subtable == null) {
			subtable = new IdentitySubtable();
			symbolic = false;
		}

	}

	private static String readPascalString(BufferReader stream) {
		String ret;
		int m;

		m = stream.readUnsignedByte();

		if (m <= 0)
			ret = "";
		else {
			byte[] b = new byte[m];
			stream.readBytes(b);

			ret = new String(b);
		}
		return ret;
	}

	public int mapCode(int code, boolean forceSymbolic) {
		if (!loaded)
			selectSubtable(stream);
		int ret = subtable.mapCode(code, forceSymbolic);
		if (ret == 0 && code == 956) {
			// unmapped Greek small mu: try the micro sign instead
			ret = subtable.mapCode(0x00B5, forceSymbolic);
		}
		return ret;
	}

	public int lookupName(String name, int postOffset) {
		// With no post table, or a post version other than 2.0, nameMap stays null, so every call
		// retries and returns -1.
		if (nameMap == null)
			readGlyphNames(postOffset);
		if (nameMap == null)
			return -1;
		else {
			Character code = (Character) nameMap.get(name);
			return (code != null) ? code.charValue() : -1;
		}
	}

	public boolean isSymbolic() {
		if (!loaded)
			selectSubtable(stream);
		return symbolic;
	}
}
