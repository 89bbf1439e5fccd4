package com.solvalio.notes.views;

import android.content.Context;
import android.widget.EditText;

/**
 * Read-only field that shows a choice; its owner opens a chooser on touch. It takes no keys and
 * brings up no soft keyboard.
 */
public class UnEditableEditText extends EditText {

	public UnEditableEditText(Context context) {
		super(context);
		setKeyListener(null);
		setFocusable(false);
	}
}
