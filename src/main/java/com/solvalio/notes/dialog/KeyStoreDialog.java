/*
 * Dialog that collects a keystore path, an alias and a password in fields stacked under labels
 * inside a scroll view. The constructor builds the layout once, and each field is created lazily
 * by its getter, so buildLayout and later callers share the same instances. Pressing OK dismisses
 * the dialog and leaves the typed text in place. Cancelling, including a touch outside the window,
 * goes through ClearFieldsListener, which empties all three fields.
 */
package com.solvalio.notes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;

public class KeyStoreDialog extends Dialog implements View.OnClickListener {
	private Button okButton;
	/**
	 * Package-private so that ClearFieldsListener can clear them; each stays null until its getter
	 * first runs, and buildLayout calls every getter during construction.
	 */
	EditText pathField, aliasField, passwordField;
	
	public KeyStoreDialog(Context context) {
		super(context);
		// Touching outside cancels rather than dismisses, so it also reaches the cancel listener
		// set below and clears the fields.
		setCanceledOnTouchOutside(true);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildLayout());
		
		setOnCancelListener(new ClearFieldsListener(this));
	}

	/**
	 * Builds, from top to bottom: path label, path field, alias label, alias field, password
	 * label, password field and a centred OK button. Every label except the first, and the button,
	 * gets a top margin equal to the padding. All sizes come from ViewUtils.dpToPx, and the alias
	 * and password fields share the gmailLength width.
	 */
	private View buildLayout() {		
		int padding = ViewUtils.dpToPx(5, getContext());
		int textFieldLength = ViewUtils.dpToPx(150, getContext());
		int buttonLength = ViewUtils.dpToPx(ViewUtils.buttonSize, getContext());
		int gmailLength = ViewUtils.dpToPx(100, getContext());
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);	
		layout.setPadding(padding, padding, padding, padding);
			
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(textParams);
		textView.setText(StringProvider.getString("p12path"));
		textView.setTextColor(Color.LTGRAY);
		layout.addView(textView);
		
		LayoutParams pathparams = new LayoutParams(textFieldLength, LayoutParams.WRAP_CONTENT);
		pathparams.weight = 1.0f;
		getPathField().setLayoutParams(pathparams);
		layout.addView(getPathField());
		
		LayoutParams aliaslevel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		aliaslevel.setMargins(0, padding, 0, 0);
		textView = new TextView(getContext());
		textView.setLayoutParams(aliaslevel);
		textView.setText(StringProvider.getString("alias"));
		textView.setTextColor(Color.LTGRAY);
		layout.addView(textView);
		
		LayoutParams aliasTxtparams = new LayoutParams(gmailLength, LayoutParams.WRAP_CONTENT);
		getAliasField().setLayoutParams(aliasTxtparams);
		layout.addView(getAliasField());
		
		LayoutParams passwordparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordparams.setMargins(0, padding, 0, 0);
		textView = new TextView(getContext());
		textView.setLayoutParams(passwordparams);
		textView.setText(StringProvider.getString("Password"));
		textView.setTextColor(Color.LTGRAY);
		layout.addView(textView);
		
		LayoutParams gmailparams = new LayoutParams(gmailLength, LayoutParams.WRAP_CONTENT);
		getPasswordField().setLayoutParams(gmailparams);
		layout.addView(getPasswordField());
		
		LayoutParams okButtonParams = new LayoutParams(buttonLength, LayoutParams.WRAP_CONTENT);
		okButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
		okButtonParams.setMargins(0, padding, 0, 0);
		getOkButton().setLayoutParams(okButtonParams);
		layout.addView(getOkButton());
		
		// The scroll view keeps the whole form reachable when the window is shorter than its
		// content.
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(layout);
		
		return scrollView;
	}

	/**
	 * Created on first use with this dialog as its click listener, so the identity check in
	 * onClick compares against this same instance.
	 */
	private Button getOkButton() {
		if (okButton == null) {
			okButton = new Button(getContext());
			okButton.setText(android.R.string.ok);
			okButton.setOnClickListener(this);
		}

		return okButton;
	}

	/**
	 * Created lazily, so the layout and outside callers all work on one shared field.
	 */
	public EditText getPathField() {
		if (pathField == null) {
			pathField = new EditText(getContext());
			pathField.setSingleLine();
		}
		return pathField;
	}

	public EditText getAliasField() {
		if (aliasField == null) {
			aliasField = new EditText(getContext());
			aliasField.setSingleLine();
		}
		return aliasField;
	}

	public EditText getPasswordField() {
		if (passwordField == null) {
			passwordField = new EditText(getContext());
			// The password input type plus the transformation method mask the typed characters on
			// screen.
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordField.setTransformationMethod(new PasswordTransformationMethod());
		}
		return passwordField;
	}

	@Override
	public void onClick(View view) {
		// Only the OK button has this listener. Calling dismiss does not fire the cancel listener,
		// so the entered text survives.
		if (view == getOkButton())
			dismiss();

	}
}
