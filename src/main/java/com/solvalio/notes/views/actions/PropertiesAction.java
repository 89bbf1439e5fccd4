/*
 * Opens a choice dialog when a choice-field widget is edited, with this action passed to the
 * dialog. It uses the editable dialog when the field's isDoNotSpellCheck flag is set, and the
 * fixed-choice dialog otherwise.
 */
package com.solvalio.notes.views.actions;

import com.solvalio.android.pdf.annotations.widgets.WidgetBase;
import com.solvalio.android.pdf.forms.ChoiceField;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.viewer.dialogs.EditableChoiceDialog;
import com.solvalio.viewer.dialogs.ChoiceDialog;
import com.solvalio.viewer.views.PageView;

/**
 * Shows the editable or the fixed choice dialog for a choice field.
 */
public class PropertiesAction extends AnnotationAction {

	public PropertiesAction(PdfAnnotation _annot, PageView _host) {
		super(_annot, _host);
	}

	@Override
	protected void applyEdit() {
		// The casts throw ClassCastException unless the annotation is a WidgetBase whose field is
		// a ChoiceField.
		if (((ChoiceField)((WidgetBase) getAnnotation()).getField()).isDoNotSpellCheck())
			new EditableChoiceDialog(getContext(), (WidgetBase) getAnnotation(), this).show();
		else
			new ChoiceDialog(getContext(), (WidgetBase) getAnnotation(), this).show();
	}
}
