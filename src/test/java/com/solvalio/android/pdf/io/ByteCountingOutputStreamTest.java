package com.solvalio.android.pdf.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class ByteCountingOutputStreamTest {
	/** The binary-marker comment of a PDF header is one byte per char, and its newline is kept. */
	@Test
	public void writesPdfTextAsOneBytePerChar() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ByteCountingOutputStream os = new ByteCountingOutputStream(bytes);
		os.writeString("%\u00e2\u00e3\u00cf\u00d3\n1 0 obj");
		os.flush();

		assertEquals(13, os.getCount());
		assertArrayEquals(new byte[] { '%', (byte) 0xe2, (byte) 0xe3, (byte) 0xcf, (byte) 0xd3, '\n', '1', ' ', '0', ' ', 'o', 'b', 'j' },
				bytes.toByteArray());
	}
}
