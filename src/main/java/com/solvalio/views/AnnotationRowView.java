/*
 * Builds one annotation row: a 50dp icon on the left, then a relative container with the title
 * above a one-line subtitle aligned to its left edge. The adapter fills the package-visible icon,
 * title and subtitle fields each time the row is bound.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.viewer.search.ViewUtils;

class AnnotationRowView extends LinearLayout {
		
	ImageView icon;
	TextView title;
	TextView subtitle;
	final AnnotationListAdapter adapter;
	public AnnotationRowView(AnnotationListAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		// List-view layout params, since these rows are returned straight to an AbsListView as
		// children.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setMinimumHeight(ViewUtils.dpToPx(12, context));
		setGravity(Gravity.CENTER_VERTICAL);
	
		int mrg = ViewUtils.dpToPx(6, context);

		int isize = ViewUtils.dpToPx(50, context);
		icon = new ImageView(context);
		icon.setPadding(mrg,  mrg, mrg, mrg);
		// Square icon of 50dp, inset by 6dp of padding on every side.
		icon.setLayoutParams(new LinearLayout.LayoutParams(isize, isize));

		title = new TextView(context);
		title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The subtitle's layout rules refer to this id, so it must be set before those rules are
		// added.
		title.setId( 1234 );
		title.setTextAppearance(context, android.R.style.TextAppearance_Small);
		title.setTextColor(Color.BLACK);
		
		subtitle = new TextView(context);
		subtitle.setTextAppearance(context, android.R.style.TextAppearance_Small);
		// The subtitle stays on one line and cuts long contents at the end; its colour is set by
		// the adapter, not here.
		subtitle.setSingleLine();
		subtitle.setEllipsize(TextUtils.TruncateAt.END);
		
		RelativeLayout.LayoutParams lpsub = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpsub.setMargins(0, ViewUtils.dpToPx(2, context), 0, 0);
		lpsub.addRule( RelativeLayout.ALIGN_LEFT, title.getId() );
		lpsub.addRule( RelativeLayout.BELOW, title.getId() );
		subtitle.setLayoutParams(lpsub);
		
		RelativeLayout textcontainer = new RelativeLayout(context);
		textcontainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		int tmrg = ViewUtils.dpToPx(2, context);
		
		textcontainer.setPadding(0, tmrg, 0, tmrg);
		
		textcontainer.addView(title);
		textcontainer.addView(subtitle);
		
		addView(icon);
		addView(textcontainer);
	}
}
