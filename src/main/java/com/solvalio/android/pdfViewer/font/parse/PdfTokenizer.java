/*
 * Splits a byte stream of PDF or PostScript syntax into tokens, one token per nextToken call.
 * nextToken skips whitespace and '%' comments, and then parseObject peeks at the next character
 * and passes control to a reader for numbers, names, literal strings, hex strings or keywords.
 * Each reader stores its result through a set...Value method, which also sets tokenType. Callers
 * then read getType and the getter that matches it; value fields of other types keep stale values
 * from earlier tokens. Character classes come from the static charFlags table, and postScriptMode
 * turns on exponents and nested parentheses.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PdfTokenizer {
	
	/**
	 * Token type codes returned by getType; getTokenText switches on the same literal numbers, so
	 * a changed value here must also change there.
	 */
	protected static final int TOKEN_FLOAT = 3;
	protected static final int TOKEN_BINARY = 1;
	protected static final int TOKEN_KEYWORD = 5;
	protected static final int TOKEN_NAME = 4;
	protected static final int TOKEN_INTEGER = 2;
	protected static final int TOKEN_EOF = -1;
	protected static final int TOKEN_NONE = 0;
	
	/**
	 * Peekable stream shared by all readers; they decide from peek() and consume only the
	 * characters of their own token, leaving the next character in place.
	 */
	private com.solvalio.android.pdf.io.PositionTrackingStream source;
	/**
	 * Shared by all instances: interned one-character keywords, indexed by character code minus
	 * '!', for the 95 codes from '!' upward.
	 */
	private static String[] nameCache = new String[95];

	/**
	 * Set by the set...Value methods, by the constructor, and by parseObject at end of input.
	 */
	int tokenType;
	private String cachedText;
	private int byteCount;
	/**
	 * Scratch buffer for keyword and name characters; readKeyword grows it by 256 when it fills,
	 * and names stop at 127 characters.
	 */
	private char[] charBuffer;
	/**
	 * Starting buffer for string bytes; the string readers grow a local copy, so this field itself
	 * stays at 256 bytes.
	 */
	private byte[] byteBuffer;
	private String nameValue;
	byte[] endStreamBytes = new byte[] { (byte) 'e', (byte) 'n', (byte) 'd', (byte) 's', (byte) 't', (byte) 'r',
			(byte) 'e', (byte) 'a', (byte) 'm' };
	private float floatValue;
	private int intValue;
	boolean postScriptMode;
	private String keywordValue;
	private byte[] binaryValue;
	private int tokenLength;
	/**
	 * Per-character class bits indexed by character code, as the readers test them: bit 1 ends a
	 * keyword, 2 is skipped as whitespace, 4 marks a hex digit, 8 an octal digit, 0x10 ends a
	 * comment, 0x40 starts a number, and 256 stops a name.
	 */
	private static int[] charFlags;
	static {
		charFlags = new int[257];
		charFlags[0] = 403;
		charFlags[9] = 259;
		charFlags[10] = 275;
		charFlags[12] = 259;
		charFlags[13] = 275;
		charFlags[32] = 259;
		charFlags[35] = 256;
		charFlags[37] = 257;
		charFlags[40] = 385;
		charFlags[41] = 385;
		charFlags[43] = 96;
		charFlags[45] = 96;
		charFlags[46] = 64;
		charFlags[47] = 257;
		charFlags[48] = 108;
		charFlags[49] = 108;
		charFlags[50] = 108;
		charFlags[51] = 108;
		charFlags[52] = 108;
		charFlags[53] = 108;
		charFlags[54] = 108;
		charFlags[55] = 108;
		charFlags[56] = 100;
		charFlags[57] = 100;
		charFlags[60] = 385;
		charFlags[62] = 385;
		charFlags[65] = 4;
		charFlags[66] = 4;
		charFlags[67] = 4;
		charFlags[68] = 4;
		charFlags[69] = 4;
		charFlags[70] = 4;
		charFlags[91] = 385;
		charFlags[93] = 385;
		charFlags[97] = 4;
		charFlags[98] = 4;
		charFlags[99] = 4;
		charFlags[100] = 4;
		charFlags[101] = 4;
		charFlags[102] = 4;
		charFlags[123] = 385;
		charFlags[125] = 385;
		charFlags[256] = 273;
	}
	/**
	 * decimalScale[k] is 10^-k and scales a fraction of k digits; readNumber keeps at most nine
	 * fraction digits, so k stays below 10.
	 */
	private static double[] decimalScale = new double[] { 1.0D, 0.1D, 0.01D, 0.001D, 0.0001D, 1.0E-5D, 1.0E-6D,
			1.0E-7D, 1.0E-8D, 1.0E-9D, 1.0E-10D };
	
	/**
	 * Wraps the input in a peeking stream; postScriptMode enables exponent notation in numbers and
	 * nested parentheses in literal strings.
	 */
	public PdfTokenizer(InputStream source, boolean postScriptMode, boolean translateQuotes) {
		this.postScriptMode = postScriptMode;
		charBuffer = new char[256];
		byteBuffer = new byte[256];
		tokenType = TOKEN_NONE;
		cachedText = null;
		this.source = new com.solvalio.android.pdf.io.PeekingInputStream(source);
	}
	
	/**
	 * Entered with '<' next: a second '<' gives the keyword '<<', and anything else is read as a
	 * hex string up to '>'.
	 */
	private void parseAngleBracket() throws UnexpectedTokenException, IOException {
		this.source.read();

		if (this.source.peek() == '<') {
			this.source.read();
			setKeywordValue("<<");
		} else {
			setBinaryValue(readHexString());
		}

	}
	
	/**
	 * Maps a hex digit character to 0-15 using only range checks, e.g. 'B' and 'b' both give 11;
	 * the input must already be a hex digit, because nothing here checks it.
	 */
	public static int hexValue(int inVal) {
		if (inVal < 'A') {
			return inVal - '0';
		}
		if (inVal < 'a') {
			return inVal - 'A' + 10;
		}
		return inVal - 'a' + 10;
	}

	public static boolean isHexDigit(int inCharacter) {
		return (charFlags[inCharacter] & 0x4) != 0;
	}
	
	/**
	 * Reads '<', '<<', '>' or '>>' as a special case, and otherwise reads a run of characters up
	 * to one with charFlags bit 1. If the first character already has that bit, e.g. ']' or '{',
	 * it alone becomes the keyword, and end of input there throws EOFException.
	 */
	private void readKeyword() throws IOException {
		tokenLength = 0;

		if (source.peek() == '<' || source.peek() == '>') {
			char ch1 = (char) source.read();
			charBuffer[tokenLength++] = ch1;

			char ch2 = (char) source.peek();
			if (ch1 == ch2) {
				charBuffer[tokenLength++] = (char) source.read();
			}
		} else {
			while ((charFlags[this.source.peek()] & 1) == 0) {
				if (tokenLength == charBuffer.length) {
					char[] newBuf = new char[charBuffer.length + 256];
					System.arraycopy(charBuffer, 0, newBuf, 0, charBuffer.length);
					charBuffer = newBuf;
				}
				charBuffer[tokenLength++] = (char) this.source.read();
			}

			if (tokenLength == 0) {
				if (this.source.peek() == -1) {
					throw new EOFException();
				}
				charBuffer[tokenLength++] = (char) this.source.read();
			}
		}

		// One-character keywords reuse interned strings from nameCache; e.g. ']' (93) lands at
		// offset 60.
		if (tokenLength == 1) {
			int offset = charBuffer[0] - '!';
			if (offset >= 0 && offset < nameCache.length) {
				if (nameCache[offset] == null) {
					nameCache[offset] = new String(charBuffer, 0, tokenLength);
				}
				setKeywordValue(nameCache[offset]);
				return;
			}
		}
		setKeywordValue(new String(charBuffer, 0, tokenLength));
	}
	
	/**
	 * Reads hex digit pairs up to '>' and skips whitespace between digits, e.g. '<4 1 6>' yields
	 * 0x41 and then 0x60.
	 */
	private byte[] readHexString() throws UnexpectedTokenException, IOException {

		boolean done = false;

		byte[] buf = byteBuffer;
		byteCount = 0;

		while (!done) {

			skipWhitespace();
			if (source.peek() == '>') {
				source.read();
				done = true;
			} else {

				int ch = readHexDigit();

				skipWhitespace();

				if (source.peek() == '>') {
					// assume lower nibble of the last byte is zero
					source.read();
					ch = ch << 4;
					done = true;
				} else {
					ch = (readHexDigit() + (ch << 4));
				}

				if (byteCount == buf.length) {
					byte[] newBuf = new byte[buf.length + 1024];
					System.arraycopy(buf, 0, newBuf, 0, buf.length);

					buf = newBuf;
				}

				buf[byteCount++] = (byte) ch;

			}
		}

		// Copies into an exact-length array because buf may be the shared byteBuffer or a larger
		// grown copy.
		byte[] result = new byte[byteCount];
		System.arraycopy(buf, 0, result, 0, byteCount);

		return result;
	}

	/**
	 * Reads a name after '/' until a character with charFlags bit 256 that is not '#', or until
	 * 127 characters. A '#' escape decodes two hex digits, e.g. '/A#20B' gives 'A B', and '#00' is
	 * rejected.
	 */
	private void readNameToken() throws UnexpectedTokenException, IOException {
		tokenLength = 0;

		// skip the '/'
		source.read();

		while (tokenLength < 127) {
			if ((charFlags[this.source.peek()] & 256) == 0) {
				charBuffer[tokenLength++] = (char) this.source.read();
				continue;
			}

			if (source.peek() != '#') {
				break;
			}

			// '#' is followed by two hex digits giving the character code
			source.read();
			char ch = (char) ((readHexDigit() << 4) + readHexDigit());
			if (ch == 0) {
				throw new UnexpectedTokenException();
			}
			charBuffer[tokenLength++] = ch;
		}

		setNameValue(new String(charBuffer, 0, tokenLength));
	}
	
	/**
	 * Parses an optional sign, integer digits, one '.', fraction digits and, in postScriptMode, an
	 * exponent; only a number with neither '.' nor an exponent becomes an integer. E.g. '-12.5'
	 * gives intVal 12, frac 5 and expon 1, so 12 + 5 * 0.1 = 12.5, negated to -12.5.
	 */
	private void readNumber() throws IOException {
		double temp = 0.0D;
		boolean negative = false;

		int intVal = 0;
		int frac = 0;
		int expon = 0;
		boolean decimal = false;

		if (source.peek() == '-') {
			negative = true;
			source.read();

			// '-' directly followed by '|' becomes the keyword '-|' instead of a number.
			if (source.peek() == '|') {
				source.read();
				setKeywordValue("-|");
				return;
			}
		} else if (source.peek() == '+') {
			source.read();
		}

		while (true) {
			if (source.peek() >= '0' && source.peek() <= '9') {
				int n = this.source.read() - '0';

				if (decimal) {
					// at most nine fraction digits are kept
					if (++expon < 10) {
						frac = 10 * frac + n;
					} else {
						expon--;
					}
				} else {
					intVal = 10 * intVal + n;
				}
			} else {
				// A second '.' is not consumed and ends the number, e.g. '1.2.3' gives 1.2 and
				// leaves '.3' for the next token.
				if (source.peek() == '.') {
					if (!decimal) {
						source.read();
						decimal = true;
						continue;
					}
				}

				if ((postScriptMode)
						&& ((source.peek() == 'E') || (source.peek() == 'e'))) {
					boolean expSign = true;
					double exp = 0.0D;
					source.read();

					if (source.peek() == '-') {
						source.read();
						expSign = false;
					} else if (source.peek() == '+') {
						source.read();
					}

					while ((source.peek() >= '0') && (source.peek() <= '9')) {
						exp = 10 * exp + (source.peek() - '0');
						source.read();
					}

					// E.g. '1.5e2' gives temp 1.5 and scale 100, so the result is 150.0; an 'e'
					// with no digits after it still gets consumed, and scale is then 1.
					double scale = Math.pow(10.0D, expSign == true ? exp : -exp);
					temp = frac * decimalScale[expon] + intVal;
					setFloatValue((float) ((negative == true ? -temp : temp) * scale));
					return;
				}

				if (decimal == true) {
					temp = frac * decimalScale[expon] + intVal;
					setFloatValue((float) (negative == true ? -temp : temp));
				} else {
					setIntValue(negative == true ? -intVal : intVal);
				}
				return;
			}
		}
	}

	/**
	 * Reads a '(' string into raw bytes up to its closing ')'. Escape results above 0xFF never
	 * equal '(' or ')', so '\)' is stored as a byte and does not close the string. Outside
	 * postScriptMode '(' does not nest, so the first unescaped ')' ends the string.
	 */
	private void readLiteralString() throws IOException {
		source.read();

		int depth = 1;

		byte[] buf = byteBuffer;
		byteCount = 0;

		while (true) {
			int ch = readStringChar();

			if (postScriptMode && ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
				if (depth == 0) {
					break;
				}
			}

			if (byteCount >= buf.length) {
				byte[] newBuf = new byte[buf.length + 256];
				System.arraycopy(buf, 0, newBuf, 0, buf.length);
				buf = newBuf;
			}
			// The cast keeps only the low byte, which turns a tagged escape result back into the
			// escaped character.
			buf[byteCount++] = (byte) ch;
		}

		byte[] result = new byte[byteCount];
		System.arraycopy(buf, 0, result, 0, byteCount);

		setBinaryValue(result);
	}
	
	/**
	 * Dispatches on the peeked character without consuming it: number starters (charFlags bit
	 * 0x40), end of input, '<', '(' and '/' have their own readers, and every other character,
	 * listed or not, is read as a keyword.
	 */
	private void parseObject() throws UnexpectedTokenException, IOException {
		if ((charFlags[source.peek()] & 0x40) != 0) {
			readNumber();
		} else {
			switch (source.peek()) {
				case -1:
					tokenType = TOKEN_EOF;
					break;
				case '<':
					parseAngleBracket();
					break;
				case '=':
				case '>':
				case '?':
				case '@':
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
				case 'G':
				case 'H':
				case 'I':
				case 'J':
				case 'K':
				case 'L':
				case 'M':
				case 'N':
				case 'O':
				case 'P':
				case 'Q':
				case 'R':
				case 'S':
				case 'T':
				case 'U':
				case 'V':
				case 'W':
				case 'X':
				case 'Y':
				case 'Z':
				case '[':
				case '\\':
				case ']':
				case '^':
				case '_':
				case '`':
				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
				case 'g':
				case 'h':
				case 'i':
				case 'j':
				case 'k':
				case 'l':
				case 'm':
				case 'n':
				case 'o':
				case 'p':
				case 'q':
				case 'r':
				case 's':
				case 't':
				case 'u':
				case 'v':
				case 'w':
				case 'x':
				case 'y':
				case 'z':
				case '{':
				case '|':
				case '}':
				case '~':
				case '\177':
				default:
					readKeyword();
					break;
				case '(':
					readLiteralString();
					break;
				case '/':
					readNameToken();
			}
		}
	}

	/**
	 * Called after a backslash: octal digits give an octal code; f, b, r, n and t map to form
	 * feed, backspace, CR, LF and tab; any other character is returned with bit 0x20000 set, so
	 * readLiteralString never takes an escaped parenthesis as a delimiter.
	 */
	private int readEscapeChar() throws IOException {
		int ch;
		if ((charFlags[source.peek()] & 8) != 0) {
			ch = readOctalEscape();
		} else {
			int ch2 = this.source.read();
			switch (ch2) {
				case -1:
					throw new EOFException();
				case 102:
					ch = 12;
					break;
				case 98:
					ch = 8;
					break;
				case 114:
					ch = 13;
					break;
				case 110:
					ch = 10;
					break;
				case 116:
					ch = 9;
					break;
				default:
					ch = ch2 | 0x20000;
			}

		}

		return ch;
	}
	
	/**
	 * Reads up to three octal digits, e.g. '\101' gives 65, and '\1234' gives 83 and leaves '4'
	 * unread.
	 */
	private char readOctalEscape() throws IOException {
		int count = 0;
		char ch = '\000';
		while (((charFlags[this.source.peek()] & 8) != 0) && (count++ < 3)) {
			ch = (char) ((ch << 3) + (this.source.read() - 48));
		}
		return ch;
	}
	
	/**
	 * Skips whitespace, then consumes one hex digit and returns 0-15; a non-hex character stays
	 * unread and raises UnexpectedTokenException, and end of input raises EOFException.
	 */
	private int readHexDigit() throws UnexpectedTokenException, IOException {
		skipWhitespace();
		int ch = source.peek();

		if (ch >= '0' && ch <= '9') {
			return source.read() - '0';
		} else if (ch >= 'A' && ch <= 'F') {
			return source.read() - 'A' + 10;
		} else if (ch >= 'a' && ch <= 'f') {
			return source.read() - 'a' + 10;
		} else if (ch == -1) {
			throw new EOFException();
		}

		throw new UnexpectedTokenException();

	}
	
	/**
	 * A backslash followed by a line break is dropped and reading goes on; any other backslash
	 * sequence is decoded by readEscapeChar, and end of input inside a string throws EOFException.
	 */
	private int readStringChar() throws IOException {
		int ch;
		while (true) {
			ch = this.source.read();

			if (ch == -1) {
				throw new EOFException();
			}

			if (ch != '\\') {
				break;
			}

			if (!skipLineBreak()) {
				ch = readEscapeChar();
				break;
			}
		}

		return ch;
	}

	/**
	 * Consumes CR, LF or CR LF and reports whether it found any; for LF followed by CR, only the
	 * LF is taken.
	 */
	private boolean skipLineBreak() throws IOException {
		boolean result = false;

		if (source.peek() == '\r') {
			source.read();
			result = true;
		}

		if (source.peek() == '\n') {
			source.read();
			result = true;
		}

		return result;
	}

	public com.solvalio.android.pdf.io.PositionTrackingStream getSource() {
		return source;
	}

	protected void setFloatValue(float val) {
		tokenType = TOKEN_FLOAT;
		floatValue = val;
	}

	protected void setKeywordValue(String value) {
		tokenType = TOKEN_KEYWORD;
		keywordValue = value;
	}

	protected void setBinaryValue(byte[] value) {
		tokenType = TOKEN_BINARY;
		binaryValue = value;
	}

	public void close() throws IOException {
		source.close();
	}

	protected void setNameValue(String value) {
		tokenType = TOKEN_NAME;
		this.nameValue = value;
	}

	/**
	 * Floats are rounded with Math.round, e.g. 2.5 gives 3 and -2.5 gives -2.
	 */
	public int getIntValue() {
		return tokenType == TOKEN_FLOAT ? Math.round(floatValue) : intValue;
	}
	
	protected void setIntValue(int val) {
		tokenType = TOKEN_INTEGER;
		intValue = val;
	}

	/**
	 * Reads tokens until one's text equals terminator or input ends, and number tokens never
	 * match. Binary tokens compare as text built from their bytes, and names compare without the
	 * '/' prefix.
	 */
	public void skipTo(String terminator) throws UnexpectedTokenException, IOException {
		while (true) {
			nextToken();

			switch (getType()) {
			case TOKEN_EOF:
				return;
			case TOKEN_BINARY:
				if (getTokenText().equals(terminator)) {
					return;
				}
				break;
			case TOKEN_NAME:
				if (getName().equals(terminator)) {
					return;
				}
				break;
			case TOKEN_KEYWORD:
				if (getKeyword().equals(terminator)) {
					return;
				}
				break;
			}
		}

	}
	
	public String getKeyword() {
		return keywordValue;
	}
	
	public String getName() {
		return nameValue;
	}
	
	/**
	 * Clears cachedText so that getTokenText rebuilds the text for the new token.
	 */
	public void nextToken() throws UnexpectedTokenException, IOException {
		cachedText = null;
		skipWhitespace();
		parseObject();
	}
	
	public float getFloatValue() {
		return tokenType == TOKEN_INTEGER ? intValue : floatValue;
	}	
	
	/**
	 * Consumes characters with charFlags bit 2 and whole '%' comments; a comment runs to a
	 * character with bit 0x10, which is left in place for the next pass of the loop.
	 */
	public void skipWhitespace() throws IOException {
		while (true) {
			if ((charFlags[this.source.peek()] & 2) != 0) {
				this.source.read();
			} else if (this.source.peek() == 37) {
				this.source.read();
				while ((charFlags[this.source.peek()] & 0x10) == 0) {
					this.source.read();
				}
			} else {
				return;
			}
		}
	}
	
	/**
	 * Numbers become decimal text, names get a leading '/', and binary tokens are decoded with the
	 * platform default charset; TOKEN_EOF and TOKEN_NONE give null.
	 */
	public String getTokenText() {
		if (cachedText == null) {
			switch (tokenType) {
				case 2:
					cachedText = Integer.toString(intValue, 10);
					break;
				case 3:
					cachedText = Float.toString(floatValue);
					break;
				case 5:
					cachedText = keywordValue;
					break;
				case 4:
					cachedText = "/" + nameValue;
					break;
				case 1:
					cachedText = new String(binaryValue);
			}

		}
		return cachedText;
	}
	
	public int getType() {
		return tokenType;
	}
}
