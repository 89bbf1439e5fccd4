/*
 * Holds a CompatMenu's items in an ArrayList that asks its adapter to reload after each overridden
 * change.
 */
package com.solvalio.viewer.actionbar.menu;

import android.view.MenuItem;

import java.util.ArrayList;

/**
 * The items of a CompatMenu; every change reloads the adapter showing them, if any.
 */
class MenuItemList extends ArrayList<MenuItem> {
	private static final long serialVersionUID = 1L;
	private final MenuItemAdapter adapter;

	/**
	 * The adapter may be null, and changed then does nothing.
	 */
	MenuItemList(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	private void changed() {
		if (adapter != null)
			adapter.reloadVisibleItems();
	}

	@Override
	public boolean add(MenuItem item) {
		boolean added = super.add(item);
		changed();
		return added;
	}

	@Override
	public void add(int index, MenuItem item) {
		// An index past the end is clamped to size, so the item is appended instead of throwing.
		// For example, index 9 in a 3-item list inserts at 3.
		super.add(Math.min(index, size()), item);
		changed();
	}

	@Override
	public MenuItem remove(int index) {
		MenuItem removed = super.remove(index);
		changed();
		return removed;
	}

	@Override
	public boolean remove(Object item) {
		boolean removed = super.remove(item);
		changed();
		return removed;
	}

	@Override
	public void clear() {
		super.clear();
		changed();
	}
}
