package com.solvalio.notes.views.actions;

import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.notes.dialog.SignatureStatusDialog;
import com.solvalio.viewer.views.PageView;

/**
 * Shows the signature dialog for the field of this annotation.
 */
public class ShowOptionsAction extends AnnotationAction {

	public ShowOptionsAction(PdfAnnotation _annot, PageView _host) {
		super(_annot, _host);
	}

	@Override
	protected void applyEdit() {
		// Opens the signature status dialog for this field; throws ClassCastException if the field
		// is not a SignatureField.
		SignatureStatusDialog dlg = new SignatureStatusDialog(getContext(),  (SignatureField)((WidgetAnnotation) annotation).getFormField());
		dlg.show();
	}

}
