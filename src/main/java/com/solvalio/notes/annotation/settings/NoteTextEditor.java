/*
 * Note properties dialog whose behaviour changes when readOnly is true: a queued ShowKeyboardTask
 * opens the note tab with the keyboard shown, the set button uses the add string, and cancelling
 * deletes the annotation view. onApply copies the annotation colour and its alpha into
 * NoteIconDefaults, but only while those defaults are locked.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.options.BasePropertiesDialog;
import com.solvalio.notes.defaults.NoteIconDefaults;
import com.solvalio.viewer.views.annotation.AnnotationView;

public class NoteTextEditor extends BasePropertiesDialog implements DialogInterface.OnCancelListener {

	public NoteTextEditor(Activity context, AnnotationView pdfView, boolean readOnly) {
		super(context, pdfView, readOnly);

		setOnCancelListener(this);

		if (this.readOnly) {
			// Show the keyboard after setup completes and everything is
			// visible.
			getNoteEdit().post(new ShowKeyboardTask(this));
		}
	}

	@Override
	protected void onApply() {
		if (NoteIconDefaults.locked) {
			NoteIconDefaults.color = annotation.getAnnotationColor();
			NoteIconDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
		}
	}

	@Override
	public Button getSetButton() {
		// The custom button is made only once and only when readOnly is true; every later call
		// falls through to super.getSetButton().
		if (readOnly && setButton == null) {
			setButton = new Button(getContext());
			setButton.setText(StringProvider.getString("add"));
			setButton.setOnClickListener(this);
			return setButton;
		}
		return super.getSetButton();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Without readOnly, cancelling leaves the annotation in place.
		if (readOnly && pdfView != null) {
			pdfView.delete();
		}
	}



}
