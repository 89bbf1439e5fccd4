/*
 * Implements the Encryptor contract without any encryption: lengths stay unchanged, streams and
 * byte arrays pass through as given, and the object and generation numbers are ignored.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PassthroughEncryptor implements Encryptor {

	public PassthroughEncryptor() {		
	}

	@Override
	public int paddedLength(int inLength) {
		return inLength;
	}

	@Override
	public InputStream decryptStream(int objectNo, int generation, InputStream in) {
		return in;
	}

	@Override
	public void encryptStream(int objectNo, int generation, InputStream in, OutputStream out) throws IOException {
		StreamUtils.copy(in, out);
	}
	
	@Override
	public void encryptBytesToStream(int objectNo, int generation, byte[] data, OutputStream out) throws IOException {
		out.write(data);
	}
	
	@Override
	public byte[] encryptBytes(int objectNo, int generation, byte[] data) {
		// Returns the caller's array itself, not a copy, so a later change to either one shows in
		// both.
		return data;
	}
	
	@Override
	public byte[] decryptBytes(int objectNo, int generation, byte[] data) {
		return data;
	}
}
