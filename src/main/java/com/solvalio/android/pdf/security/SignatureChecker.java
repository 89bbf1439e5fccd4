package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.SignatureStatus;

import java.security.cert.Certificate;

/**
 * Exposes methods that are used to check and verify the various types of signatures in PDF.
 */
public interface SignatureChecker {
	/**
	 * Get result.
	 */
	public SignatureStatus getResult();
	/**
	 * Update the checker with more bytes of the binary document for checking signatures.
	 */
	public SignatureStatus update(byte[] bytes, int startByte, int length);
	/**
	 * Verify to ensure the exact binary bytes of the signed document have been verified.
	 */
	public SignatureStatus verify();
	/**
	 * Perform a check on the contents of the signature.
	 */
	public SignatureStatus validate();
	/**
	 * Get an array of certificates associated with the signature.
	 */
	public Certificate[] getCertificates();
}
