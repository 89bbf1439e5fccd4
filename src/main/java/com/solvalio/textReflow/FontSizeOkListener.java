/*
 * Handles OK in the font size dialog by parsing the typed text as a float and, when it is
 * positive, setting it as the layout's target size and then committing it.
 */
package com.solvalio.textReflow;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

 class FontSizeOkListener implements DialogInterface.OnClickListener {

	FontSizeOkListener(TextReflowLayout view, EditText input) {
		this.view = view;
		this.input = input;
	}

	final TextReflowLayout view;

	private final EditText input;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Editable editable = input.getText();
        // Empty text is skipped; text that does not parse, such as "abc", throws, and the empty
        // catch leaves the font size unchanged.
        if ( (editable != null) && (editable.toString() != null) && !editable.toString().equals("")) {
            boolean resultIsValid = true;
            try {
                float pointSize = Float.parseFloat(editable.toString());
                resultIsValid = (pointSize > 0.0f);
                if (resultIsValid) {                    // apply the font size entered by the user
                    view.setTargetFontSize(pointSize);
                    view.applyFontSize(0);
                }
            } catch (Exception e) {

            }
        }		
	}
}
