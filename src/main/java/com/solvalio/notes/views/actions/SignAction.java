/*
 * Signs a signature field in two steps. applyEdit shows a KeyStoreDialog, and when that dialog is
 * dismissed, SignDismissListener passes its path, password and alias to signWith. signWith loads
 * the key store, builds credentials and has the NotesView sign the field. Failures in either step
 * are shown as an error toast.
 */
package com.solvalio.notes.views.actions;

import android.app.Activity;

import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.util.KeyStoreLoader;
import com.solvalio.notes.NotesView;
import com.solvalio.notes.dialog.KeyStoreDialog;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

import java.io.File;
import java.security.KeyStore;

/**
 * Signs the field with credentials loaded from a key store.
 */
public class SignAction extends AnnotationAction {

	public SignAction(PdfAnnotation p_annot, PageView p_view) {
		super(p_annot, p_view);
	}

	/**
	 * This method is package-private so SignDismissListener can call it. The same password both
	 * unlocks the key store and goes, with the alias, into SignatureCredentials.
	 */
	final void signWith(final String p_keystoreFile, final String p_password, final String p_alias) {
		try {
			KeyStore ks = KeyStoreLoader.loadKeyStore(new File(p_keystoreFile), new String(p_password));
			SignatureCredentials credentials = new SignatureCredentials(ks, p_alias, p_password);

			// These casts throw unless the page's view is a NotesView and the field is a
			// SignatureField, and the catch below turns such failures into a toast.
			NotesView doc = (NotesView) pageView.getPdfView();
			doc.signField(((SignatureField)((WidgetAnnotation) annotation).getFormField()), credentials);
		} catch (Exception p_ex) {
			ViewUtils.showErrorToast((Activity) getContext(), p_ex);
		}
	}

	@Override
	protected void applyEdit() {
		try {
			final KeyStoreDialog ksd = new KeyStoreDialog(getContext());
			// The listener is attached before show, so the dismissal that triggers signing is
			// always delivered.
			ksd.setOnDismissListener(new SignDismissListener(this, ksd));
			ksd.show();
		} catch (Exception p_ex) {
			ViewUtils.showErrorToast((Activity) getContext(), p_ex);
		}
	}
}
