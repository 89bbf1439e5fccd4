/*
 * Dialog that shows a list of strings as single-choice rows and checks the row equal to
 * initialValue at the start. Tapping a row stores its string and dismisses the dialog. If the
 * dialog closes any other way, getSelectedValue stays null. Subclasses can replace the view or the
 * adapter through the protected factory methods.
 */
package com.solvalio.notes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Vector;

public class ListChoiceDialog extends Dialog implements AdapterView.OnItemClickListener {
	protected Vector<String> items;
	protected String initialValue;
	protected ListView listView;
	protected String selectedValue;
	
	public ListChoiceDialog(Context context, String initialValue, Vector<String> items) {
		super(context);
		// setUp runs from the constructor, so overrides of createListView and createAdapter
		// execute before any subclass constructor body or field initialiser.
		setUp(context, initialValue, items);
	}
	
	private void setUp(Context context, String initialValue, Vector<String> items) {
		setCanceledOnTouchOutside(true);
		this.items = items;
		this.initialValue = initialValue;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// createListView has to assign listView, because the lines after it use that field
		// directly.
		setContentView(createListView(context));
		ListAdapter adapter = createAdapter(context);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// indexOf matches with equals; an initialValue that is not in items gives -1, which is
		// passed on as it is.
		listView.setItemChecked(this.items.indexOf(initialValue), true);
	}
	
	/**
	 * The default rows use the platform single-choice layout and follow the order of items, which
	 * onItemClick relies on.
	 */
	protected ListAdapter createAdapter(Context context) {
		return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items);
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}

	protected View createListView(Context context) {
		listView = new ListView(context);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setDrawSelectorOnTop(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(listView);
		
		return layout;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The clicked position indexes items directly, so a replacement adapter must keep the same
		// order and count.
		selectedValue = items.get(index);
		dismiss();
	}
}
