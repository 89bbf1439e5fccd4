/*
 * Adapts a CompatMenu's visible top-level items to list rows laid out from menu_list_item. setMenu
 * stores the menu and rebuilds the list, and each row copies its item's enabled state, visibility
 * and icon.
 */
package com.solvalio.viewer.actionbar.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

import java.util.List;

final class MenuItemAdapter extends ArrayAdapter<MenuItem> {
	private Menu menu;
	
	public MenuItemAdapter(Context context) {
		super(context, R.layout.menu_list_item);
	}
	
	public void reloadVisibleItems() {
		clear();
		
		// With no menu set, the list stays empty; a non-null menu must be a CompatMenu.
		List<MenuItem> items = menu == null ? null : ((CompatMenu) menu).getItems();
		if (items != null) {				
			for (MenuItem m : items)
				if (m.isVisible())
					add(m);
		}
	}
	
	public void setMenu(Menu menu) {
		this.menu = menu;
		
		reloadVisibleItems();
	}
	
	@Override
	public long getItemId(int position) {
		// The menu item id serves as the row id, so click handlers get the menu id directly.
		return getItem(position).getItemId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		
		MenuItem item = getItem(position);
		
		v.setEnabled(item.isEnabled());
		v.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
		v.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// The 10 dp left padding is converted to pixels for the current display density on every
		// bind.
		v.setPadding(ViewUtils.dpToPx(10, getContext()), 0, 0, 0);
		return v;
	}
}
