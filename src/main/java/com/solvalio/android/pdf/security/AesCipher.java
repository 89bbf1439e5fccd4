/*
 * Encrypts and decrypts each object's data with AES in CBC mode and PKCS5 padding, behind the
 * Encryptor contract. Each call derives its own key by hashing the first keySize/8 bytes of
 * keyMaterial with the object number, the generation number and a fixed four-byte salt. Encryption
 * and decryption of one object must therefore pass the same two numbers. Each encrypt path writes
 * a fresh random 16-byte initial vector before the ciphertext, and each decrypt path reads those
 * 16 bytes back first.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.filter.Md5Digest;
import com.solvalio.android.pdf.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements Encryptor {
	/**
	 * One generator shared by all instances supplies every initial vector, so encrypting the same
	 * bytes twice gives different output.
	 */
	private static final Random random = new SecureRandom();
	/**
	 * Hashed after the object and generation numbers in each key derivation; encrypt and decrypt
	 * must use the same bytes or the keys differ.
	 */
	private static final byte[] keySalt = new byte[] { (byte) 0x73, (byte) 0x41, (byte) 0x6C, (byte) 0x54};

	private int keySize;
	private byte[] keyMaterial;

	/**
	 * A keySize of 16 is taken as a byte count and turned into 128 bits; any other value is kept
	 * as bits, and keyMaterial must hold at least keySize/8 bytes because that many are hashed.
	 */
	public AesCipher(int keySize, byte[] keyMaterial) {
		this.keySize = keySize;
		this.keyMaterial = keyMaterial;

		if (this.keySize == 16) {
			this.keySize = 128;
		}
	}

	@Override
	public int paddedLength(int inLength) {
		// Counts 16 bytes of initial vector plus PKCS5 padding, which always adds 1 to 16 bytes:
		// 20 input bytes give 16-4+16+20 = 48, and 32 give 16-0+16+32 = 64.
		return 16 - inLength % 16 + 16 + inLength;
	}

	@Override
	public InputStream decryptStream(int objectNumber, int generation, InputStream in) throws PdfException {
		int keyLengthBytes = keySize / 8;
		
		// Append the user key, the object number and the generation number.  Then append
		// the sAlT word
		Md5Digest digest = new Md5Digest();
		digest.writeBytes(keyMaterial, 0, keyLengthBytes);

		digest.updateWord(objectNumber, 3);
		digest.updateWord(generation, 2);
		digest.update(keySalt);

		byte[] key = digest.digest();

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec cipherKey = new SecretKeySpec(key, "AES");

			// Read initial vector
			byte[] iv = new byte[16];
			// The vector is consumed here, so the returned stream yields only what follows it; a
			// stream shorter than 16 bytes ends in the IOException branch.
			StreamUtils.readFully(in, iv);

			cipher.init(Cipher.DECRYPT_MODE, cipherKey, new IvParameterSpec(iv, 0, 16));

			return new CipherInputStream(in, cipher);
		} catch (GeneralSecurityException e) {
			throw new PdfException("Missing AES Cipher: " + e.getMessage());
		} catch (IOException e) {
			throw new PdfException("Error creating cipher input stream.");
		}
	}

	@Override
	public void encryptStream(int objectNumber, int generation, InputStream in, OutputStream out)
			throws PdfException, IOException {
		int keyLengthBytes = keySize / 8;
		
		Md5Digest digest = new Md5Digest();
		digest.writeBytes(keyMaterial, 0, keyLengthBytes);

		digest.updateWord(objectNumber, 3);
		digest.updateWord(generation, 2);
		digest.update(keySalt);

		byte[] key = digest.digest();

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec cipherKey = new SecretKeySpec(key, "AES");

			// generate initial vector
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			// The vector is written to out before the ciphertext so that decryptStream and
			// decryptBytes can read it back.
			IvParameterSpec spec = new IvParameterSpec(iv, 0, 16);

			// Write initial vector
			out.write(iv);

			// Encrypt stream chunks
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey, spec);
			byte[] buffer = new byte[10240];
			byte[] resultBuffer = null;
			int bytesRead = in.read(buffer);
			// A read of 0 or -1 ends the loop; update returns null or an empty array while less
			// than one 16-byte block is buffered, hence the check.
			while (bytesRead > 0) {
				resultBuffer = cipher.update(buffer, 0, bytesRead);
				if (resultBuffer != null && resultBuffer.length > 0) {
					out.write(resultBuffer);
				}
				bytesRead = in.read(buffer);
			}
			// doFinal flushes the remaining buffered bytes plus padding, so it may run only after
			// in is fully read.
			resultBuffer = cipher.doFinal();
			if (resultBuffer != null && resultBuffer.length > 0) {
				out.write(resultBuffer);
			}

		} catch (GeneralSecurityException e) {
			throw new PdfException("Missing AES Cipher: " + e.getMessage());
		}
	}

	@Override
	public void encryptBytesToStream(int objectNumber, int generation, byte[] data, OutputStream out) throws PdfException, IOException {
		int keyLengthBytes = keySize / 8;
		
		// Append the user key, the object number and the generation number.  Then append
		// the sAlT word
		Md5Digest digest = new Md5Digest();
		digest.writeBytes(keyMaterial, 0, keyLengthBytes);

		digest.updateWord(objectNumber, 3);
		digest.updateWord(generation, 2);
		digest.update(keySalt);

		byte[] key = digest.digest();

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec cipherKey = new SecretKeySpec(key, "AES");

			// generate initial vector
			byte[] iv = new byte[16];
			random.nextBytes(iv);

			// Encrypt data
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey, new IvParameterSpec(iv, 0, 16));

			// Write output
			out.write(iv);
			// Output is the vector followed by the ciphertext, so its length equals
			// paddedLength(data.length).
			out.write(cipher.doFinal(data));
		} catch (GeneralSecurityException e) {
			throw new PdfException("Missing AES Cipher: " + e.getMessage());
		}
	}

	@Override
	public byte[] decryptBytes(int objectNumber, int generation, byte[] data) {
		int keyLengthBytes = keySize / 8;
		
		// Append the user key, the object number and the generation number.  Then append
		// the sAlT word
		Md5Digest digest = new Md5Digest();
		digest.writeBytes(keyMaterial, 0, keyLengthBytes);

		digest.updateWord(objectNumber, 3);
		digest.updateWord(generation, 2);
		digest.update(keySalt);

		byte[] key = digest.digest();

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec cipherKey = new SecretKeySpec(key, "AES");

			// The first 16 bytes is the vector
			cipher.init(Cipher.DECRYPT_MODE, cipherKey, new IvParameterSpec(data, 0, 16));
			// data must hold the 16-byte vector followed by the ciphertext; any
			// GeneralSecurityException here, including a padding failure from a wrong key, reaches
			// the catch below.
			return cipher.doFinal(data, 16, data.length - 16);
		} catch (GeneralSecurityException e) {
			// The interface method declares no checked exceptions, so the PdfException is thrown undeclared
			throw sneakyThrow(new PdfException("Missing AES Cipher: " + e.getMessage()));
		}
	}
		
	@Override
	public byte[] encryptBytes(int objectNumber, int generation, byte[] data) throws PdfException,IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		encryptBytesToStream(objectNumber, generation, data, output);
		return output.toByteArray();		
	}

	/**
	 * T is inferred as RuntimeException at the call site, which lets a checked exception pass
	 * undeclared; the method never returns, and its return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
