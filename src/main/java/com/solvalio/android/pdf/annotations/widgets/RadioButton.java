/*
 * Radio-button widget whose appearance state follows the radio field's selection and which never
 * reports itself as a required field.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.annotations.CommentAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.RadioField;

public class RadioButton extends CheckWidgetAnnotation implements CommentAnnotation {

	public RadioButton(float pageHeight, AcroField field) {
		super(pageHeight, field);
	}
	
	@Override
	public void refreshAppearance() {
		// The state is set before super.refreshAppearance runs: the button uses its title as state
		// when findRealField returns that title, and Off otherwise.
		String real = ((RadioField)widgetDict).findRealField();
		if (real != null && real.equals(getTitle())){
			setAppearanceState(real);
		}
		else {
			setAppearanceState("Off");
		}
	
		super.refreshAppearance();
		updateWidgetDict();
	}
	
	@Override
	public boolean isFieldRequired() {		
		return false;
	}
}
