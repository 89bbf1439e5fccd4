/*
 * Tints the button background while selected by multiplying it with opaque red, and removes the
 * filter when deselected, before recording the selected state. getBackground must return a
 * drawable for either branch.
 */
package com.solvalio.viewer.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SelectableButton extends Button {

	public SelectableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			Drawable d = getBackground();
			d.setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
		} else {
			Drawable d = getBackground();
			d.setColorFilter(null);
		}
		
		super.setSelected(selected);
	}
}
