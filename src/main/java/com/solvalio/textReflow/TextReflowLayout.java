/*
 * Stacks a TextReflowScrollView under an overlay inflated from a layout resource, both sized to
 * this group. A TextReflowTouchController samples every touch for velocity, and the touch then
 * goes to the overlay or, if unconsumed, the scroll view. Pinches set a previewed target font size
 * that applyFontSize commits. Scrolling clamps to the content and updates the overlay's scroll
 * fraction and page number, using factors that onLayout derives from the content height.
 */
package com.solvalio.textReflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.pager.PageSelectionListener;

/**
 * The ReflowLayout is the host for the TextReflowTouchController (gesture recognizer).
 * It holds the scroll view and the overlay view, and passes touch events to the controller.
 * 
 * @see TextReflowOverlayView
 * 
 */

public class TextReflowLayout extends ViewGroup implements PageSelectionListener {
	
    public TextReflowLayout(TextReflowHost controller, Activity activity, int pageCount) {

    	super(activity);
    	
    	// pageCount and activity are stored first because createChildViews reads both; the
    	// children must exist before the touch controller is handed to them.
    	this.pageCount = pageCount;
    	this.activity = activity;
    	this.createChildViews();
    	this.gestureHandler = new TextReflowTouchController(this, controller);
    	this.scrollView.setController(this.gestureHandler);
    	this.overlayView.setController(this.gestureHandler);	
    	this.controller = controller;

    }
    
    public void setPageText(int pageNo, Spanned text) { scrollView.setPageText(pageNo, text); }
	public PageInfo getPreviousPage(float zoom) {
		// An index of 3 yields a PageInfo for index 2 with the given zoom; an index of 0 yields
		// null.
		int index = scrollView.getCurrentPage();
		if (index > 0) {
			return new PageInfo(--index, 0, 0, zoom);
		} else {
			return null;
		}
	}
	
	public void reset() { scrollView.clear(); overlayView.resetPages();}

	

    private TextReflowScrollView scrollView;
    private TextReflowOverlayView overlayView;
    
    private final float minFontSize = 4.0f;
    private final float maxFontSize = 20.0f;
    
    /**
     * fontSize is the size applied to all pages; targetFontSize is a previewed size that
     * applyFontSize copies into fontSize.
     */
    private float fontSize = 8.0f;
    private float targetFontSize = fontSize;
    
    private float ratio;				// screen height / contentHeight
    private float inverseRatio;			// opposite ratio - used with ratio for converting px.
	/**
	 * Turns a scroll Y into a fraction of the scroll range: contentBottom 3000 and a height of
	 * 1000 give 1/2000, so Y 1000 maps to 0.5.
	 */
	private float scrollScale;
    
    private int pageCount;

    private TextReflowTouchController gestureHandler;
    
	private TextReflowHost controller;
 
    private Activity activity;

    
    private float computeFontSize(float oldSize, float scale) {

    	float rawLimit;
    	float newSize;
    	
    	// Shrinking moves linearly toward minFontSize: 8 at scale 0.5 gives 8 - 4 * 0.5 = 6.
    	// Growing adds half the excess scale: 8 at 1.5 gives 8 * 1.25 = 10, and 16 at 2.0 gives
    	// 24, capped at 20. Results are rounded.
    	if (scale < 1.0f) {
        	rawLimit = 1 - scale;
        	newSize = oldSize - (oldSize - minFontSize) * rawLimit;
        	if (newSize < minFontSize) {
        		newSize = minFontSize;
        	}
        } else if (scale > 1.0f){
        	rawLimit = (scale - 1.0f) / 2;
        	newSize = oldSize * (1.0F + rawLimit);
        	if (newSize > maxFontSize) {
        		newSize = maxFontSize;
        	}
        } else {
        	newSize = oldSize;
        }
        
        return Math.round(newSize);

    }
    
	protected void createChildViews() {

        this.setBackgroundColor(Color.WHITE);
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
       
        // The scroll view is added before the overlay is inflated into this group, so the overlay
        // comes later in child order.
        scrollView = new TextReflowScrollView(getContext(), this, pageCount);
        addView(scrollView);

        activity.getLayoutInflater().inflate(R.layout.reflowoverlay, this, true);
        overlayView = (TextReflowOverlayView)findViewById(R.id.reflowOverlayFrame);
        
        overlayView.setFontSizeText(fontSize); 
        overlayView.setPageCount(pageCount);
	}

	void setTargetFontSize(float value) {
    	
		// Clamps to 4..20, so 30 becomes 20. It previews only when the result differs from the
		// applied fontSize, which stays as it is until applyFontSize.
		if (value > maxFontSize) {
			value = maxFontSize;
		} else if (value < minFontSize) {
			value = minFontSize;
		}
		targetFontSize = value;
		if (targetFontSize != fontSize) {
			overlayView.setFontSizeText(targetFontSize); 
			scrollView.applyFontSize(targetFontSize);
		}
    }

	/**
	 * Increase (scale > 1.0f) - no more than the maximum font size.
	 * 
	 * decrease (scale < 1.0f) - no less than the minimum font size.
    */

    void applyPinchScale(float scale, int pageHeight) {
    	if (scale != 1.0f) {
    		// Each new target starts from the applied fontSize, not from an earlier target, so
    		// repeated pinches do not compound before a commit.
    		targetFontSize = computeFontSize(fontSize, scale);
    		if (targetFontSize != fontSize) {
    			overlayView.setFontSizeText(targetFontSize); 
    			scrollView.applyFontSize(targetFontSize);
    		}
    	}
    }

    /**
     * 'page' is a 1-based page number
     */
    @Override
    public void onPageSelected(int page) {
    	// Clamps to 1..pageCount, so 0 becomes 1, before passing the page to both the scroll view
    	// and the overlay.
    	if (page < 1) {
    		 page =  1;
    	} else if (page > pageCount) {
    		page = pageCount;
    	}
        scrollView.scrollToPageTop(page);
        overlayView.setPage(page);
    }
    
	boolean scrollBy(int distanceY) {
		int newY = scrollView.getScrollY() + distanceY;
		return scrollToPosition(newY);
	}

	public int currentScrollY() {
		return scrollView.getScrollY();
	}

	boolean scrollToPosition(int y) {
		int requested = y;
		y = scrollView.clampToContent(y);
		boolean outOfBounds = (requested != y);
		scrollView.scrollTo(0, y);
		float normalizedY = (y * scrollScale) ;
		overlayView.setScrollOffset(normalizedY);
		
		// The page shown is the one under the vertical center: scrollY 2000 in a 1000-pixel-high
		// layout probes Y 2500.
		int halfHeight = getHeight() >>  1;
		y = scrollView.getScrollY() + halfHeight;
		int page = scrollView.findPageAt(y);
		overlayView.setPage(page);

		return outOfBounds;
	}

	@Override
	public void computeScroll() {
		gestureHandler.onScrollIdle();
	}

	public void showHandle() {
		overlayView.setControlsVisibility(VISIBLE);
	}

	public void applyFontSize(int fontSizeDelta) {
    	fontSize = targetFontSize;
    	scrollView.applyFontSizeAll(fontSize, fontSizeDelta);
		overlayView.setFontSizeText(fontSize);
	}

	float getFontSize() {
    	return fontSize;
    }
	
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	
    	long frameTime;
    	// Only these two children are drawn, the scroll view first so the overlay paints over it.
    	frameTime = getDrawingTime();
    	drawChild(canvas, scrollView, frameTime);
    	frameTime = getDrawingTime();
    	drawChild(canvas, overlayView, frameTime);

    }

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Velocity sampling happens for every event before routing; returning true keeps the rest
		// of each gesture coming to this layout.
		gestureHandler.addVelocitySample(event);
		if (!overlayView.dispatchTouchEvent(event)) {
			scrollView.dispatchTouchEvent(event);
		}

		return true;
    }

	public void showOverlay() {
		overlayView.setZoomLabelVisibility(VISIBLE);
	}
    
    

    /**
     * Passes the current page on to the controller.
     */
    public void setCurrentPage(int pageNo) {
    	controller.updatePageLayout(pageNo);
    }


	public void hideOverlay() {
		overlayView.setZoomLabelVisibility(INVISIBLE);
	}


	public void setScrollOffset(int pageHeight) {
		scrollView.scrollToPageIndex(pageHeight);
	}


	public void hideHandle() {
		overlayView.setControlsVisibility(INVISIBLE);
	}


	public int currentPosition() {
		return scrollView.getCurrentPage();
	}


	public void clearGestures() {
		gestureHandler.registerListener();
	}


	public void showFontSizeDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // The field starts with the applied size truncated to an int, so 8.0 shows as "8";
        // FontSizeOkListener parses and applies the entry on OK.
        EditText fontSize = new EditText(activity);
        fontSize.setInputType(InputType.TYPE_CLASS_NUMBER);
        String initialString = String.valueOf((int)this.fontSize);
        fontSize.setText(initialString);
        fontSize.selectAll();
        alert.setView(fontSize);
        alert.setTitle(null);
        alert.setMessage("Font size: ");
        alert.setIcon(null);
        alert.setPositiveButton(android.R.string.ok, new FontSizeOkListener(this, fontSize));  // android.R.string.ok: "OK"
        alert.setNegativeButton(android.R.string.cancel, new FontSizeCancelListener(this));    // android.R.string.cancel "Cancel"
        AlertDialog dialog = alert.show();
        dialog.setCanceledOnTouchOutside(true);
		
	}
	
	void openViewerSettings() {
        ViewerActivity viewerActivity = ((ViewerActivity)activity);
        viewerActivity.openOptionsMenu();
	}


/*******************************************
 * 
 * Inherited from ViewGroup
 *
 *******************************************/    

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		int viewWidth = right - left;
		int viewHeight = bottom - top;
		
		// Each child is laid out only when it has requested layout, and always at the full size of
		// this group.
		if (scrollView.isLayoutRequested()) {
			scrollView.layout(0, 0, viewWidth, viewHeight);
			getMeasuredHeight();
	        // The scale factors are recomputed only when both heights are positive, which avoids
	        // dividing by zero: contentBottom 4000 in a 1000-pixel view gives ratio 0.25,
	        // inverseRatio 4 and scrollScale 1/3000.
	        if ((scrollView.contentBottom > 0) && (viewHeight > 0)) {
	        	float screenHeight = viewHeight;
	        	ratio = screenHeight / scrollView.contentBottom;
	        	inverseRatio = scrollView.contentBottom / screenHeight;
	        	gestureHandler.scrollScale = inverseRatio;
	        	gestureHandler.maxScrollY = scrollView.contentBottom;
	        	gestureHandler.maxScrollX = scrollView.getWidth();
	        	scrollScale = 1.0f / (scrollView.contentBottom - viewHeight);
	        }
		}
		
		if (overlayView.isLayoutRequested()) {
			if (scrollView.contentBottom > 0) {
				overlayView.setScrollbarFraction(ratio);
			}
			overlayView.layout(0, 0, viewWidth, viewHeight);
		}
	}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
        // A height spec of 0 is UNSPECIFIED with size 0, which lets the scroll view choose its own
        // height, while the overlay gets this group's specs.
        scrollView.measure(widthSpec, 0);
        overlayView.measure(widthSpec, heightSpec);
    }
    
    

}
