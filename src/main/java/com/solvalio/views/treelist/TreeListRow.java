/*
 * Tree list row whose expand icon sits in a fixed-width slot. The icon is pushed right by a left
 * margin of indentStep pixels for each depth level.
 */
package com.solvalio.views.treelist;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.IconTextListRow;

public class TreeListRow extends IconTextListRow {

	private static int indentStep = -1;
	public TreeRow item;
	private static int iconWidth;

	public TreeListRow(Context context, TreeRow item)
	{
		super(context);

		// This red background is always replaced by TreeListAdapter.getView.
		setBackgroundColor(0xFFFF0000);
		
		// -1 means not yet computed. Both sizes are then converted from dp once, using the first
		// row's context, and shared by every row.
		if (indentStep == -1)
		{
			indentStep = ViewUtils.dpToPx(20, context); 
			iconWidth = ViewUtils.dpToPx(30, context);
		}

		this.item = item;

		icon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		icon.setScaleType(ImageView.ScaleType.CENTER);

		int indent = indentStep * item.depth;
		((LinearLayout.LayoutParams)icon.getLayoutParams()).leftMargin = indent;	
	}

	@Override
	protected int getIconResId() {
		return -1;
	}

	public void setIndent(int indent)
	{
		indent = indentStep * indent;
		((LinearLayout.LayoutParams)icon.getLayoutParams()).leftMargin = indent;	
	}

}
