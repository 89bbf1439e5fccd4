/*
 * Draws a thin vertical separator 2 dp wide that fills its parent's height, painted as a dark
 * 1-pixel line at x = 0 next to a light one at x = 1.
 */
package com.solvalio.viewer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.solvalio.viewer.search.ViewUtils;

public class DividerView extends View {
	private Paint linePaint;

	public DividerView(Context context) {
		super(context);
		// Width is set through LinearLayout params, so the divider expects a horizontal
		// LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(2, context),
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		linePaint = new Paint();
		linePaint.setStrokeWidth(1);
	}

	@Override
	public void onDraw(Canvas canvas) {
		linePaint.setColor(Color.rgb(51, 51, 51));
		canvas.drawLine(0, 0, 0, getHeight(), linePaint);

		linePaint.setColor(Color.rgb(204, 204, 204));
		canvas.drawLine(1, 0, 1, getHeight(), linePaint);

	}

}
