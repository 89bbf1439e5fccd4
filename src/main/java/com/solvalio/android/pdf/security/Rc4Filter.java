package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.filter.Md5Digest;
import com.solvalio.android.pdf.filter.Rc4Cipher;
import com.solvalio.android.pdf.filter.Rc4InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RC4 encryptor of the Standard security handler. Each object gets its own key: the MD5 digest of
 * the file key, the object number (3 bytes) and the generation number (2 bytes), cut to the file
 * key length plus 5 bytes, at most 16. RC4 is symmetric, so encrypting and decrypting are the same.
 */
public class Rc4Filter implements Encryptor {
	private int keySize;
	private byte[] keyMaterial;

	public Rc4Filter(int keySize, byte[] keyMaterial) {
		// As in AesCipher, a size of 16 is taken as bytes.
		this.keySize = keySize == 16 ? 128 : keySize;
		this.keyMaterial = keyMaterial;
	}

	private byte[] objectKey(int objectNumber, int generation) {
		int keyLengthBytes = Math.min(keySize / 8, keyMaterial.length);

		Md5Digest digest = new Md5Digest();
		digest.writeBytes(keyMaterial, 0, keyLengthBytes);
		digest.updateWord(objectNumber, 3);
		digest.updateWord(generation, 2);
		byte[] hash = digest.digest();

		byte[] key = new byte[Math.min(keyLengthBytes + 5, 16)];
		System.arraycopy(hash, 0, key, 0, key.length);
		return key;
	}

	@Override
	public int paddedLength(int inLength) {
		return inLength;
	}

	@Override
	public InputStream decryptStream(int objectNumber, int generation, InputStream in) {
		byte[] key = objectKey(objectNumber, generation);
		return new Rc4InputStream(in, key, key.length);
	}

	@Override
	public void encryptStream(int objectNumber, int generation, InputStream in, OutputStream out) throws IOException {
		byte[] key = objectKey(objectNumber, generation);
		Rc4Cipher cipher = new Rc4Cipher(key, 0, key.length);
		byte[] buffer = new byte[10240];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) > 0) {
			cipher.process(buffer, buffer, bytesRead);
			out.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public void encryptBytesToStream(int objectNumber, int generation, byte[] data, OutputStream out) throws IOException {
		out.write(encryptBytes(objectNumber, generation, data));
	}

	@Override
	public byte[] decryptBytes(int objectNumber, int generation, byte[] data) {
		return encryptBytes(objectNumber, generation, data);
	}

	@Override
	public byte[] encryptBytes(int objectNumber, int generation, byte[] data) {
		byte[] key = objectKey(objectNumber, generation);
		byte[] output = new byte[data.length];
		new Rc4Cipher(key, 0, key.length).process(data, output);
		return output;
	}
}
