package com.solvalio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.actionbar.menu.CompatMenu;
import com.solvalio.viewer.actionbar.menu.ItemClickListener;
import com.solvalio.viewer.actionbar.menu.OverflowPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that acts as a spinner. A tap lists the items in an OverflowPopup anchored to this view
 * and reports picks to selectionListener.
 */
public class LegacySpinner extends TextView implements View.OnClickListener {

	private List<CharSequence> items;
	private ItemClickListener selectionListener;	
	private int selectedPosition = -1;
	
	public LegacySpinner(Context context, AttributeSet attrs) {
		// This constructor leaves selectionListener null until setSelectionListener is called.
		super(context, attrs, R.attr.actionbarCompatTitleStyle);
		setBackgroundResource(R.drawable.spinner_background_holo_dark);
		setClickable(true);
		setOnClickListener(this);
	}
	
	public LegacySpinner(Context context, AttributeSet attrs, int defStyle, ItemClickListener selectionListener) {
		super(context, attrs, defStyle);
		this.selectionListener = selectionListener;
		setBackgroundResource(R.drawable.spinner_background_holo_dark);
		setClickable(true);
		setOnClickListener(this);
	}
	
	/**
	 * Sets the selected item and shows its text
	 * 
	 * @param row
	 *            The index of the item in the list.
	 */
	public void setSelection(int row) {
		// items must be set and row must be in range. Neither is checked here.
		setText(this.items.get(row));
		this.selectedPosition = row;
	}
	
	public void setSelectionListener(ItemClickListener selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	/**
	 * Adds the items for the spinner implicitly setting the selection (if selection is true)
	 * 
	 * @param list
	 *            The ArrayList of CharSequence items
	 * @param setSelection
	 *            Implicitly sets the selection of the spinner to the first item
	 */
	public void setItems(List<CharSequence> list, boolean setSelection) {
		// The list is stored, not copied, so later changes by the caller show up on the next
		// click.
		this.items = list;
		// An empty list leaves the text and selectedPosition unchanged.
		if (this.items.size() > 0 && setSelection) {
			setSelection(0);
		}
	}
	
	/**
	 * Adds the items for the spinner implicitly setting the selection to the first item
	 * 
	 * @param strings
	 *            A list of Strings to be used as items
	 */
	public void setItems(String[] strings) {
		setItems(strings, true);
	}
	
	/**
	 * Adds the items for the spinner
	 * 
	 * @param strings
	 *            A list of Strings to be used as items
	 * @param setSelection
	 *            Implicitly sets the selection of the spinner to the first item
	 */
	public void setItems(String[] strings, boolean setSelection) {
		// A null array throws NullPointerException in the loop.
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		for (String str : strings) {
			list.add(str);
		}
		setItems(list, setSelection);
	}

	@Override
	public void onClick(View v) {
		// The menu is rebuilt from items on every click, and each item is added with its index.
		// Clicking before setItems throws NullPointerException.
		CompatMenu spinnerMenu = new CompatMenu(this.getContext());
		
		for (int i = 0; i < this.items.size(); i++) {
			spinnerMenu.addItem(i, this.items.get(i));
		}
		
		OverflowPopup popup = new OverflowPopup(this.getContext(), v);
		popup.setItemClickListener(selectionListener);
		popup.setMenu(spinnerMenu);
		popup.showAnchored();
	}
}
