/*
 * Splits text into words one call at a time and records the separator ending each: space, comma
 * (kept on the end of the word), or newline, with \r and \r\n both reported as \n. nextWord
 * returns null once the text is used up.
 */
package com.solvalio.android.pdf.annotations.widgets;

class WordTokenizer {
	private String text;

	private char separator;

	private int position;

	public WordTokenizer(String _text) {
		this.text = _text;
	}

	public String nextWord() {
		if (position < text.length()) {
			StringBuffer buf = new StringBuffer();

			while (position < text.length()) {
				char c = text.charAt(position++);

				// New line
				if (c == '\n') {
					separator = c;
					return buf.toString();
				}

				if (c == '\r') {
					if (position < text.length() && text.charAt(position) == '\n') {
						position++;
					}
					separator = '\n';
					return buf.toString();
				}

				if (c == ' ') {
					separator = c;
					return buf.toString();
				}

				if (c == ',') {
					separator = c;
					return buf.append(c).toString();
				}

				buf.append(c);
			}

			// At the end of text the separator keeps its previous value, or char 0 if none was
			// seen.
			return buf.toString();
		}

		// No more words
		return null;
	}

	public char lastSeparator() {
		return separator;
	}
}
