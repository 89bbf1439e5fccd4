/*
 * Layout computes the centering offsets and drawing applies them, so centering reflects the sizes
 * at the last layout pass. Unless useDefaultDraw is set, measuring also departs from TextView and
 * takes two thirds of the scroll view's container height.
 */
package com.solvalio.textReflow;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * Text view that draws the scroll view's helper content centered in itself,
 * unless default TextView drawing is enabled.
 */

class ContentView extends TextView {
	
	/**
	 * @param view
	 * @param context
	 */
	public ContentView(TextReflowScrollView view, Context context) {
		super(context);
		scrollView = view;
	}

	final TextReflowScrollView scrollView;
	
	/**
	 * The offsets are written only when the content is smaller than the view; otherwise they keep
	 * their earlier value, which starts at 0.
	 */
	int offsetX;
	int offsetY;
	
	boolean useDefaultDraw = false;
	

	private void updateOffsets() {

		assert (scrollView.scrollHelper != null);
		
		int contentHeight = scrollView.scrollHelper.getHeight();
		int contentWidth = scrollView.scrollHelper.getWidth();
		int containerHeight = getHeight();
		int containerWidth = getWidth();

		if (contentWidth < containerWidth) {
			// A 300-pixel-wide view holding 200 pixels of content gives (300 - 200) >> 1 = 50.
			offsetX = (containerWidth - contentWidth) >> 1;
		}
		
		if (contentHeight < containerHeight) {
			offsetY = (containerHeight - contentHeight) >> 1;
		}
	}
	
	private void measureTwoThirds(int widthSpec, int heightSpec) {
		
		int containerHeight = scrollView.getContainerHeight();
		
		// A container height of 900 gives (900 << 1) / 3 = 600; the height spec is never
		// consulted.
		int contentHeight = (containerHeight <<  1) / 3;
		
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), contentHeight);
	}
	
	private void drawContent(Canvas canvas) {

		assert (scrollView.scrollHelper != null);
		
		// save and restore keep the translation from leaking into later drawing on the same
		// canvas.
		canvas.save();
		canvas.translate(offsetX, offsetY);
		scrollView.scrollHelper.draw(canvas);
		canvas.restore();

	}


/*******************************************************************************************
 **  Inherited from TextView 
 *******************************************************************************************/
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (useDefaultDraw) {
			super.onDraw(canvas);
		} else {
			drawContent(canvas);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		updateOffsets();
	}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
            if (useDefaultDraw) {
            	super.onMeasure(widthSpec, heightSpec);
            } else {
            	measureTwoThirds(widthSpec, heightSpec);
            }
        
    }

}
