/*
 * Lists the enabled options of an AnnotationOptionsDialog in the fixed order comment, properties,
 * delete, skipping disabled ones. getView and getItem return the dialog's cached TextViews and
 * ignore convertView, so the dialog can match clicks by identity.
 */
package com.solvalio.notes.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class OptionsAdapter extends BaseAdapter {

	final AnnotationOptionsDialog dialog;

	OptionsAdapter (AnnotationOptionsDialog _dialog) {
		super ();
		this.dialog = _dialog;
	}
	
	public int getCount() {
		// Counts the enabled flags; with no flag set the list is empty.
		int c = 0;
		
		if (dialog.showComment)
			c++;
		if (dialog.showDelete)
			c++;
		if (dialog.showProperties)
			c++;
		
		return c;
	}

	public Object getItem(int position) {
		// Example: with showComment false the count is 2; position 0 maps to properties and
		// position 1 to delete.
		if (position == 0){
			if (dialog.showComment)
				return dialog.getCommentView();
			else if (dialog.showProperties)
				return dialog.getPropertiesView();
			else
				return dialog.getDeleteView();
		} else if (position == 1){
			if (!dialog.showProperties || !dialog.showComment)
				return dialog.getDeleteView();
			else
				return dialog.getPropertiesView();
		} else
			return dialog.getDeleteView();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0){
			if (dialog.showComment)
				return dialog.getCommentView();
			else if (dialog.showProperties)
				return dialog.getPropertiesView();
			else
				return dialog.getDeleteView();
		} else if (position == 1){
			if (!dialog.showProperties || !dialog.showComment)
				return dialog.getDeleteView();
			else
				return dialog.getPropertiesView();
		} else
			return dialog.getDeleteView();
	}

}
