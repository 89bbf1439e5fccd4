package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.annotations.NoteAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.RadioGroupField;

public class CheckBox extends CheckWidgetAnnotation implements NoteAnnotation {

    public CheckBox(float pageHeight, AcroField acrofield) {
        super(pageHeight, acrofield);
    }

    @Override
    public void refreshAppearance() {        
        // The appearance state is the title only when findRealField matches it, and "Off"
        // otherwise. It must be set before super.refreshAppearance so the refresh uses it.
        RadioGroupField choice = getValue();
        String fieldName = choice.findRealField();
        if ((fieldName != null) && fieldName.equals(getTitle())) {
            setAppearanceState(fieldName);
        } else {
            setAppearanceState("Off");
        }
        super.refreshAppearance();
        updateWidgetDict();
    }

    /**
     * Get the field that hold the value associated with this check box.
     * @return the field that holds the value of this check box.
     */
    public RadioGroupField getValue() {
        // Throws ClassCastException if widgetDict is not a RadioGroupField.
        return (RadioGroupField) widgetDict;
    }

}
