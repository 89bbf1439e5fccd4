/*
 * Array adapter for the tablet source lists: each row is indented by its owner's indentation and
 * drawn in black.
 */
package com.solvalio.views.filebrowser;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Indents the items of the source lists and shows them in black
 */
class IndentedAdapter<T> extends ArrayAdapter<String> {

	final TabletListController owner;

	public IndentedAdapter(TabletListController owner, Context context, int resource, List objects) {
		super(context, resource, objects);
		this.owner = owner;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows that are not TextViews come back unchanged. The padding sets the left inset from
		// owner.indentation, read on every call, and zeroes the other three sides.
		View v = super.getView(position, convertView, parent);
		if (v instanceof TextView) {
			v.setPadding(owner.indentation, 0, 0, 0);
			((TextView) v).setTextColor(Color.BLACK);
		}
	    return v;
	}

}
