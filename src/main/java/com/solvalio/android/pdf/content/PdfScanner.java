package com.solvalio.android.pdf.content;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for tokenizing PDF documents.
 */
public class PdfScanner {
	/**
	 * Character classes indexed by byte value: 1 for whitespace, 2 for
	 * delimiters.
	 */
	public static int[] charClass = new int[256];
	
	static {
		// Bytes not set here stay 0, meaning regular characters.
		charClass[0] = 1;
		charClass['\t'] = 1;
		charClass['\n'] = 1;
		charClass['\f'] = 1;
		charClass['\r'] = 1;
		charClass[' '] = 1;

		charClass['%'] = 2;
		charClass['('] = 2;
		charClass[')'] = 2;
		charClass['/'] = 2;
		charClass['<'] = 2;
		charClass['>'] = 2;
		charClass['['] = 2;
		charClass[']'] = 2;
		charClass['{'] = 2;
		charClass['}'] = 2;
	}
	
	/**
	 * Skips whitespace and comments according to PDF format rules.
	 * <p>
	 * This method returns -2 if an %%EOF marker is found.
	 * 
	 * @param input
	 *            <code>InputStream</code> object to read the bytes from.
	 * 
	 * @return The first byte that is not whitespace or part of a comment, -1
	 *         if the end of the stream is reached, or -2 if an %%EOF marker is
	 *         found.
	 * 
	 * @throws IOException
	 *             If an error occurs when reading from the source.
	 */
	public static int skipWhitespaceAndComments(InputStream input) throws IOException {
		int ch = -1;
		int eofMatch;

		do {
			ch = input.read();

			if (ch == '%') {
				// We have a comment, skip until the end of the line.
				eofMatch = 1;

				// eofMatch starts at 1 because the opening '%' is already consumed. "%%EOF" at the
				// start of a comment returns -2 as soon as the 'F' is read, even if more text
				// follows. After the first mismatch eofMatch stays -1 for the rest of the line.
				do {
					int nNextSymb = input.read();

					if (eofMatch != -1 && "%%EOF".charAt(eofMatch) == nNextSymb)
						eofMatch++;
					else
						eofMatch = -1;

					if (eofMatch == "%%EOF".length())
						return -2;

					// The line break that ends a comment is whitespace, so the outer loop keeps
					// skipping after it.
					ch = nNextSymb;
				} while (ch != '\r' && ch != '\n' && ch != -1);
			}

			// Stop before the whitespace test, since (char) -1 would index past the 256-entry
			// table.
			if (ch == -1)
				break;
		} while (PdfScanner.isWhitespace((char) ch));

		return ch;
	}

	/**
	 * Returns <code>true</code> if the specified character can be considered whitespace
	 * in a PDF.
	 * 
	 * @param value
	 *            <code>char</code> containing the character to check.
	 * 
	 * @return Returns <code>true</code> if the specified <code>char</code>
	 *         is whitespace, <code>false</code> otherwise.
	 */
	public static boolean isWhitespace(char value) {
		// Only values 0-255 are valid indexes; larger chars throw ArrayIndexOutOfBoundsException.
		return (charClass[value] == 1);
	}
}
