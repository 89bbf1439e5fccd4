package com.solvalio.viewer.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The options of a choice field, one row each, drawn light on the dialogs' black list.
 */
public class ChoiceAdapter extends ArrayAdapter<String> {

	public ChoiceAdapter(Context context, int layoutRes, List<String> options) {
		super(context, layoutRes, options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (row instanceof TextView)
			((TextView) row).setTextColor(Color.WHITE);
		return row;
	}
}
