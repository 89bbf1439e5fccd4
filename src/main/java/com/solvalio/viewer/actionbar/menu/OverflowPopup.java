package com.solvalio.viewer.actionbar.menu;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.solvalio.viewer.search.ViewUtils;

/**
 * The visible items of a menu in a popup list under an anchor view; a picked item goes to the
 * ItemClickListener and closes the popup.
 */
public class OverflowPopup implements AdapterView.OnItemClickListener {
	private final View anchor;
	private final MenuItemAdapter adapter;
	private final ListPopupWindow popup;
	private ItemClickListener listener;

	public OverflowPopup(Context context, View anchor) {
		this.anchor = anchor;
		adapter = new MenuItemAdapter(context);
		popup = new ListPopupWindow(context);
		popup.setAdapter(adapter);
		popup.setModal(true);
		popup.setOnItemClickListener(this);
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setMenu(Menu menu) {
		adapter.setMenu(menu);
	}

	/** Shows the list under the anchor, as wide as a menu (200 dp). */
	public void show() {
		popup.setAnchorView(anchor);
		popup.setWidth(ViewUtils.dpToPx(200, anchor.getContext()));
		popup.show();
	}

	/** Shows the list under the anchor, as wide as the anchor. */
	public void showAnchored() {
		popup.setAnchorView(anchor);
		popup.setWidth(anchor.getWidth());
		popup.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null)
			listener.onMenuItemSelected(adapter.getItem(position), position);
		popup.dismiss();
	}
}
