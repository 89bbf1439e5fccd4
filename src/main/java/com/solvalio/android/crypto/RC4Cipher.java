/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule over a 256-byte
 * permutation, and crypt XORs input with the keystream while advancing i and j, so encryption and
 * decryption are the same call.
 */
package com.solvalio.android.crypto;

public class RC4Cipher implements Cloneable {

	private byte[] state = new byte[256];

	private short i = 0;

	private short j = 0;

	private RC4Cipher(byte[] state) {
		this.state = state.clone();
	}

	public RC4Cipher(byte[] key, int keyOffset, int keyLen) {
		for (int index = 0; index < 256; index++) {
			state[index] = (byte) index;
		}

		i = j = 0;
		for (int index = 0; index < 256; index++) {
			// The key byte is signed; the & 255 keeps j in 0 to 255 so it can index state.
			j = (short) ((key[i + keyOffset] + state[index] + j) & 255);
			byte t = state[index];
			state[index] = state[j];
			state[j] = t;

			if (++i >= keyLen) {
				i = 0;
			}
		}
		i = j = 0;
	}

	/**
	 * Synchronized because each call advances the shared state and indices; inBuf and outBuf may
	 * be the same array.
	 */
	public synchronized void crypt(byte[] inBuf, int inOff, byte[] outBuf,
			int outOff, int len) {

		while (len-- > 0) {
			i = (short) ((i + 1) & 255);
			byte a = state[i];
			j = (short) ((j + a) & 255);

			byte b = state[j];
			state[i] = b;
			state[j] = a;
			outBuf[outOff++] = (byte) (inBuf[inOff++] ^ state[(a + b) & 255]);
		}
	}

	public void crypt(byte[] inBuf, byte[] outBuf) {
		crypt(inBuf, 0, outBuf, 0, inBuf.length);
	}

	@Override
	public Object clone() {
		// The copy gets the current permutation, but its i and j start at 0.
		return new RC4Cipher(state);
	}
}
