/*
 * Image button that tints its background red while selected and clears the tint when deselected.
 */
package com.solvalio.viewer.views.custombuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;

public class QImageButtonSelectable extends QImageButton{

	public QImageButtonSelectable(Context context, String fileName) {
		super(context, fileName);
	}

	@Override
	public void setSelected(boolean selected) {
		// The filter is applied to the background, so the button needs one.
		if (selected)
			this.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		else
			this.getBackground().setColorFilter(null);
		
		super.setSelected(selected);
	}
}
