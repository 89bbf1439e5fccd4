/*
 * Parses a ToUnicode CMap stream into two tables: cidMap from source code to Unicode string, and
 * charMap from Unicode string back to the codes. loadFromStream scans tokens up to endcmap and
 * hands bfrange and bfchar sections to their parsers, skipping other tokens. charMap is created
 * there, so lookupChar and mapChar need the stream to have been loaded first.
 */
package com.solvalio.android.pdfViewer.font;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.io.StringMultiMap;
import com.solvalio.android.pdf.content.ObjectParser;
import com.solvalio.android.pdf.stream.PdfEndOfInput;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;

import java.io.InputStream;
import java.util.Vector;

public class ToUnicodeCMap extends CMap {
	
	protected StringMultiMap charMap;
	
	public ToUnicodeCMap(PdfStream toUnicodeObject) {
		super(toUnicodeObject.getDecodedStream());			
	}
		
	public ToUnicodeCMap(InputStream inputStream) {
		super(inputStream);
	}
	
	private char[] toChars(byte[] bytes) {
		char[] chars;
		// Bytes are read as big-endian UTF-16 units, so 00 41 gives "A", while a single byte
		// becomes one char; an odd length over one drops the last byte, and an empty array gives
		// no chars.
		if (bytes.length != 1) {
			chars = new char[bytes.length/2];
			for (int i = 0; i + 1 < bytes.length; i+=2) {
				chars[i/2] = (char) (((bytes[i] & 0xFF) << 8) + (bytes[i + 1] & 0xFF));
			}
		} else {
			chars = new char[1];
			chars[0] = (char) (bytes[0] & 0xFF);
		}
		return chars;
	}
	
	public Object lookupChar(char c) {
		return charMap.get(String.valueOf(c));
	}

	public String decode(char[] chars) {
		StringBuffer mappedText = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			Object val = lookup(chars[i]);
			
			// A Long becomes its decimal digits, a String is used as it is, and anything else
			// keeps the original code; code 0 always becomes a space.
			String c= (val instanceof Long) ? String.valueOf(((Long)val).intValue()) : (val instanceof String) ? (String) val : String.valueOf(chars[i]); 
			if (chars[i] == 0)
				c = " ";
			mappedText.append(c);
		}
		
		return mappedText.toString();
	}
	
	protected void parseBfRange(PeekingInputStream in) {
		try {
			PdfObject obj;
			obj = ObjectParser.parseObject(in);
			while (!(obj instanceof PdfEndOfInput) && !obj.isString("endbfrange")) {
				if (obj instanceof PdfString) {
					PdfString start = (PdfString) obj;
					obj = ObjectParser.parseObject(in);
					
					if (!(obj instanceof PdfString))
						throw new PdfException("Invalid CMap mapping.");
					PdfString end = (PdfString) obj;
					
					long min = readCode(start);
					// codes are looked up as chars, so nothing above the char range is reachable
					long max = Math.min(readCode(end), (long) Character.MAX_VALUE);
					
					obj = ObjectParser.parseObject(in);
					if (obj instanceof PdfString) {
						char[] g = toChars(((PdfString)obj).getBytes());
						// Each code gets the start string with its last char raised by one per
						// step; for example, <0041> over codes 10 to 12 maps to A, B and C. new
						// String copies g, so the increment does not alter values already stored.
						for (int i = (int) min; i <= max; i++) {
							cidMap.put(i, new String(g));
							charMap.addValue(new String(g), new Integer(i));
							g[g.length-1]++;
						}
					} else if(obj.isString("[")) {
						// One destination string is read per code, and any tokens up to the
						// closing ] are then skipped.
						for (int i = (int) min; i <= max; i++) {
							obj = ObjectParser.parseObject(in);
							if (!(obj instanceof PdfString))
								throw new PdfException("Invalid CMAP mapping.");
							
							char[] g = toChars(((PdfString)obj).getBytes());
							cidMap.put(i, new String(g));
							charMap.addValue(new String(g), new Integer(i));
						}
						while (!(obj instanceof PdfEndOfInput) && !obj.isString("]"))
							obj = ObjectParser.parseObject(in);
					} else {
						throw new PdfException("Invalid CMAP mapping.");			
					}
					
				}
				obj = ObjectParser.parseObject(in);			
			}
		} catch (Throwable thrown) {
			// Any failure, PdfException included, leaves as its original type without a throws
			// clause.
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	protected void loadFromStream(InputStream in) {
		PdfObject obj;
		charMap = new StringMultiMap();
		PeekingInputStream peekingIn = new PeekingInputStream(in);
		obj = ObjectParser.parseObject(peekingIn);
		while (!(obj instanceof PdfEndOfInput) && !obj.isString("endcmap")) {			
			if (obj.isString("beginbfrange")) {
				parseBfRange(peekingIn);
			} else if (obj.isString("beginbfchar")) {
				parseBfChar(peekingIn);
			}
			obj = ObjectParser.parseObject(peekingIn);			
		}
	}
	
	public char[] mapChar(char code, boolean strict) {
		char[] chars = new char[] { ' ' };
		// A Vector result yields all of its codes and an Integer yields one; anything else gives a
		// space, or null when strict and nothing is mapped.
		Object c = lookupChar(code);
		if (c instanceof Vector) {
			Vector vect = (Vector) c;
			chars = new char[vect.size()];
			for (int i = 0; i < vect.size(); i++)
				chars[i] = (char) ((Integer)vect.get(i)).intValue();				
		} else if (c instanceof Integer)
			chars[0] = (char)((Integer) c).intValue();
		else if (c == null && strict)
			chars = null;
		return chars;
	}
	
	protected void parseBfChar(PeekingInputStream in) {
		try {
			PdfObject obj;
			obj = ObjectParser.parseObject(in);
			while (!(obj instanceof PdfEndOfInput) && !obj.isString("endbfchar")) {
				if (obj instanceof PdfString) {				
					byte[] pdfstr = ((PdfString)obj).getBytes();
					
					// A source code of one or two bytes forms the key big-endian, so <0102> is
					// 258; bytes after the second are ignored.
					int lookup = (pdfstr[0] & 0xFF);
					if (pdfstr.length > 1) 
						lookup = (lookup << 8) + (pdfstr[1] & 0xFF);
					
					obj = ObjectParser.parseObject(in);
					if (!(obj instanceof PdfString))
						throw new PdfException("Invalid CMAP mapping.");
					
					char[] mapTo = toChars(((PdfString)obj).getBytes());				
					cidMap.put(lookup, new String(mapTo));
					charMap.addValue(new String(mapTo), new Integer(lookup));
				}
				obj = ObjectParser.parseObject(in);			
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
