/*
 * Builds the header row shown for each page group: a large black label on a background taken from
 * highlightColors[1]. The adapter sets the label text when it binds the group.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.search.ViewUtils;

class PageHeaderView extends LinearLayout
{
	TextView label;
	final AnnotationListAdapter adapter;
	public PageHeaderView(AnnotationListAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		
		int mrg = ViewUtils.dpToPx(6, context);
		label = new TextView(context);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setTextAppearance(context, android.R.style.TextAppearance_Large);
		label.setTextColor(Color.BLACK);
		
		// A 75dp left padding indents the page label; the other sides use the 6dp margin.
		label.setPadding(ViewUtils.dpToPx(75, context), 
				mrg, mrg, mrg);
		addView(label);
		setBackgroundColor(ViewerActivity.highlightColors[ 1 ]);
          // The header and its label stay non-focusable so the expandable list itself keeps
          // handling taps on the group row.
          label.setFocusable(false);
          setFocusable(false);
	}
}
