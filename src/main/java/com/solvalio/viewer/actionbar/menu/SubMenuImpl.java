/*
 * Routes every header and icon setter to the owning MenuItem, so the submenu keeps no header state
 * of its own and getItem shows the result.
 */
package com.solvalio.viewer.actionbar.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * The submenu of a CompatMenu item: a CompatMenu of its own whose header is its item.
 */
public class SubMenuImpl extends CompatMenu implements SubMenu {
	private final MenuItem item;

	public SubMenuImpl(Context context, MenuItem item) {
		super(context);
		this.item = item;
	}

	@Override
	public SubMenu setHeaderTitle(int titleRes) {
		item.setTitle(titleRes);
		return this;
	}

	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		item.setTitle(title);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(Drawable icon) {
		item.setIcon(icon);
		return this;
	}

	@Override
	public SubMenu setHeaderView(View view) {
		// The header view is kept as the item's action view.
		item.setActionView(view);
		return this;
	}

	@Override
	public void clearHeader() {
		// Clears all three header parts at once by setting them to null on the item.
		item.setTitle(null);
		item.setIcon(null);
		item.setActionView(null);
	}

	@Override
	public SubMenu setIcon(int iconRes) {
		// When the item is a MenuItemImpl, an id of 0 clears the icon.
		item.setIcon(iconRes);
		return this;
	}

	@Override
	public SubMenu setIcon(Drawable icon) {
		item.setIcon(icon);
		return this;
	}

	@Override
	public MenuItem getItem() {
		return item;
	}
}
