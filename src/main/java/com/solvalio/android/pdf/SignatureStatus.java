/*
 * Collects the outcome of checking one signature as independent flags plus an optional error, and
 * turns them into a validity verdict and a localized text report. Every check starts as passing
 * except tested and identityVerified. A fresh status is therefore never valid until a verifier
 * marks it tested and its identity verified.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.util.StringProvider;

public class SignatureStatus {	
	private boolean tested = false;
	
	private boolean objectValid = true;
	private boolean documentUnmodified = true;
	private boolean notRevoked = true;
	private boolean notExpired = true;
	private boolean timestampSecure = true;
	private boolean chainValid = true;
	private boolean identityVerified = false;
	
	private boolean contentAdded = false;
	
	private Throwable error;
	private String errorMessage;
	
	
	public void setError(Throwable error, String errorMessage) {
		this.error = error;
		this.errorMessage = errorMessage;
	}

	public void setChainValid(boolean chainValid) {
		this.chainValid = chainValid;
	}

	/**
	 * Stricter than the absence of problems: it also needs tested, identityVerified, notExpired
	 * and timestampSecure to be true, and no content to have been added.
	 */
	public boolean isValid() {
		return error == null && tested && !contentAdded && objectValid && chainValid && notRevoked && documentUnmodified && notExpired && timestampSecure && identityVerified;
	}

	public void setNotRevoked(boolean notRevoked) {
		this.notRevoked = notRevoked;
	}

	/**
	 * Only an error, an invalid object, modification, revocation or a broken chain count here.
	 * Expiry, timestamp and identity gaps do not, so an untested status has no problems and is
	 * still not valid.
	 */
	public boolean hasProblems() {
		 return error != null || !objectValid || !documentUnmodified || !notRevoked || !chainValid;
	}

	public void setDocumentUnmodified(boolean documentUnmodified) {
		this.documentUnmodified = documentUnmodified;
	}

	public boolean getIdentityVerified() {
		return identityVerified;
	}

	public String buildReport() {
		StringBuffer ret = new StringBuffer();
		

		// The headline reads valid, or "unknown" when the core checks all pass, or otherwise not
		// valid. Example: a tested status where everything passes but the identity is unverified
		// gives "unknown", followed by the unmodified-document line and the unverifiable-identity
		// line.
		if (isValid()) {
			ret.append(StringProvider.getString("SignatureIsValid") + ": ");
		} else if (objectValid && documentUnmodified && notRevoked && chainValid) {
			ret.append(StringProvider.getString("SignatureValidityIsUnknown") + ": ");
		} else {
			ret.append(StringProvider.getString("SignatureIsNotValid") + ": ");
		}
		
		// An untested status reports only that fact and skips every detail line.
		if (!tested) {
			ret.append("\n- " + StringProvider.getString("SignatureNotTested"));
		} else {
			// Exactly one of these modification lines is added, with the conditions checked in
			// this order.
			if (!objectValid)
				ret.append("\n-" + StringProvider.getString("SignatureObjectIsInvalid"));
			else if (!documentUnmodified) {
				ret.append("\n- " + StringProvider.getString("DocumentModified"));
			} else if (contentAdded) 
				ret.append("\n- " + StringProvider.getString("OriginalContentNotModifiedButContentAdded"));
			else 
				ret.append("\n- " + StringProvider.getString("DocumentNotModified"));
			
			if (!chainValid)
				ret.append("\n- " + StringProvider.getString("InvalidCertificatesInChain"));

			if (!notRevoked)
				ret.append("\n- " + StringProvider.getString("OneOfCertificatesRevoked"));
			
			if (!notExpired)
				ret.append("\n- " + StringProvider.getString("CertificateExpiredOrNotValid"));
			
			if (!timestampSecure)
				ret.append("\n- " + StringProvider.getString("SignatureTimestampNotSecure"));
			
			// The identity line appears only when the chain is valid, because an invalid chain
			// already has its own line.
			if (chainValid && !identityVerified)
				ret.append("\n- " + StringProvider.getString("SignersIdentityNotVerifiable"));
		}
		
		return ret.toString();
	}

	public void setNotExpired(boolean notExpired) {
		this.notExpired = notExpired;		
	}

	public Throwable getError() {
		return error;
	}

	public void setIdentityVerified(boolean identity) {
		this.identityVerified = identity;;
	}

	public void setObjectValid(boolean objectValid) {
		this.objectValid = objectValid;
	}

	public void setTested(boolean tested) {
		this.tested = tested;
	}

	public void setContentAdded(boolean addedContent) {
		this.contentAdded = addedContent;
	}

}
