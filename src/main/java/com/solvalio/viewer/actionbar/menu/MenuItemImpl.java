/*
 * Stores the state of one menu item for CompatMenu and its adapters: each setter writes a field
 * and returns the item so calls can be chained, and each getter reads the value back. The context
 * is used only to turn resource ids into a title string, an icon drawable or an inflated action
 * view. Expanding and collapsing are the only steps with logic, since the expand listener may
 * refuse them.
 */
package com.solvalio.viewer.actionbar.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A plain menu item of a CompatMenu: it holds what is set on it.
 */
public class MenuItemImpl implements MenuItem {
	private final Context context;
	private int groupId, itemId, order;
	private CharSequence title, titleCondensed;
	private Drawable icon;
	private Intent intent;
	private char numericShortcut, alphabeticShortcut;
	/**
	 * Visible and enabled start true, so a new item shows and can be picked. Checkable, checked
	 * and expanded start false.
	 */
	private boolean checkable, checked, visible = true, enabled = true, expanded;
	private SubMenu subMenu;
	private OnMenuItemClickListener clickListener;
	private OnActionExpandListener expandListener;
	private View actionView;
	private ActionProvider actionProvider;

	public MenuItemImpl(Context context) {
		this.context = context;
	}

	/** An item with only its id set. */
	public static MenuItem createItem(Context context, int id) {
		// setItemId returns the item itself, so this chain needs no cast.
		return new MenuItemImpl(context).setItemId(id);
	}

	/**
	 * These three setters return MenuItemImpl, since MenuItem declares no setters for id, group or
	 * order.
	 */
	public MenuItemImpl setGroupId(int groupId) {
		this.groupId = groupId;
		return this;
	}

	public MenuItemImpl setItemId(int itemId) {
		this.itemId = itemId;
		return this;
	}

	public MenuItemImpl setOrder(int order) {
		this.order = order;
		return this;
	}

	/**
	 * Not part of MenuItem. hasSubMenu turns true once a non-null submenu is given here.
	 */
	public void setSubMenu(SubMenu subMenu) {
		this.subMenu = subMenu;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public int getGroupId() {
		return groupId;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int title) {
		// The string is resolved at once and stored as a CharSequence.
		return setTitle(context.getString(title));
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	/** The title, which is what list adapters show for an item. */
	@Override
	public String toString() {
		// A null title becomes an empty string, so a list row shows blank text rather than the
		// word null.
		return title == null ? "" : title.toString();
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		titleCondensed = title;
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		// Falls back to the full title while no condensed title is set, and setting null brings
		// the fallback back.
		return titleCondensed != null ? titleCondensed : title;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	@Override
	public MenuItem setIcon(int iconRes) {
		// 0 clears the icon, as MenuInflater passes for items without one.
		return setIcon(iconRes == 0 ? null : context.getResources().getDrawable(iconRes));
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		// Sets both shortcuts at once, while the single setters below each change only one.
		numericShortcut = numericChar;
		alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		numericShortcut = numericChar;
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return numericShortcut;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return checkable;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean hasSubMenu() {
		return subMenu != null;
	}

	@Override
	public SubMenu getSubMenu() {
		return subMenu;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		clickListener = listener;
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		// No context-menu info is kept, so this is always null.
		return null;
	}

	/**
	 * Action-bar placement is ignored: no flags are stored, and the Flags variant only returns the
	 * item for chaining.
	 */
	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		actionView = view;
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		// Inflated with no parent, so the layout's root parameters are not applied to the view.
		return setActionView(View.inflate(context, resId, null));
	}

	@Override
	public View getActionView() {
		return actionView;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		this.actionProvider = actionProvider;
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return actionProvider;
	}

	@Override
	public boolean expandActionView() {
		// A listener that returns false vetoes the change and leaves expanded as it was. With no
		// listener the item always expands.
		if (expandListener != null && !expandListener.onMenuItemActionExpand(this))
			return false;
		expanded = true;
		return true;
	}

	@Override
	public boolean collapseActionView() {
		// Collapsing follows the same veto rule.
		if (expandListener != null && !expandListener.onMenuItemActionCollapse(this))
			return false;
		expanded = false;
		return true;
	}

	@Override
	public boolean isActionViewExpanded() {
		return expanded;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		expandListener = listener;
		return this;
	}
}
