package com.solvalio.android.pdf.security;

import java.util.Locale;

/**
 * Object identifiers of the digest and key algorithms that signatures use, looked up by their JCA
 * names ("SHA256", "RSA").
 */
public class AlgorithmOids {
	private static final String[][] DIGESTS = {
		{ "MD5", "1.2.840.113549.2.5" },
		{ "SHA1", "1.3.14.3.2.26" },
		{ "SHA256", "2.16.840.1.101.3.4.2.1" },
		{ "SHA384", "2.16.840.1.101.3.4.2.2" },
		{ "SHA512", "2.16.840.1.101.3.4.2.3" },
	};

	private static final String[][] KEYS = {
		{ "RSA", "1.2.840.113549.1.1.1" },
		{ "DSA", "1.2.840.10040.4.1" },
		{ "EC", "1.2.840.10045.2.1" },
	};

	/**
	 * Returns the OID of a digest, "SHA256" or "SHA-256" alike, or null when it is not known.
	 */
	public static String getDigestOid(String digestName) {
		return lookup(DIGESTS, digestName.replace("-", ""));
	}

	/**
	 * Returns the OID of a public key algorithm ("RSA", "DSA", "EC"), or null when it is not known.
	 */
	public static String getKeyAlgorithmOid(String keyAlgorithm) {
		return lookup(KEYS, keyAlgorithm);
	}

	private static String lookup(String[][] table, String name) {
		String key = name.toUpperCase(Locale.ROOT);
		for (String[] row : table) {
			if (row[0].equals(key)) {
				return row[1];
			}
		}
		return null;
	}
}
