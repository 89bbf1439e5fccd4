/*
 * Draws a one-pixel black rectangular outline around the view's bounds. getPaint hands out the
 * live paint, so callers can change its colour or stroke.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BorderView extends View {
	
	private Paint paint;

	public BorderView(Context context) {
		super(context);
		paint = new Paint();
		paint.setColor( Color.BLACK );
		paint.setStrokeWidth( 1f );
		paint.setStyle( Paint.Style.STROKE );
	}

	public Paint getPaint() {
		return paint;
	}

	protected void onDraw( Canvas canvas ) {
		// Right and bottom are reduced by one so the stroke stays inside the view; a
		// 100-pixel-wide view is outlined from x 0 to 99.
		canvas.drawRect( 0, 0, getWidth() - 1, getHeight() - 1, paint );
	}

}
