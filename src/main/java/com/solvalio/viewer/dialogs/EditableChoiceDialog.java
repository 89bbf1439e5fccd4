/*
 * Lets the user pick one option of a PDF choice field from a list, or type a custom value. Tapping
 * a list item stores that option; pressing OK or the keyboard's Done action stores the typed text.
 * Both paths store the value with setSingleValue and then close the dialog. When the dialog opens,
 * the field's first value is checked in the list if it matches an option; otherwise its display
 * value is put in the text box. A NoteTextWatcher on the text box runs the field's keystroke
 * handling on each real change and may replace what was typed.
 */
package com.solvalio.viewer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.WidgetBase;
import com.solvalio.android.pdf.forms.ChoiceField;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.views.actions.AnnotationAction;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Vector;

public class EditableChoiceDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	protected ListView listView;

	protected Vector<String> options;
	private Button okButton;
	private EditText customInput;
	
	private AnnotationAction listener;
	private WidgetBase target;
	
	public EditableChoiceDialog(Context context, WidgetBase target, AnnotationAction listener) {
		super(context);

		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// buildLayout creates listView, okButton and customInput, so it must run before they are
		// used.
		setContentView(buildLayout(context));
		listView.setCacheColorHint(Color.BLACK);
		listView.setBackgroundColor(Color.BLACK);

		this.listener = listener;
		this.target = target;
		options = ((ChoiceField) target.getField()).findRealField();

		okButton.setOnClickListener(this);
		customInput.setOnEditorActionListener(this);
		// For each real text change the watcher starts a background lookup, and the result
		// replaces the edited range on the UI thread.
		customInput.addTextChangedListener(new NoteTextWatcher(customInput, this.listener));
		listView.setOnItemClickListener(this);

		ChoiceAdapter ca = new ChoiceAdapter(context, android.R.layout.simple_list_item_single_choice, options);
		listView.setAdapter(ca);

		String value = ((ChoiceField) this.target.getField()).getFirstValue();

		// The raw value is compared with the options here. If nothing matches, e.g. a value typed
		// earlier, x is -1 and the value goes into the text box instead.
		int x = options.indexOf(value);
		if (x > -1) {
			listView.setItemChecked(x, true);
		} else {
			customInput.setText(((ChoiceField) this.target.getField()).getDisplayValueFor(value));
		}

	}

	private View buildLayout(Context context) {
		listView = new ListView(context);
		listView.setDrawSelectorOnTop(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lp);

		okButton = new Button(context);
		okButton.setText(context.getString(android.R.string.ok));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.weight = 0;
		okButton.setLayoutParams(lp2);

		customInput = new EditText(context);
		customInput.setHint(StringProvider.getString("entercustomvalue..."));
		customInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		customInput.setSingleLine(true);
		// Weight 1 lets the text box take the width that the OK button beside it does not use.
		customInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		
		LinearLayout ll2 = new LinearLayout(context);
		ll2.setPadding(ViewUtils.dpToPx(5, context), 0, ViewUtils.dpToPx(5, context), 0);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.addView(customInput);
		ll2.addView(okButton);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The custom-value row sits above the option list.
		ll.addView(ll2);
		ll.addView(listView);
		return ll;
	}

	/**
	 * isCustom selects the source: true stores the text box contents, false stores the option at
	 * the list's checked position.
	 */
	protected void submitSelection(boolean isCustom) {
		try {
			if (isCustom) {
				((ChoiceField) target.getField()).setSingleValue(customInput.getText().toString());
			} else {
				// The item click has already checked the tapped row in single-choice mode, so this
				// is the option the user tapped.
				int x = listView.getCheckedItemPosition();
				((ChoiceField) target.getField()).setSingleValue(options.get(x));
			}
		} catch (PdfException e) {
			ViewUtils.showErrorToast(listener.getDocument().getActivity(), e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(okButton)) {
			submitSelection(true);
			this.dismiss();
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done commits; other editor actions return false so the default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitSelection(true);
			this.dismiss();
			
			
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		submitSelection(false);
		this.dismiss();

	}
}
