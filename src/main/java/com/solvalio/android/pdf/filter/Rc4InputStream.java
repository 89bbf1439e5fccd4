/*
 * Decrypts a source stream with RC4, XORing each chunk in place as it is read. Reset builds a
 * fresh cipher from the stored key, so the keystream starts again from its first byte.
 */
package com.solvalio.android.pdf.filter;

import java.io.IOException;
import java.io.InputStream;

public class Rc4InputStream extends BufferedDecodeStream{

	private byte[] key;
	private int keyLength;
	private Rc4Cipher cipher;

	public Rc4InputStream(InputStream source, byte[] key, int keyLength) {
		super(source);
		this.key = key;
		this.keyLength = keyLength;
		cipher = new Rc4Cipher(key, 0, keyLength);
	}

	@Override
	protected int decodeChunk(byte[] bytes) throws IOException {
		int read = source.read(bytes);
		// Only the bytes actually read are processed, so keystream position always equals the
		// count of bytes consumed.
		if (read > 0)
			cipher.process(bytes, bytes, read);
		return read;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.filter.BufferedDecodeStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		cipher = new Rc4Cipher(key, 0, keyLength);
	}
}
