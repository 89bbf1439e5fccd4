/*
 * Positions overlay scrollbar thumbs for the page viewer. It sizes and places them from the
 * viewer's size, the size of the page container's first child and the container's scroll offsets.
 * It expects three children in order: the vertical thumb, an overlay laid over it, and the
 * horizontal thumb. The context must be a ViewerActivity. Children are positioned only by this
 * code; the superclass layout is not called.
 */
package com.solvalio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.search.ViewUtils;

public class ScrollbarContainer extends FrameLayout {
	/**
	 * Vertical thumb length in pixels from the last layout, or 0 when the content fits.
	 */
	private int scrollbarSize;
	
	public ScrollbarContainer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public int getScrollbarSize() {
		return scrollbarSize;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		FrameLayout scrollHost = ((ViewerActivity)getContext()).getViewer().getPageContainer();
		if (scrollHost != null) {		
			float contentWidth = scrollHost.getChildAt(0).getWidth();
			float contentHeight = scrollHost.getChildAt(0).getHeight();
			
			float viewerWidth = ((ViewerActivity)getContext()).getViewer().getWidth();
			float viewerHeight = ((ViewerActivity)getContext()).getViewer().getHeight();
			
			// Nothing is positioned until the content has a height.
			if (contentHeight > 0) {
				// Position the vertical scrollbar thumb
				View scroll = getChildAt(0);
				int thumbWidth = scroll.getMeasuredWidth();
				int thumbHeight = scroll.getMeasuredHeight();
				int sbMargin = ViewUtils.dpToPx(1, getContext());
				
				scrollbarSize = 0;
				int thumbY = 0;
				
				//  Only display when the content is large enough
				if (viewerHeight / contentHeight < 1f) {
					scrollbarSize = (int)((viewerHeight / contentHeight) * viewerHeight);
					scrollbarSize = Math.max(scrollbarSize, thumbHeight);
										
					thumbY = (int)(((float)scrollHost.getScrollY() / (contentHeight - viewerHeight)) * (viewerHeight - scrollbarSize));
					
					// The thumb sits 1dp in from the viewer's right edge.
					scroll.layout((int)viewerWidth - thumbWidth - sbMargin, thumbY, (int)viewerWidth - sbMargin, thumbY + scrollbarSize);
				
				} else {
					// When the content fits, the thumb is laid out as an empty rectangle instead
					// of being hidden.
					scroll.layout(0, 0, 0, 0);
				}
				
				//  The overlay, placed over the vertical thumb
				scroll = getChildAt(1);
				thumbWidth = scroll.getMeasuredWidth();
				thumbHeight = scroll.getMeasuredHeight();
				
				// Reuses the vertical thumb's length and offset, so the overlay covers it exactly
				// along its height.
				if (viewerHeight / contentHeight < 1f) {
					thumbY = (int)(((float)scrollHost.getScrollY() / (contentHeight - viewerHeight)) * (viewerHeight - scrollbarSize));
					
					scroll.layout((int)viewerWidth - thumbWidth - sbMargin, thumbY, (int)viewerWidth - sbMargin, thumbY + scrollbarSize);
				
				} else {
					scroll.layout(0, 0, 0, 0);
				}
				
				// Position the horizontal scrollbar thumb
				scroll = getChildAt(2);				
				if (viewerWidth / contentWidth < 1f) {
					// Uses the visible fraction with no minimum length, and places the thumb 1dp
					// above the viewer's bottom edge.
					int sbarWidth = (int)((viewerWidth / contentWidth) * viewerWidth);
					
					thumbHeight = scroll.getMeasuredHeight();
					int thumbX = (int)(((float)scrollHost.getScrollX() / (contentWidth - viewerWidth)) * (viewerWidth - sbarWidth));
					
					scroll.layout(thumbX, (int)viewerHeight - thumbHeight - sbMargin, thumbX + sbarWidth, (int)viewerHeight - sbMargin);
				} else {
					scroll.layout(0, 0, 0, 0);
				}
			}
		}
	}
}
