/*
 * Builds one file-list row in code: an icon at the left, then a RelativeLayout holding a large
 * name line with a small detail line beneath it. FileListAdapter creates these rows and writes
 * into icon, nameView and detailView on each getView call.
 */
package com.solvalio.viewer.dialogs.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.viewer.search.ViewUtils;

/**
 * Custom view for file entries in the file list.
 */
class FileRowView extends LinearLayout {
	/**
	 * Our adapter, which nobody references.
	 */
	final FileListAdapter adapter;

	/**
	 * The file icon.
	 */
	ImageView icon;

	/**
	 * The file name displayed at top.
	 */
	TextView nameView;

	/**
	 * The file detail text.
	 */
	TextView detailView;

	public FileRowView(FileListAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;

		// AbsListView.LayoutParams because the row is a direct child of a ListView. The default
		// horizontal orientation places the icon and the text side by side.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setMinimumHeight(ViewUtils.dpToPx(12, context));
		setGravity(Gravity.CENTER_VERTICAL);

		int padding = ViewUtils.dpToPx(6, context);
		icon = new ImageView(context);
		icon.setPadding(padding, padding, padding, padding);
		icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		nameView = new TextView(context);
		nameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// This id is the anchor for detailView's ALIGN_LEFT and BELOW rules, so both places must
		// use the same value.
		nameView.setId(1234);
		nameView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		// Dark-theme text colours match the black background of the browser dialogs.
		nameView.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));

		detailView = new TextView(context);
		detailView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		detailView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
		detailView.setSingleLine();
		// Long detail text is kept to one line and ellipsized at the end.
		detailView.setEllipsize(TextUtils.TruncateAt.END);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ViewUtils.dpToPx(2, context), 0, 0);
		params.addRule(RelativeLayout.ALIGN_LEFT, 1234);
		params.addRule(RelativeLayout.BELOW, 1234);
		detailView.setLayoutParams(params);

		RelativeLayout center = new RelativeLayout(context);
		center.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		center.setPadding(0, ViewUtils.dpToPx(2, context), 0, ViewUtils.dpToPx(2, context));
		center.addView(nameView);
		center.addView(detailView);

		addView(icon);
		addView(center);
	}
}
