/*
 * Click handler that opens a CertificateDialog on the certificates from the signature's handler,
 * using the owning status dialog's context; each click builds a new dialog.
 */
package com.solvalio.notes.dialog;

import android.view.View;

import com.solvalio.android.pdf.forms.SignatureField;

class CertificateDetailsListener implements View.OnClickListener {
	final SignatureStatusDialog owner;
	private final SignatureField signature;

	CertificateDetailsListener(SignatureStatusDialog owner, SignatureField signature) {
		this.owner = owner;
		this.signature = signature;
	}

	@Override
	public void onClick(View v) {
		new CertificateDialog(owner.getContext(), signature.getSignatureHandler().getCertificates()).show();
	}
}
