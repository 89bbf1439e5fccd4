/*
 * Shows a small editor for one PDF text-field annotation: an EditText above an OK button,
 * preloaded with the field's current value. The constructor builds the layout, then picks the
 * keyboard and line mode from the field's format and multiline flag. OK, Done or Enter on a
 * single-line field all go through commitAndDismiss, which writes the text back to the field and
 * closes the dialog. Touching outside cancels without writing anything.
 */
package com.solvalio.viewer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.TextFieldAnnotation;
import com.solvalio.android.pdf.upload.FieldFormat;
import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.notes.javascript.DateTimeField;
import com.solvalio.notes.views.actions.DateTimeAction;
import com.solvalio.viewer.search.ViewUtils;

/**
 * Dialog for text editing fields.
 */
public class TextInputDialog extends Dialog implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

	/**
	 * The annotation that's being edited.
	 */
	private TextFieldAnnotation annotation;

	/**
	 * Our text field for input.
	 */
	EditText inputField;

	/**
	 * The button that commits the edit.
	 */
	private Button okButton;

	/**
	 * Provides the activity for the keyboard and error messages, and is
	 * handed to the text watcher.
	 */
	DateTimeAction editorModel;

	/**
	 * Create the input dialog.
	 */
	public TextInputDialog(Context context, TextFieldAnnotation annot,  DateTimeAction model) {
		super(context);
		setCanceledOnTouchOutside(true);
		editorModel = model;

		// Window features must be requested before content is set. createLayout also assigns
		// inputField and okButton, which the rest of the constructor relies on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createLayout(context));

		annotation = annot;
		// A numeric field format takes precedence: DigitsKeyListener(true, true) accepts a sign
		// and a decimal point, e.g. "-12.5". Otherwise a numeric JavaScript format with non-null
		// field values gets the phone keypad. Other fields keep the sentence-capitalised text type
		// set in createLayout.
		if (annotation.getTextField().findRealField() == FieldFormat.NUMERIC)
		{
			inputField.setKeyListener(new DigitsKeyListener(true, true));
		} else if (annotation.getTextField().getJSFormat().equals(DateTimeField.JSFormatType.NUMERIC)
			&& (annotation.getTextField().getAction().getFieldValues() != null)) {
			inputField.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		inputField.setOnKeyListener(this);
		inputField.setOnEditorActionListener(this);
		inputField.addTextChangedListener(new NoteTextWatcher(inputField, editorModel));
		// Multiline fields show five lines and leave Enter to the EditText. Single-line fields get
		// a Done action, which onEditorAction turns into a commit.
		if (annotation.isMultiline()) {
			inputField.setSingleLine(false);
			inputField.setLines(5);
		} else {
			inputField.setSingleLine(true);
			inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		// Blank stored values are skipped, so the field starts empty.
		if (!ViewUtils.isBlank(annotation.getTextField().getValue())){
			inputField.getText().append(annotation.getTextField().getValue());
		}

		// Show the soft keyboard once the input field has been posted to.
		inputField.post(new ShowKeyboardRunnable(this));

		okButton.setOnClickListener(this);
	}

	/**
	 * Create and return the layout for this dialog.
	 */
	private View createLayout(Context context) {
		int padding = ViewUtils.dpToPx(5, context);

		inputField = new EditText(context);
		inputField.setPadding(padding, padding, padding, 0);
		inputField.setGravity(Gravity.TOP);
		inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		inputField.setEms(15);
		inputField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		okButton = new Button(context);
		okButton.setText(context.getResources().getString(android.R.string.ok));
		okButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		okButton.setPadding(padding, 0, padding, 0);

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(inputField);
		layout.addView(okButton);

		return layout;
	}

	/**
	 * Save the value from the text field and close the dialog.
	 */
	private void commitAndDismiss() {
		// Dismissal happens even when saveValue hit an error, so a rejected value is dropped after
		// the toast.
		saveValue();
		dismiss();
	}

	/**
	 * Set value on the annotation.
	 */
	private void saveValue() {
		try {
			// The text is written unchanged. A PdfException is reported as an error toast on the
			// document's activity instead of being propagated.
			annotation.getTextField().setValue(inputField.getText().toString());
		} catch (PdfException pe) {
			ViewUtils.showErrorToast(editorModel.getDocument().getActivity(), pe);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(okButton)) {
			commitAndDismiss();
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done is ignored for multiline fields. Returning true consumes the action after
		// committing.
		if (actionId == EditorInfo.IME_ACTION_DONE && !annotation.isMultiline()) {
			commitAndDismiss();
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down counts, so one Enter press commits once. In multiline fields Enter returns
		// false and passes through to the EditText.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!annotation.isMultiline() && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				commitAndDismiss();
				return true;
			}
		}
		return false;
	}
}
