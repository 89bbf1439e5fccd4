/*
 * Splits PDF-style content into tokens, one per nextObject call. It skips whitespace and
 * %-comments, then returns one of several token types. Numbers come back as an Integer, or as a
 * Double when they contain a point. A brace comes back as a one-character String. A word starting
 * with true or false becomes a Boolean, and any other word comes back as a String. At end of input
 * it returns an EofMarker. The PeekingInputStream lets a number or word stop at the first byte
 * that doesn't belong to it, leaving that byte for the next call.
 */
package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.PdfException;

import java.io.IOException;
import java.io.InputStream;

public class PdfParser {

	private final static int WHITESPACE = 1;
	private final static int DELIMITER = 2;
	/**
	 * Indexed by byte value. Zero means a regular character; WHITESPACE bytes are skipped between
	 * tokens, and any nonzero class ends a word.
	 */
	private static int[] charClasses = new int[256];
	static {
		charClasses[32] = WHITESPACE;
		charClasses[13] = WHITESPACE;
		charClasses[10] = WHITESPACE;
		charClasses[9] = WHITESPACE;
		charClasses[0] = WHITESPACE;
		charClasses[12] = WHITESPACE;

		charClasses[47] = charClasses[91] = charClasses[93] = charClasses[123]
				= charClasses[125] = charClasses[40] = charClasses[41] = charClasses[60]
						= charClasses[62] = charClasses[37] = DELIMITER;

	}


	private int skipWhitespaceAndComments(InputStream is) throws IOException {
		//move to token
		int ch = -1;
		boolean isComment = false;

		// Each byte from read is 0 to 255 or -1, so indexing charClasses is in range once -1 stops
		// the loop.
		while ((ch = is.read()) != -1) {
			if (isComment) {
				// A comment runs to the next CR or LF byte, and that line-end byte is consumed
				// with it.
				if (ch == 13 || ch == 10) {
					isComment = false;
				}
				continue;
			}

			if (ch == '%') {
				isComment = true;
				continue;
			}
			if (charClasses[ch] == WHITESPACE) continue;
			break;
		}

		// Returns the first byte of the next token, already consumed, or -1 at end of input.
		return ch;
	}

	/**
	 * Adds each following digit at a decreasing place value. For example, for "3.25", parseNumber
	 * passes 3, then 2 adds 0.2 and 5 adds 0.05, giving 3.25.
	 */
	private Double parseReal(PeekingInputStream is, int wholeNum, boolean negative) throws IOException {
		//parse fractional digits
		double val = wholeNum;

		double multiplier = 0.1;

		while(true) {
			int c = is.peek();
			if (PdfValueUtils.isDecimalDigit((char) c)) {
				is.consume();
				val += (c - '0') * multiplier;
				multiplier *= 0.1;
			} else {
				break;
			}
		}

		return new Double(negative ? -val : val);
	}

	private Object parseKeyword(int ch, PeekingInputStream is) throws IOException {
		//read token
		StringBuffer word = new StringBuffer();
		word.append((char) ch);
		while(true) {
			ch = is.peek();

			// The first byte of a word is taken whatever its class. After that, any whitespace or
			// delimiter byte ends the word and stays unconsumed.
			if (ch == -1 || charClasses[ch] != 0) break;
			is.consume();
			word.append((char) ch);
		}

		String keyword = word.toString();

		// The match is by prefix, so a word such as truex also yields Boolean.TRUE.
		if (keyword.startsWith("true")) return Boolean.TRUE;
		else if (keyword.startsWith("false")) return Boolean.FALSE;
		//return keyword
		return keyword;
	}

	private Number parseNumber(int ch, PeekingInputStream is) throws IOException {

		int num = 0;
		boolean negative = false;

		//is it negative number?
		if (ch == '-') {
			//negative
			negative = true;
		} else if (ch == '.') {
			// A leading point gives a real with whole part 0, so ".5" becomes 0.5 and a lone "."
			// becomes 0.0.
			return parseReal(is, 0, false);
		} else {
			//parse number
			num = ch - '0';
		}

		int c;
		while(true) {
			c = is.peek();
			if (PdfValueUtils.isDecimalDigit(c)) {
				is.consume();
				num = num * 10 + (c - '0');
			} else break;
		}

		// c is the peeked byte that stopped the digit loop. Only a point is consumed here, so
		// "-.5" gives num 0, then -0.5.
		if (c == '.') {
			is.consume();
			return parseReal(is, num, negative);
		}

		return new Integer(negative ? -num : num);
	}

	public Object nextObject(PeekingInputStream is) throws PdfException {
		try {
			int ch = skipWhitespaceAndComments(is);

			//if end of file
			if (ch == -1) return new EofMarker(this);

			//is it number?
			if ((ch >= '0' && ch <= '9') || ch == '-' || ch == '.') {
				//parse number
				return parseNumber(ch, is);
			} else if (ch == '{' || ch == '}') {
				return String.valueOf((char) ch);
			} else {
				//parse key word
				return parseKeyword(ch, is); 
			}
		} catch (IOException e) {
			// Read failures become a PdfException with a fixed message.
			throw new PdfException("Error reading file.");
		}
	}
}
