package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.stream.CompositeObject;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;

import java.io.IOException;

/**
 * Scans a whole file token by token for "n g obj" headers and the xref, trailer and startxref
 * keywords, and builds a ParseContext from what it finds.
 */
public class XrefReader
{
	/**
	 * Keyword arrays are compared with == further down, so each keyword must stay this single
	 * shared instance.
	 */
	private static final byte[] objKeyword = "obj".getBytes();
	private static final byte[] xrefKeyword = "xref".getBytes();

	private static final byte[] trailerKeyword = "trailer".getBytes();

	private static final byte[] startxrefKeyword = "startxref".getBytes();

	/**
	 * These token objects are reused for every read. A returned token only holds its values until
	 * the next readToken call, which is why readXref is synchronized.
	 */
	private EofToken eofToken = new EofToken(this);
	private NumberToken numberToken = new NumberToken(this);
	private KeywordToken keywordToken = new KeywordToken(this);
	
	private ObjHeaderToken objHeaderToken = new ObjHeaderToken(this);
	
	/**
	 * Recognizes the "n g obj" sequence. When the sequence breaks, the token that broke it is
	 * returned as it is, and a null token restarts the search.
	 */
	private Object nextToken(PositionTrackingStream stream) throws IOException
	{
		int objNumber;
		long number2;
		while (true)
		{
			Object token = readToken(stream);
			if (token == null)
				continue;
			
			if (token instanceof NumberToken)
			{
				// Copied now because the next readToken overwrites the shared NumberToken.
				objNumber = ((NumberToken) token).number;
				// Start of the object number's first digit, which becomes the object's offset.
				number2 = ((NumberToken) token).offset;
					
				token = readToken(stream);
				if (token == null)
					continue;
	
				if (token instanceof NumberToken)
				{
					int genNumber = ((NumberToken) token).number;
					token = readToken(stream);
					if (token == null)
						continue;
	
					// Identity check against the shared array, not a byte comparison.
					if (token instanceof KeywordToken && ((KeywordToken) token).keyword == objKeyword)
					{
						objHeaderToken.objNumber = objNumber;
						objHeaderToken.genNumber = genNumber;
						objHeaderToken.offset = number2;
						token = objHeaderToken;
					}
				}
			}
			
			return token;
		}
	}

	/**
	 * Copies the given key and value from one dictionary to another.
	 * 
	 * @param parentDict
	 *            dictionary to receive the values.
	 * @param dict
	 *            dictionary to get the values from.
	 * @param key
	 *            key to be copied.
	 */
	private void copyEntry(PdfDictionary parentDict, PdfDictionary dict, String key)
	{
		PdfObject obj = dict.getRaw(key);
		if (obj != null)
		{
			// update any composite objects parent
			if (obj instanceof CompositeObject)
				((CompositeObject) obj).setParent(parentDict);

			parentDict.put(key, obj);
		}
	}
	
	/**
	 * Adds the entries from the given trailer dict to the parse context's
	 * trailer dictionary. If the context does not have a trailer yet, then
	 * this dict becomes the context's trailer.
	 * 
	 * @param context
	 *            context holding the trailer.
	 * @param theTrailer
	 *            trailer dictionary that was read.
	 */
	private void mergeTrailer(ParseContext context, PdfDictionary theTrailer)
	{
		if (context.trailer == null)
		{
			context.trailer = theTrailer;
		}
		else
		{
			// copy the trailer entries into the context's existing trailer
		    PdfDictionary trailer = context.trailer;
			
			// Only these five keys are carried over, and a later trailer's value replaces an
			// earlier one. Because the file is read front to back, the last trailer wins for each
			// key.
			copyEntry(trailer, theTrailer, "Size");
			copyEntry(trailer, theTrailer, "Root");
			copyEntry(trailer, theTrailer, "Encrypt");
			copyEntry(trailer, theTrailer, "Info");
			copyEntry(trailer, theTrailer, "ID");
		}
	}
	
	
	/**
	 * Consume a keyword. The first character of the keyword has already
	 * been read.
	 * @param stream stream to read from.
	 * @param keyword keyword to match.
	 * @return true if the rest of the keyword was matched.
	 * @throws IOException
	 */
	private boolean matchKeyword(PositionTrackingStream stream, byte[] keyword) throws IOException
	{
		// Starts at 1 because the caller has already consumed the first character. The first
		// mismatching character is consumed as well.
		int idx = 1;
		boolean match = false;
		int ch = stream.read();
		if (ch >= 0)
		{
			// The read value (0..255) is narrowed so it compares with the signed bytes of the
			// keyword.
			while ((byte) ch == keyword[idx])
			{
				if (++idx >= keyword.length)
				{
					match = true;
					break;
				}
				
				ch = stream.read();
			}
		}
		return match;
	}

	/**
	 * Consumes and returns the next lexical token.  If the token
	 * is a keyword, a shared instance of KeywordToken is returned.
	 * If the token is a number, a shared instance of NumberToken
	 * is returned.  If an error occurs, a null is returned (this
	 * is an error recovery strategy).
	 * @param stream stream to read from.
	 * @return the next token, or null.
	 * @throws IOException
	 */
	private Object readToken(PositionTrackingStream stream) throws IOException
	{
		Object tok = null;

		// skip any whitespace characters
		int ch = PdfScanner.skipWhitespaceAndComments(stream);
		if (ch == -1)
		{
			tok = eofToken;
		}
		else
		{
			// The position is already past the first character, so subtracting 1 gives the token
			// start.
			long offset = stream.getPosition()-1;
			
			if (ch >= '0' && ch <= '9')
			{
				numberToken.offset = offset;
				numberToken.number = (ch - '0');
				do
				{
					ch = stream.read();
					// end of input or character class 1 (whitespace) ends the number
					if (ch == -1 || PdfScanner.charClass[ch] == 1) {
						// The whitespace that ends the number has been consumed.
						return numberToken;
					}
					if (ch >= '0' && ch <= '9')
					{
						numberToken.number = numberToken.number*10 + (ch - '0');
						continue;
					}
					
					// illegal character, skip token and fail
					skipToken(stream);
					break;
				}
				while (true);
			}
			else
			{
				if (ch == 'x')
				{
					if (matchKeyword(stream, xrefKeyword))
					{
						keywordToken.keyword = xrefKeyword;
						keywordToken.offset = offset;
						return keywordToken;
					}
				}
				else if (ch == 't')
				{
					if (matchKeyword(stream, trailerKeyword))
					{
						keywordToken.keyword = trailerKeyword;
						keywordToken.offset = offset;
						return keywordToken;
					}
				}
				else if (ch == 'o')
				{
					if (matchKeyword(stream, objKeyword))
					{
						keywordToken.keyword = objKeyword;
						keywordToken.offset = offset;
						return keywordToken;

					}
				}
				else if (ch == 's')
				{
					if (matchKeyword(stream, startxrefKeyword))
					{
						// For startxref, the offset field carries the number that follows the
						// keyword, not the keyword's own position.
						long value = readNumber(stream);
						if (value != -1)
						{
							keywordToken.keyword = startxrefKeyword;
							keywordToken.offset = value;
							return keywordToken;
						}
						return null;
					}
				}
				
				// Unrecognized text: skip past the next whitespace and return null.
				skipToken(stream);
			}
		}
		return tok;
	}

	
	/**
	 * Reads an unsigned decimal number. Returns -1 at end of input or if the token holds a
	 * non-digit.
	 */
	private long readNumber(PositionTrackingStream stream) throws IOException
	{
		long value;
		
		// try to find a number, skipping any extra characters
		int ch = PdfScanner.skipWhitespaceAndComments(stream);
		if (ch == -1)
		{
			value = -1; // fail, unexpected end of input
		}
		else
		{
			// first char is a digit, read into buffer
			if (ch >= '0' && ch <= '9')
			{
				value = ch - '0';
				do
				{
					ch = stream.read();
					// end of input or character class 1 (whitespace) ends the number
					if (ch == -1 || PdfScanner.charClass[ch] == 1)
						return value;
					
					if (ch >= '0' && ch <= '9')
						value = value*10 + (ch - '0');
					else
					{
						// illegal character, skip token and fail
						skipToken(stream);
						value = -1;
						break;
					}
				}
				while (true);
			}
			// char is not digit, cannot parse number
			else
			{
				value = -1;
			}
		}
		return value;
	}
	
	/**
	 * Consumes characters up to and including the next whitespace, or to end of input.
	 */
	private void skipToken(PositionTrackingStream stream) throws IOException
	{
		int ch = stream.read();
		while (ch != -1 && PdfScanner.charClass[ch] != 1)
			ch = stream.read();
	}

	/**
	 * Parses the xref from the given stream.
	 * 
	 * @param document document the objects belong to.
	 * @param stream stream to scan.
	 * @return the parse context with the objects and trailer found.
	 * @throws IOException
	 */
	public synchronized ParseContext readXref(XRefTable document, PositionTrackingStream stream) throws IOException
	{
		ParseContext context = new ParseContext();
		
		Object tok;
		while (!((tok = nextToken(stream)) instanceof EofToken))
		{
			if (tok instanceof ObjHeaderToken)
			{
			    // we got a valid object header
			    ObjHeaderToken obj = (ObjHeaderToken) tok;
			    PdfIndirectReference r = new PdfIndirectReference(document, obj.objNumber, obj.genNumber);
			    context.objects.put(r, new CachedObjectLoader(obj.offset));

				// update the highest object number encountered
				context.generation = (obj.objNumber > context.generation) ? obj.objNumber : context.generation;
			}
			else if (tok instanceof KeywordToken)
			{
				KeywordToken kwtok = (KeywordToken) tok;

				// keyword "xref"
				if (kwtok.keyword == xrefKeyword)
				{
					// Set the start offset of the xref table.
					context.startOffset = kwtok.offset;
					continue;
				}
				
				// keyword "trailer"
				if (kwtok.keyword == trailerKeyword)
				{
					// Try to parse the trailer dictionary
					PdfObject trailer = ObjectParser.parseValue(stream, document);
					if (trailer instanceof PdfDictionary)
					{
						// Merge the trailer entries to the existing trailer
						mergeTrailer(context, (PdfDictionary) trailer);
					}
					continue;
				}
				
				// keyword "startxref": the last one found is used.
				if (kwtok.keyword == startxrefKeyword)
				{
					// Each later startxref overwrites the earlier one.
					context.endOffset = kwtok.offset;
					continue;
				}
			}
			else
			{
				// skip unknown tokens.
				continue;
			}
		}
		
		return context;
	}
}
