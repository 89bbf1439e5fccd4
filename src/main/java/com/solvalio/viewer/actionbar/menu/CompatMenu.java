/*
 * Provides an in-memory Menu used where no platform menu exists: the compat delegate inflates into
 * it, and the adapter reads its visible items. Items are MenuItemImpl objects held in a
 * MenuItemList built with an optional adapter. Only id lookup searches nested submenus; visibility
 * checks, size and the group operations use top-level items. Shortcut, intent and identifier
 * actions are accepted but do nothing.
 */
package com.solvalio.viewer.actionbar.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.List;

public class CompatMenu implements Menu {
	private final List<MenuItem> items;
	private final Context context;
	
	@SuppressWarnings("unused")
	private boolean qwertyMode;
	
	/**
	 * No adapter is attached when the menu is built this way.
	 */
	public CompatMenu(Context context) {
		this(context, null);
	}
	
	public CompatMenu(Context context, MenuItemAdapter adapter) {
		items = new MenuItemList(adapter);
		this.context = context;
	}
	
	public MenuItem addItem(int i, CharSequence title) {
		return add(Menu.NONE, i, Menu.NONE, title);
	}
	
	public List<MenuItem> getItems() {
		return items;
	}
	
	@Override
	public MenuItem add(int titleRes) {
		return add(Menu.NONE, Menu.NONE, Menu.NONE, titleRes);
	}
	
	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// Plain adds always append to the end, whatever order value is given.
		MenuItem item = new MenuItemImpl(context)
								.setGroupId(groupId)
								.setItemId(itemId)
								.setOrder(order)
								.setTitle(titleRes);
		
		items.add(item);		
		return item;
	}
	
	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		MenuItem item = new MenuItemImpl(context)
								.setGroupId(groupId)
								.setItemId(itemId)
								.setOrder(order)
								.setTitle(title);
		
		items.add(item);
		return item;
	}
	
	@Override
	public MenuItem add(CharSequence title) {
		return add(Menu.NONE, Menu.NONE, Menu.NONE, title);
	}
	
	@Override
	public int addIntentOptions(int groupId, int itemId, int order,
			ComponentName caller, Intent[] specifics, Intent intent, int flags,
			MenuItem[] outSpecificItems) {
		// No intent items are added, and the result reports zero.
		return 0;
	}
	
	@Override
	public SubMenu addSubMenu(int titleRes) {
		return addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, titleRes);
	}
	
	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		MenuItem item = new MenuItemImpl(context)
								.setGroupId(groupId)
								.setItemId(itemId)
								.setOrder(order)
								.setTitle(titleRes);
		
		SubMenuImpl submenu = new SubMenuImpl(context, item);
		((MenuItemImpl) item).setSubMenu(submenu);
				
		// For submenus a non-NONE order is used as a list index, so order 2 inserts the item at
		// position 2 and shifts later items down.
		if (order != Menu.NONE)
			items.add(order, item);
		else
			items.add(item);
				
		return submenu;
	}
	
	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order,
			CharSequence title) {
		MenuItem item = new MenuItemImpl(context)
								.setGroupId(groupId)
								.setItemId(itemId)
								.setOrder(order)
								.setTitle(title);
		
		SubMenuImpl submenu = new SubMenuImpl(context, item);
		((MenuItemImpl) item).setSubMenu(submenu);
		
		if (order != Menu.NONE)
			items.add(order, item);
		else
			items.add(item);		
		
		return submenu;
	}
	
	@Override
	public SubMenu addSubMenu(CharSequence title) {
		return addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, title);
	}
	
	@Override
	public void clear() {
		items.clear();
	}
	
	@Override
	public void close() {
		// nothing
	}
	
	/**
	 * Searches depth first, with each top-level item checked before its submenu; the first match
	 * wins, so a duplicate id later in the list is never returned.
	 */
	@Override
	public MenuItem findItem(int id) {
		for (MenuItem i : items) {
			if (i.getItemId() == id)
				return i;
			else if (i.hasSubMenu()) {
				MenuItem m = i.getSubMenu().findItem(id);
				if (m != null)
					return m;
			}
		}

		return null;
	}
	
	@Override
	public MenuItem getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public boolean hasVisibleItems() {
		// Only top-level items are checked, so a hidden parent with visible submenu entries counts
		// as having none.
		for (MenuItem i : items)
			if (i.isVisible())
				return true;
		
		return false;
	}
	
	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		// Shortcut keys and identifier actions are not supported, so each of these returns false.
		return false;
	}
	
	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}
	
	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}
	
	@Override
	public void removeGroup(int groupId) {
		for (MenuItem i : items)
			if (i.getGroupId() == groupId)
				items.remove(i);
	}
	
	@Override
	public void removeItem(int id) {
		for (MenuItem i : items)
			if (i.getItemId() == id)
				items.remove(i);
	}
	
	@Override
	public void setGroupCheckable(int group, boolean checkable,
			boolean exclusive) {
		// The exclusive flag is ignored, and only top-level items in the group are changed.
		for (MenuItem i : items) {
			if (i.getGroupId() == group) {
				i.setCheckable(checkable);
			}
		}
	}
	
	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (MenuItem i : items)
			if (i.getGroupId() == group)
				i.setEnabled(enabled);
	}
	
	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (MenuItem i : items)
			if (i.getGroupId() == group)
				i.setVisible(visible);
	}
	
	@Override
	public void setQwertyMode(boolean isQwerty) {
		qwertyMode = isQwerty;
	}
	
	@Override
	public int size() {
		// Counts top-level entries only, not items inside submenus.
		return items.size();
	}	
}
