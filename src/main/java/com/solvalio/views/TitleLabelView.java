/*
 * Draws its fixed text in red at a text size of 20 pixels, starting 5 pixels in from the left
 * edge. The navigation tab reference is only stored.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

class TitleLabelView extends View
{
	final NavigationTab tab;
	private String text;
	private Paint paint;
	
	public TitleLabelView(NavigationTab atab, Context context, String thetext)
	{
		super(context);
		tab = atab;
		text = thetext;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setTextSize(20);
	}

	protected void onDraw(Canvas canvas) {
		// The y value of 5 is the text baseline, not the top of the glyphs.
		canvas.drawText(text, 5, 5, paint);
	}
}
