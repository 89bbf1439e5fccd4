/*
 * A plain view whose draw, on devices ViewUtils reports as legacy, runs while holding the lock on
 * ViewUtils.one. On those devices it never draws at the same time as other code locked on that
 * object; elsewhere it draws unlocked.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.solvalio.viewer.search.ViewUtils;

public class SynchronizedCustomView extends View {

	public SynchronizedCustomView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (ViewUtils.isLegacyDevice()) {
			synchronized (ViewUtils.one) {
				super.draw(canvas);
			}
		} else {
			super.draw(canvas);
		}
	}
}
