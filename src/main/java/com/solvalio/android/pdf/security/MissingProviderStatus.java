/*
 * Status whose report always states that validity is unknown because the provider is missing.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.SignatureStatus;

class MissingProviderStatus extends SignatureStatus {
	@Override
	public String buildReport() {
		return "Signature validity is UNKNOWN:\n- Missing BouncyCastle Provider.";
	}
}
