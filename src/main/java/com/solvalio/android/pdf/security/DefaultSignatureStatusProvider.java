/*
 * Acts as the signature checker when the BouncyCastle provider is missing: one status, built at
 * class load, marked tested and given a missing-provider error, is shared by every instance.
 * getResult, update, verify and validate all return that status unchanged, while getCertificates
 * returns null.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.SignatureStatus;

import java.security.cert.Certificate;

public class DefaultSignatureStatusProvider implements SignatureChecker {
	private static SignatureStatus status;

	static {
		status = new MissingProviderStatus();
		status.setTested(true);
		status.setError(new PdfException("Missing BouncyCastle Provider."), "Missing BouncyCastle Provider.");
	}

	@Override
	public SignatureStatus getResult() {
		return status;
	}

	@Override
	public SignatureStatus update(byte[] data, int startIdx, int endIdx) {
		return getResult();
	}

	@Override
	public SignatureStatus verify() {
		return getResult();
	}

	@Override
	public SignatureStatus validate() {
		return getResult();
	}

	@Override
	public Certificate[] getCertificates() {
		return null;
	}
}
