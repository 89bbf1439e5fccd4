package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

public class PdfName extends PdfObject {

	/**
	 * Stored without the leading slash; writeName adds it.
	 */
	private String name;

	public PdfName(String name) {
		this.name = name;
	}
	
	/**
	 * Encodes [ and ] as well as the special PdfName chars and writes it out to
	 * the Content Writer.
	 * 
	 * @param cw
	 *           The ContentWriter to write to
	 * @param decodeParam
	 *           The string to convert and write to
	 */
	public static void writeName(ContentWriter cw, String decodeParam) {
		// Mirrors the stream version below, writing to a ContentWriter.
		cw.getDecodeParms('/');
		
		for (int i = 0; i < decodeParam.length(); i++) {
			char ch = decodeParam.charAt(i);

			// [ or ] as well as the special PdfName chars are encoded differently
			switch (ch) {
			case '\n':
				cw.writeString("#0A");
				break;
			case '\r':
				cw.writeString("#0D");
				break;
			case ' ':
				cw.writeString("#20");
				break;
			case '%':
				cw.writeString("#25");
				break;
			case '(':
				cw.writeString("#28");
				break;
			case ')':
				cw.writeString("#29");
				break;
			case '/':
				cw.writeString("#2F");
				break;
			case '[':
				cw.writeString("#5B");
				break;
			case ']':
				cw.writeString("#5D");
				break;
			case '#':
				cw.writeString("#23");
				break;
			default:
				cw.getDecodeParms(ch);
			}
		}
	}
	
	/**
	 * Encodes [ and ] as well as the special PdfName chars and writes it out to
	 * the Byte Counting Output Stream.
	 * 
	 * @param bcos
	 *           The Byte Counting Output Stream to write to.
	 * @param name
	 *           The string to convert and write to
	 * @throws IOException 
	 */
	public static void writeName(ByteCountingOutputStream bcos, String name) throws IOException {
		// Each listed delimiter or whitespace char becomes '#' plus two hex digits, so the name
		// reads back as one token. Example: "A B" writes "/A#20B".
		bcos.write('/');
		
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			
			// [ or ] as well as the special PdfName chars are encoded differently
			switch (ch) {
			case '\n':
				bcos.writeString("#0A");
				break;
			case '\r':
				bcos.writeString("#0D");
				break;
			case ' ':
				bcos.writeString("#20");
				break;
			case '%':
				bcos.writeString("#25");
				break;
			case '(':
				bcos.writeString("#28");
				break;
			case ')':
				bcos.writeString("#29");
				break;
			case '/':
				bcos.writeString("#2F");
				break;
			case '[':
				bcos.writeString("#5B");
				break;
			case ']':
				bcos.writeString("#5D");
				break;
			case '#':
				bcos.writeString("#23");
				break;
			default:
				// Any other char is written unescaped.
				bcos.write(ch);
			}
		}
	}

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws IOException {
		writeName(out, name);
	}

	/**
	 * Returns whether the Object is a Name Object, and whether or not the Name
	 * Object matches the input parameter.
	 * @param matchName the name to compare with, ignoring case
	 * 
	 * @return true if the Object is a Name Object and the Objects matches the
	 *         input parameter
	 */
	@Override
	public boolean isName(String matchName) {
		// Case-insensitive, unlike equals and sameValue, which compare exactly.
		return PdfValueUtils.equalsIgnoreCaseStrings(name, matchName);
	}

	/**
	 * Gets the name.
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	@Override
	public boolean sameValue(PdfObject pdo2) {
		if (pdo2 instanceof PdfName)
			return name.equals(((PdfName) pdo2).name);
		return false;
	}
	
	@Override
	public String stringValue() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof PdfName) {
			return name.equals(((PdfName)obj).name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares the exact name string.
		return name.hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}
}
