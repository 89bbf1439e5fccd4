/*
 * List view that keeps its own selected row index, separate from the platform selection, and can
 * post runnables that bring a row into view.
 */
package com.solvalio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvalio.android.util.PageInfo;

public class ScrollableListView extends ListView {
	
	/**
	 * -1 means no row is selected.
	 */
	protected int selectedPosition = -1;
	
	public ScrollableListView(Context context) {
		super(context);
	}
	
	public ScrollableListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setSelectedPosition(int row) {
		setSelectedPosition(row, true);
	}

	/**
	 * With updateTable, the adapter is told its data changed so the rows redraw with the new
	 * selection; this requires a BaseAdapter.
	 */
	public void setSelectedPosition(int row, boolean updateTable) {
		this.selectedPosition = row;
		
		if (updateTable && getAdapter() != null) {
			((BaseAdapter)getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Assumes the adapter's items are PageInfo. Returns an empty string when nothing is selected
	 * or the item is null.
	 */
	public String getSelectedItemText() {
		if (selectedPosition > -1) {
			PageInfo debugPageInfo = ((PageInfo)getAdapter().getItem(selectedPosition));
			if (debugPageInfo != null) {					
				return debugPageInfo.toString();
			}
		}
		
		return "";
	}
	
	/**
	 * A row above the first visible one posts SelectRowRunnable; a row at or past the last visible
	 * one posts ScrollToNextRunnable; rows in between do nothing. Posting runs the work after the
	 * current pass.
	 */
	protected void scrollToPosition(int pos) {
        if (pos < getFirstVisiblePosition()) {
            post(new SelectRowRunnable(this, pos));
        } else if (pos >= getLastVisiblePosition()) {
            post(new ScrollToNextRunnable(this, pos));
        }
    }
}
