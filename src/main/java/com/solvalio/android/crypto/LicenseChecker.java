/*
 * Checks a hex license key string against either a fixed checksum or a checksum tied to the app's
 * package name, keeping the result in static state shared by every caller. checkLicense runs
 * verifyKey first and falls back to verifyKeyForPackage only when a Context is given. Both decode
 * the key with decodeKey, which reverses the bytes, runs RC4Cipher with a key derived from the
 * synchronization byte and XOR-mixes the result. They then compare its first four bytes with four
 * bytes from a seeded java.util.Random. Failed calls are counted, and once six have failed in a
 * row checkLicense returns false without trying.
 */
package com.solvalio.android.crypto;

import android.content.Context;

import java.math.BigInteger;
import java.util.Random;

final public class LicenseChecker {

	final private static byte[] key = {1, 2, 3, 4 };

	/**
	 * Read once at class load from the JVM system property named Debug; only the exact string true
	 * enables the log helpers.
	 */
	final private static boolean debug = isSystemPropertyTrue("Debug");

	/**
	 * Result of the last verifyKey or verifyKeyForPackage run: 1 after a match, 0 otherwise.
	 */
	private static int verified = 0;
	/**
	 * Consecutive failed checkLicense calls; reset to 0 on any success.
	 */
	private static int failures = 0;

	final public static void log(String s) {
		if (debug)
			System.out.println(s);
	}

	final public static void logError(Throwable err) {
		if (debug)
			err.printStackTrace();
	}

	public static boolean isVerified() {
		return verified == 0;
	}

	final public static boolean checkLicense(String key,
			byte synchronizationKey, Context context) {

		// A prior success short-circuits every later call, whatever key is passed.
		if (verified == 1) {
			return true;
		} else {
			// Six failures in a row return false before any decoding, and since failures only
			// resets on success, every later call also returns false here.
			if (failures > 5) {
				return false;
			}
		}

		// verify checksum
		LicenseChecker.verifyKey(key, synchronizationKey);

		// check again...
		boolean bVerified = (verified == 1);

		// check for package based license
		if ((!bVerified) && (context != null)) {

			// verify package based checksum
			LicenseChecker.verifyKeyForPackage(key, synchronizationKey, context);

			// check again...
			bVerified = (verified == 1);
		}

		// One failure is counted per call, even when both checks ran.
		if (!bVerified) {
			++failures;
		} else {
			failures = 0;
		}

		return bVerified;
	}

	private static byte[] deriveKeyFromByte(byte b) {
		// Seed layout is the fixed high bits, the synchronization byte in bits 8 to 15 and a fixed
		// low byte; for b = 1 the seed is 0xa6d9f0134, and masking with 255 makes b = -1
		// contribute 0xff00 rather than sign-extended ones.
		long seed = 0xa6d9f0000L;

		seed |= (((long) b) & 255) << 8;
		seed |= 0x34;

		Random rand = new Random(seed);

		// Ten values are discarded before the 8 key bytes are drawn, so the key depends on the
		// generator's position as well as the seed.
		for (int i = 0; i < 10; i++)
			rand.nextLong();

		byte[] derived = new byte[8];
		rand.nextBytes(derived);

		return derived;
	}

	/**
	 * java.util.Random is deterministic, so the same seed always yields the same 4 bytes; both
	 * verifiers use them as the expected checksum.
	 */
	private static byte[] deriveKeyFromLong(long seed) {
		Random rand = new Random(seed);

		byte[] derived = new byte[4];
		rand.nextBytes(derived);

		return derived;
	}

	/**
	 * Throws on null; a string that is not hex makes the BigInteger constructor throw, which the
	 * verify methods catch.
	 */
	private static byte[] decodeKey(String p, byte synchronizationKey) throws Exception {
		if (p == null)
			throw new Exception("Invalid Key");

		// convert hex based string to byte[]
		BigInteger bi = new BigInteger(p, 0x10);
		// toByteArray is big-endian two's complement, so it may carry a leading zero byte; shorter
		// results are left-padded to 8 bytes and longer ones keep their length.
		byte[] data = bi.toByteArray();

		// extend to 8 bytes if necessary
		if (data.length < 8) {
			byte[] temp = new byte[8];
			// Example: 5 bytes land at positions 3 to 7, leaving three leading zeros.
			System.arraycopy(data, 0, temp, 8 - data.length, data.length);
			data = temp;
		}

		// reverse order
		data = reverseBytes(data);

		// decrypt using key derived from the synchronization byte
		byte[] derivedKey = deriveKeyFromByte(synchronizationKey);
		RC4Cipher cipher = new RC4Cipher(derivedKey, 0, derivedKey.length);
		// Decrypts in place; RC4 output has the same length as its input.
		cipher.crypt(data, data);

		// decode
		data[0] ^= key[0];
		data[1] ^= key[1];
		data[2] ^= key[2];
		data[3] ^= key[3];
		// From index 4 on, each byte is XORed with an earlier byte, with m cycling 0 to 3, so
		// data[4] ^= data[0], data[5] ^= data[1] and so on.
		int m = 0;
		for (int i = 4; i < data.length; i++) {
			data[i] ^= data[m];
			++m;
			m %= key.length;
		}

		return data;
	}

	private static byte[] reverseBytes(byte[] data) {
		byte[] reverse = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			reverse[i] = data[data.length - i - 1];
		return reverse;
	}

	/**
	 * Treats bytes 6 and 7 of the decoded key as a 16-bit value, scales it and requires bytes 0 to
	 * 3 to equal the Random bytes seeded from the product; decoding always yields at least 8
	 * bytes, so the indexes stay in range.
	 */
	private static final void verifyKey(String key, byte synchronizationKey) {
		try {
			// decode key into data
			byte[] data = decodeKey(key, synchronizationKey);

			// compute checksum
			int val = (data[6] & 255) << 8;
			val += (data[7] & 255);
			// This is int multiplication, so large values wrap; the wrapped result is still a
			// fixed seed for the same input.
			val *= 683423;
			byte[] checksum = deriveKeyFromLong(val);

			// verify
			verified = (checksum[0] == data[0]) && (checksum[1] == data[1])
					&& (checksum[2] == data[2]) && (checksum[3] == data[3]) ? 1
					: 0;
		} catch (Throwable t) {
			verified = 0;
		}
	}

	private static final void verifyKeyForPackage(String key, byte synchronizationKey, Context context) {
		try {
			// decode key into data
			byte[] data = decodeKey(key, synchronizationKey);

			// compute checksum
			int checksum = context.getPackageName().toLowerCase().trim().hashCode();
			checksum *= 748702;
			byte[] checksumData = deriveKeyFromLong(checksum);

			// verify
			verified = (checksumData[0] == data[0]) && (checksumData[1] == data[1])
					&& (checksumData[2] == data[2]) && (checksumData[3] == data[3]) ? 1
					: 0;
		} catch (Throwable t) {
			verified = 0;
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	private static boolean isSystemPropertyTrue(String name) {
		try {
			// Catching Throwable also turns a SecurityException from getProperty into false.
			return "true".equals(System.getProperty(name));
		} catch (Throwable t) {
			return false;
		}
	}
}
