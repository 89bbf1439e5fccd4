package com.solvalio.viewer.actionbar.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvalio.viewer.search.ViewUtils;

/**
 * The visible items of a menu in a popup list under an anchor view; a picked item goes to the
 * ItemClickListener and closes the popup. Built from PopupWindow and ListView, which exist below
 * API 11.
 */
public class OverflowPopup implements AdapterView.OnItemClickListener {
	private final View anchor;
	private final MenuItemAdapter adapter;
	private final PopupWindow popup;
	private ItemClickListener listener;

	public OverflowPopup(Context context, View anchor) {
		this.anchor = anchor;
		adapter = new MenuItemAdapter(context);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the list close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(0xff303030));
		popup.setOutsideTouchable(true);
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setMenu(Menu menu) {
		adapter.setMenu(menu);
	}

	/** Shows the list under the anchor, as wide as a menu (200 dp). */
	public void show() {
		popup.setWidth(ViewUtils.dpToPx(200, anchor.getContext()));
		popup.showAsDropDown(anchor);
	}

	/** Shows the list under the anchor, as wide as the anchor. */
	public void showAnchored() {
		popup.setWidth(anchor.getWidth());
		popup.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null)
			listener.onMenuItemSelected(adapter.getItem(position), position);
		popup.dismiss();
	}
}
