/*
 * Decodes ASCII85 text through Ascii85DecodeStream and compares the bytes. The cases cover
 * whitespace between digits, the "z" shorthand for four zero bytes, and a final group shorter than
 * five characters.
 */
package com.solvalio.android.pdf.filter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Ascii85DecodeStreamTest {

	static String decode(String encoded) throws IOException {
		InputStream in = new Ascii85DecodeStream(new ByteArrayInputStream(encoded.getBytes(StandardCharsets.ISO_8859_1)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Three-byte reads are smaller than one decoded group of four, so the stream must hand out
		// a group across several reads; the loop ends on 0 or -1.
		byte[] chunk = new byte[3];
		for (int n; (n = in.read(chunk, 0, chunk.length)) > 0;)
			out.write(chunk, 0, n);
		return out.toString(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void decodesGroupsZerosAndPartialTail() throws IOException {
		assertEquals("Man is", decode("9jqo^\n Bla~>"));
		assertEquals("\0\0\0\0ab", decode("z@:B~>"));
	}
}
