/*
 * Shows the options of a PDF choice field in a list and writes the user's choice back to the
 * field. When isCombo is true the list allows several checks and an OK button commits them;
 * otherwise the list is single choice, OK is hidden, and tapping an item commits at once. In both
 * cases the field's current values are first turned into display values and checked in the list.
 * submitSelection turns the checked positions into indices, maps them to export values with
 * getExportValuesAt and stores them with setSelected. Any PdfException is shown as an error toast.
 */
package com.solvalio.viewer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.WidgetBase;
import com.solvalio.android.pdf.forms.ChoiceField;
import com.solvalio.notes.views.actions.AnnotationAction;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Vector;

/**
 * 
 * This class creates a dialog listing the options of a choice field and
 * stores the selected ones.
 *
 */
public class ChoiceDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected ListView listView;

	protected Vector<String> options;
	private Button okButton;
	
	private AnnotationAction listener;
	private WidgetBase target;
	
	public ChoiceDialog(Context context, WidgetBase target, AnnotationAction listener) {
		super(context);

		setCanceledOnTouchOutside(true);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// buildLayout assigns listView and okButton, so it must run before the lines that follow
		// use them.
		setContentView(buildLayout(context));
		listView.setCacheColorHint(Color.BLACK);
		listView.setBackgroundColor(Color.BLACK);


		this.target = target;
		// List positions are indices into this vector, which is what lets submitSelection map
		// positions back to export values.
		options = ((ChoiceField) this.target.getField()).findRealField();
		// The multi-choice mode set in buildLayout is kept only in this branch; the other branch
		// switches the list to single choice.
		if (((ChoiceField) this.target.getField()).isCombo()) {
			ChoiceAdapter ca = new ChoiceAdapter(context, android.R.layout.simple_list_item_multiple_choice, options);
			listView.setAdapter(ca);

			// set the previous
			Vector<String> previous = ((ChoiceField) this.target.getField()).getKids();
			Vector<String> previousValues = new Vector<String>();
			for (String s : previous) {
				String value = ((ChoiceField) this.target.getField()).getDisplayValueFor(s);
				previousValues.add(value);
			}

			for (String s : previousValues) {
				int x = options.indexOf(s);
				listView.setItemChecked(x, true);
			}

		} else {
			// Without an OK button, the item click listener is the only way to commit a choice.
			okButton.setVisibility(View.GONE);
			listView.setOnItemClickListener(this);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			ChoiceAdapter ca = new ChoiceAdapter(context, android.R.layout.simple_list_item_single_choice, options);
			listView.setAdapter(ca);

			String value = ((ChoiceField) this.target.getField()).getFirstValue();
			value = ((ChoiceField) this.target.getField()).getDisplayValueFor(value);

			int x = options.indexOf(value);

			listView.setItemChecked(x, true);
		}

		okButton.setOnClickListener(this);

	}

	private View buildLayout(Context context) {
		listView = new ListView(context);
		listView.setDrawSelectorOnTop(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		listView.setLayoutParams(lp);

		okButton = new Button(context);
		okButton.setText(context.getString(android.R.string.ok));
		okButton.setPadding(ViewUtils.dpToPx(5, context), 0, ViewUtils.dpToPx(5, context), 0);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp3.weight = 0;
		okButton.setLayoutParams(lp3);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		ll.addView(listView);
		ll.addView(okButton);
		return ll;
	}

	protected void submitSelection() {
		try {
			ChoiceField cf = ((ChoiceField) target.getField());
			
			Vector<Integer> selected = new Vector<Integer>();
			// Single mode has one checked position. In multiple mode every option index is tested,
			// e.g. with options A, B, C and B and C checked, the indices are 1 and 2.
			if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
				selected.add(listView.getCheckedItemPosition());
			} else {
				SparseBooleanArray checks = listView.getCheckedItemPositions();
				for (int i = 0; i < options.size(); i++) {
					if (checks.get(i)) {
						selected.add(i);
					}
				}
			}
			
			int[] indicies = new int[selected.size()];
			for (int i = 0; i < selected.size(); i++) {
				indicies[i] = selected.get(i);
			}
			
			// Indices become the field's export values, which may differ from the labels shown in
			// the list.
			cf.setSelected(cf.getExportValuesAt(indicies));
		} catch (PdfException e) {
			ViewUtils.showErrorToast(listener.getDocument().getActivity(), e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(okButton)) {
			submitSelection();
			this.dismiss();
		}

	}

	/**
	 * Registered only in single-choice mode, so a tap there commits that one item and closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		submitSelection();
		this.dismiss();

	}
}
