/*
 * Base list row that shows an icon followed by a vertically centered, single-line black label;
 * subclasses choose the icon. The row is sized for an AbsListView, matching the parent's width and
 * wrapping its height.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.viewer.search.ViewUtils;

public abstract class IconTextListRow extends LinearLayout{

	public ImageView icon;
	public TextView label;
	
	//Label margins in pixels, computed on first use
	private static int horizontalMargin = -1;
	private static int verticalMargin = -1;
	
	protected abstract int getIconResId();
	
	public IconTextListRow(Context context) {
		super(context);
		
		if (IconTextListRow.horizontalMargin == -1) {
			IconTextListRow.horizontalMargin = ViewUtils.dpToPx(2, context);
			IconTextListRow.verticalMargin = ViewUtils.dpToPx(8, context);
		}
		
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		icon = new ImageView(context);
		// A negative id leaves the icon empty. getIconResId is called from this constructor,
		// before any subclass fields are initialized, so it must not depend on them.
		if (getIconResId() > -1) {
			icon.setImageResource(getIconResId());
		}
		icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		label = new TextView(context);
		label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((MarginLayoutParams)label.getLayoutParams()).setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		label.setTextAppearance(context, android.R.style.TextAppearance_Small);
		label.setTextColor(Color.BLACK);
		label.setSingleLine(true);
		
		this.addView(icon);
		this.addView(label);
	}
}
