/*
 * Draws a gray bar one density-independent pixel high across the full width its parent offers,
 * filling all of its bounds with one paint.
 */
package com.solvalio.textReflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

class DividerView extends View {

	/**
	 * @param view
	 * @param context
	 */
	public DividerView(TextReflowScrollView view, Context context) {
		super(context);
		scrollView = view;
		dividerPaint.setColor(Color.GRAY);
	}
	
	final TextReflowScrollView scrollView;
	private Paint dividerPaint = new Paint();
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), dividerPaint);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1 dip is converted to pixels for this screen and truncated by the cast, so density 1.5
        // gives 1 pixel and density 2 gives 2.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 1, getContext().getResources().getDisplayMetrics());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int)height);
    }
}
