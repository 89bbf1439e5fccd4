/*
 * Abstract base for character-code maps. A subclass's loadFromStream fills the range lists and
 * lookup tables, then processUsecmap sorts the lists that were filled. lookup(int) returns the
 * first non-null result from the explicit cid map, the bf ranges, the single-byte map and the
 * codespace ranges, tried in that order.
 */
package com.solvalio.android.pdfViewer.font;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfString;

import java.io.InputStream;
import java.util.Hashtable;

public abstract class CMap {
	protected RangeList codespaceRanges = new RangeList();
	protected RangeList cidRanges = new RangeList();
	
	protected boolean useCMap = false;
	
	protected CodeRange parentCMap = null;

	protected com.solvalio.android.pdf.io.LongObjectMap singleByteMap = new com.solvalio.android.pdf.io.LongObjectMap();
	protected Hashtable cidRangeTable = new Hashtable();


	protected RangeList bfRanges = new RangeList();
	protected RangeList bfChars = new RangeList();

	protected boolean hasBfRanges = false;
	protected boolean hasBfChars = false;

	protected CodeRange parentCodeRange = null;
	protected CodeRange defaultCodeRange = null;
	
	protected com.solvalio.android.pdf.io.LongObjectMap cidMap = new com.solvalio.android.pdf.io.LongObjectMap();
	
	protected Hashtable namedCMaps = new Hashtable();
	
	
	/**
	 * Loading must come first, because the sorting step works only on the ranges that loading
	 * added.
	 */
	public CMap(InputStream in) {
		loadFromStream(in);
		processUsecmap();
	}
	
	public CMap(String mapName) {
		try {
			InputStream in = getClass().getResourceAsStream("/org/apache/fontbox/cmap/"+mapName);
			// The PdfException is caught below and rethrown unchanged, so callers receive it
			// without it being declared.
			if (in == null) throw new PdfException("Invalid CMAP name: "+mapName);
			loadFromStream(in);
			processUsecmap();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	protected abstract void loadFromStream(InputStream is);

	/**
	 * Converts a string of bytes into a long.
	 */
	protected long readCode(PdfString str) {
		// The bytes are packed big-endian, so 0x12 0x34 gives 0x1234 (4660). An empty string gives
		// 0, and bytes beyond the eighth push the earliest ones out.
		long code = 0l;
		
		byte [] c = str.getBytes();
		
		for (int cc = 0; cc < c.length; ++cc) {
			code <<= 8;
			// The mask stops a byte such as 0xFF from sign-extending to -1.
			code += (0xff & c[cc]);
		}

		return code;
	}
	
	/**
	 * Returns either a stored object or a Long offset from the matching range, or null if no table
	 * or range matches.
	 */
	public Object lookup(int code) {
		Object result = cidMap.get(code);
		
		if (result == null) {
			CodeRange cr = bfRanges.findRange(code);
			if (cr != null) result = new Long(cr.mapOffset(code));
		}
		
		if (result == null) {
			result = singleByteMap.get(code);
		}
		
		if (result == null) {
			CodeRange cr = codespaceRanges.findRange(code);
			if (cr != null) result = new Long(cr.mapOffset(code));
		}
		
		return result;
	}
	

	protected void processUsecmap() {
		// Each list is sorted only if the subclass set the matching flag. The codespace and cid
		// lists are sorted only when useCMap is true.
		if (hasBfRanges) bfRanges.sortRanges();
		if (hasBfChars) bfChars.sortRanges();
		
		if (useCMap) {
			codespaceRanges.sortRanges();
			cidRanges.sortRanges();
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw sneakyThrow(x)", which tells
		// the compiler the statement does not complete.
		throw (T) thrown;
	}
}
