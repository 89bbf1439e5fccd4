/*
 * Holds a bare PDF token, such as a structural keyword or a content-stream operator, as its exact
 * text. isString, matches and sameValue compare that text exactly and case-sensitively, so "f" and
 * "F" are different keywords and "f*" is different from "f". KEYWORDS is built once in a static
 * block and maps each listed token to the same string. It covers file-structure tokens such as
 * xref, trailer, obj and stream, and operators for paths, colour, text, graphics state, images and
 * marked content.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.util.Hashtable;

public class PdfKeyword extends PdfObject
{
	/**
	 * A get with one of these spellings returns that same text; any spelling not listed returns
	 * null.
	 */
	private final static Hashtable KEYWORDS = new Hashtable();

	static
	{
		KEYWORDS.put("<<", "<<");
		KEYWORDS.put(">>", ">>");
		KEYWORDS.put("[", "[");
		KEYWORDS.put("]", "]");
		KEYWORDS.put("xref", "xref");
		KEYWORDS.put("trailer", "trailer");
		KEYWORDS.put("startxref", "startxref");
		KEYWORDS.put("obj", "obj");
		KEYWORDS.put("endobj", "endobj");
		KEYWORDS.put("R", "R");
		KEYWORDS.put("stream", "stream");
		KEYWORDS.put("endstream", "endstream");
		KEYWORDS.put("S", "S");
		KEYWORDS.put("s", "s");
		KEYWORDS.put("f", "f");
		KEYWORDS.put("F", "F");
		KEYWORDS.put("f*", "f*");
		KEYWORDS.put("B*", "B*");
		KEYWORDS.put("b*", "b*");
		KEYWORDS.put("B", "B");
		KEYWORDS.put("b", "b");
		KEYWORDS.put("n", "n");
		KEYWORDS.put("sh", "sh");
		KEYWORDS.put("rg", "rg");
		KEYWORDS.put("RG", "RG");
		KEYWORDS.put("g", "g");
		KEYWORDS.put("G", "G");
		KEYWORDS.put("k", "k");
		KEYWORDS.put("K", "K");
		KEYWORDS.put("SC", "SC");
		KEYWORDS.put("sc", "sc");
		KEYWORDS.put("SCN", "SCN");
		KEYWORDS.put("scn", "scn");
		KEYWORDS.put("CS", "CS");
		KEYWORDS.put("cs", "cs");
		KEYWORDS.put("BT", "BT");
		KEYWORDS.put("ET", "ET");
		KEYWORDS.put("Td", "Td");
		KEYWORDS.put("TD", "TD");
		KEYWORDS.put("Tm", "Tm");
		KEYWORDS.put("T*", "T*");
		KEYWORDS.put("Tc", "Tc");
		KEYWORDS.put("Tw", "Tw");
		KEYWORDS.put("Tz", "Tz");
		KEYWORDS.put("TL", "TL");
		KEYWORDS.put("Tf", "Tf");
		KEYWORDS.put("Tr", "Tr");
		KEYWORDS.put("Ts", "Ts");
		KEYWORDS.put("Tj", "Tj");
		KEYWORDS.put("'", "'");
		KEYWORDS.put("\"", "\"");
		KEYWORDS.put("TJ", "TJ");
		KEYWORDS.put("d0", "d0");
		KEYWORDS.put("d1", "d1");
		KEYWORDS.put("q", "q");
		KEYWORDS.put("Q", "Q");
		KEYWORDS.put("cm", "cm");
		KEYWORDS.put("w", "w");
		KEYWORDS.put("J", "J");
		KEYWORDS.put("j", "j");
		KEYWORDS.put("M", "M");
		KEYWORDS.put("d", "d");
		KEYWORDS.put("ri", "ri");
		KEYWORDS.put("i", "i");
		KEYWORDS.put("gs", "gs");
		KEYWORDS.put("Do", "Do");
		KEYWORDS.put("m", "m");
		KEYWORDS.put("l", "l");
		KEYWORDS.put("c", "c");
		KEYWORDS.put("v", "v");
		KEYWORDS.put("y", "y");
		KEYWORDS.put("re", "re");
		KEYWORDS.put("h", "h");
		KEYWORDS.put("W", "W");
		KEYWORDS.put("W*", "W*");
		KEYWORDS.put("BX", "BX");
		KEYWORDS.put("EX", "EX");
		KEYWORDS.put("BMC", "BMC");
		KEYWORDS.put("BDC", "BDC");
		KEYWORDS.put("EMC", "EMC");
		KEYWORDS.put("MP", "MP");
		KEYWORDS.put("DP", "DP");
		KEYWORDS.put("BI", "BI");
		KEYWORDS.put("EI", "EI");
		KEYWORDS.put("ID", "ID");
		KEYWORDS.put("f", "f");
		KEYWORDS.put("n", "n");
		KEYWORDS.put("%%EOF", "%%EOF");
		KEYWORDS.put("{", "{");
		KEYWORDS.put("}", "}");
		KEYWORDS.put("PDF", "PDF");
		KEYWORDS.put("verypdf.com", "verypdf.com");
	}

	/**
	 * Subclasses that use the protected constructor must set this before sameValue is called,
	 * because sameValue calls equals on it.
	 */
	protected String text;

	protected PdfKeyword()
	{
	}

	public PdfKeyword(String wd)
	{
		text = wd;
	}

	@Override
	public void write(ByteCountingOutputStream writer, StandardEncryption encryption, int number, int generation)
	{
	}

	@Override
	public boolean isString(String s)
	{
		// The argument is the receiver here, so a null s throws, while a null text simply gives
		// false.
		return s.equals(text);
	}

	/**
	 * Same as isString, under the name the content stream operators use.
	 */
	public boolean matches(String s)
	{
		return isString(s);
	}

	public String getText()
	{
		return text;
	}

	@Override
	public boolean sameValue(PdfObject obj)
	{
		// Only another PdfKeyword can match, so the keyword "true" never equals a PdfBoolean
		// holding true.
		if (obj instanceof PdfKeyword)
			return text.equals(((PdfKeyword) obj).text);
		return false;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
