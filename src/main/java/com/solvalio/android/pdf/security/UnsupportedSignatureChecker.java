package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.util.StringProvider;

/**
 * Checker for a signature whose filter and sub filter no checker handles. The status is tested,
 * carries the error that names the signature type, and its report says only that; the document
 * bytes are ignored.
 */
public class UnsupportedSignatureChecker extends DefaultSignatureStatusProvider {
	private SignatureStatus status;

	public UnsupportedSignatureChecker(String filter, String subFilter) {
		final String message = "Unsupported signature type " + filter + "/" + subFilter;
		status = new SignatureStatus() {
			@Override
			public String buildReport() {
				// nothing was checked, so none of the usual lines apply
				return StringProvider.getString("SignatureValidityIsUnknown") + ":\n- " + message + ".";
			}
		};
		status.setTested(true);
		status.setError(new PdfException(message), message);
	}

	@Override
	public SignatureStatus getResult() {
		return status;
	}
}
