/*
 * An empty FrameLayout subclass whose constructor is reachable only from its package or from
 * subclasses.
 */
package com.solvalio.views;

import android.content.Context;
import android.widget.FrameLayout;

public class ButtonRow extends FrameLayout {

	protected ButtonRow(Context context) {
		super(context);
	}
}
