/*
 * Title icon for the signature status dialog: a green check when the status is valid, a red cross
 * when it has problems, and a blue question mark otherwise. The constructor sets the paint's
 * colour, stroke width or text settings once. draw repeats the same isValid-then-hasProblems
 * checks to pick the shape, so a status that is both valid and has problems shows the check.
 */
package com.solvalio.notes.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.solvalio.android.pdf.SignatureStatus;

class StatusIconDrawable extends Drawable {
	final SignatureStatusDialog owner;
	/**
	 * Screen density scales the stroke width and text size, but the line coordinates in draw are
	 * fixed pixel values between 0 and 50.
	 */
	private float density = 1;
	private SignatureStatus status;
	private Paint paint;
	
	public StatusIconDrawable(SignatureStatusDialog owner, SignatureStatus status) {
		this.owner = owner;
		density = owner.getContext().getResources().getDisplayMetrics().density;
		this.status = status;
		this.paint = new Paint();
		if (status.isValid()) {
			paint.setColor(Color.rgb(0, 255, 0));
			paint.setStrokeWidth(3 * density);
		} else if (status.hasProblems()) {
			paint.setColor(Color.rgb(255, 0, 0));
			paint.setStrokeWidth(3 * density);
		} else {
			paint.setColor(Color.rgb(0, 0, 255));
			paint.setTextSize(25 * density);
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (status.isValid()) {
			// The check is two strokes: down from (0,30) to (18,41), then up to (50,6).
			canvas.drawLine(0, 30, 18, 41, paint);
			canvas.drawLine(18, 41, 50, 6, paint);
		} else if (status.hasProblems()) {
			paint.setColor(Color.rgb(255, 0, 0));
			canvas.drawLine(0, 0, 50, 50, paint);
			canvas.drawLine(0, 50, 50, 0, paint);
		} else {
			Rect textBounds = new Rect();
			// The glyph bounds put the baseline at the glyph height plus 2, keeping the mark's top
			// inside the drawable.
			paint.getTextBounds("?", 0, 1, textBounds);
			// The mark is filled and then outlined in the same blue. The style is set back to FILL
			// first because the previous draw left it at STROKE.
			paint.setStyle(Style.FILL);
			canvas.drawText("?", 1, textBounds.height() + 2, paint);
			paint.setColor(Color.BLUE);
			paint.setStyle(Style.STROKE);
			canvas.drawText("?", 1, textBounds.height() + 2, paint);
		}
	}

	/**
	 * UNKNOWN is returned because transparency is not tracked; setAlpha and setColorFilter below
	 * leave the paint unchanged.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		
	}

}
