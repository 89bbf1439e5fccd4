package com.solvalio.notes.dialog;

import android.view.View;
import android.widget.TabHost;

import java.security.cert.X509Certificate;

/**
 * Supplies a certificate tab's content: the dialog builds the view once, at construction, and
 * every createTabContent call returns that same view.
 */
class CertificateTabFactory implements TabHost.TabContentFactory {
	final CertificateDialog certificateDialog;
	View view;

	CertificateTabFactory(CertificateDialog certificateDialog, X509Certificate certificate) {
		this.certificateDialog = certificateDialog;
		view = certificateDialog.buildCertificateView(certificate);
	}

	@Override
	public View createTabContent(String tag) {
		return view;
	}

}
