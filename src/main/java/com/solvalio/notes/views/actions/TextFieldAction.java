package com.solvalio.notes.views.actions;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.CheckBox;
import com.solvalio.android.pdf.annotations.widgets.CheckWidgetAnnotation;
import com.solvalio.android.pdf.annotations.widgets.RadioButton;
import com.solvalio.android.pdf.forms.RadioGroupField;
import com.solvalio.android.pdf.forms.RadioField;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

public class TextFieldAction extends AnnotationAction {

	public TextFieldAction(PdfAnnotation p_annot, PageView p_view) {
		super(p_annot, p_view);
		
	}
	
	/**
	 * A radio button sets the value of its field, a check box sets its value; other annotation
	 * types are left unchanged. Errors are shown as a toast.
	 */
	private void setFieldValue(String st){
		try {
			if (annotation instanceof RadioButton)
				((RadioField)getFormField().getFormField()).setValueAndNotify(st);
			else if (annotation instanceof CheckBox)
				((RadioGroupField)getFormField().getFormField()).setValueAndNotify(st);
		} catch (PdfException e) {
			ViewUtils.showErrorToast(getDocument().getActivity(), e);
		}
	}
	
	private CheckWidgetAnnotation getFormField() {
		return (CheckWidgetAnnotation)annotation;
	}

	@Override
	protected void applyEdit() {

		// Only null when no annotation is set; then nothing happens.
		if (getFormField() == null)
			return;
		String st=null;
		
		st = getFormField().getTitle(); 

		// Switches the field to this widget's title. A radio button already in that state is
		// turned "off"; a check box already in that state is left as it is.
		if (!getFormField().getAppearanceState().equals(st))
			setFieldValue(st);
		else if (annotation instanceof RadioButton)
			// if current selection is the same, set to off
			setFieldValue("off");
		
	}

}
