/*
 * Shows the page counter, font size label, previous and next buttons and scrollbar above the
 * reflow text, and forwards their clicks and the scrollbar's handle events to the touch
 * controller. It registers itself as the scrollbar's listener during inflation. Events that arrive
 * before setController are dropped. The page label is rebuilt only by setPage, so page number and
 * count can be set separately.
 */
package com.solvalio.textReflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.settings.AppSettings;

/**
 * 
 * TextReflowOverlayView
 *
 */
public class TextReflowOverlayView extends RelativeLayout implements
		View.OnClickListener, ReflowListener {

	/**
	 * Current page as last passed to setPage; the next and previous buttons step from it.
	 */
	int pageNumber;
	private int pageCount;
	private TextReflowScrollbar scrollbar;
	private TextView zoomLabel;
	private TextView pageLabel;
	private ImageButton nextButton;
	private ImageButton prevButton;

	private TextReflowTouchController controller;

	/**
	 * @param context
	 * @param attrs
	 */
	public TextReflowOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// These ids must be present in the inflated layout.
		scrollbar = (TextReflowScrollbar) findViewById(R.id.reflowOverlayScrollContainer);
		scrollbar.setListener(this);

		pageLabel = (TextView) findViewById(R.id.reflowOverlayPages);
		pageLabel.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(R.id.reflowOverlayNext);
		nextButton.setOnClickListener(this);

		prevButton = (ImageButton) findViewById(R.id.reflowOverlayPrev);
		prevButton.setOnClickListener(this);

		// Needs the buttons found above; their size follows the large-button setting.
		updateButtonImages();

		zoomLabel = (TextView) findViewById(R.id.reflowOverlayZoom);
	}
	
	private void updateButtonImages() {

		if(AppSettings.navButtonSizeLarge) {
			nextButton.setImageResource(R.drawable.nextlarge);
			prevButton.setImageResource(R.drawable.previouslarge);
		} else {
			nextButton.setImageResource(R.drawable.nextmedium);
			prevButton.setImageResource(R.drawable.previousmedium);
		}
	}

	private void updatePageLabel() {
		pageLabel.setText(pageNumber + "/" + pageCount);
		pageLabel.invalidate();
	}

	public void resetPages() {
		pageCount = 0;
		// Leaves pageNumber untouched; a later setPage shows it against a count of 0 unless
		// setPageCount runs first.
		pageLabel.setText("-" + "/0");
	}

	/**
	 * @param frac
	 */
	void setScrollbarFraction(float frac) {
		scrollbar.setHandleFraction(frac);
	}

	/**
	 * @param position
	 */
	public void setPage(int position) {
		pageNumber = position;
		updatePageLabel();
	}

	/**
	 * @param controller
	 */
	public void setController(TextReflowTouchController controller) {
		this.controller = controller;
	}

	/** 
	 * {@inheritDoc}
	 * @see com.solvalio.textReflow.ReflowListener#onReset()
	 */
	@Override
	public void onReset() {
		// A handle release ends the drag through the current state's touch-up handling.
		if (controller != null) {
			controller.onTouchUp();
		}
	}

	/**
	 * @param frac
	 */
	public void setScrollOffset(float frac) {
		scrollbar.setScrollOffset(frac);
	}

	/**
	 * @param count
	 */
	void setPageCount(int count) {
		pageCount = count;
	}

	/** 
	 * {@inheritDoc}
	 * @see com.solvalio.textReflow.ReflowListener#onFontSizeChanged(float)
	 */
	@Override
	public void onFontSizeChanged(float position) {
		if (controller != null) {
			// On a handle press the scrollbar-relative y goes to the current state, which at rest
			// or while flinging starts an inverted drag from it.
			controller.autoScrollBy(position);
		}
	}

	/**
	 * @param i
	 */
	public void setControlsVisibility(int i) {
		// The zoom label is shown and hidden separately by setZoomLabelVisibility.
		pageLabel.setVisibility(i);
		scrollbar.setVisibility(i);
		nextButton.setVisibility(i);
		prevButton.setVisibility(i);
	}

	/** 
	 * {@inheritDoc}
	 * @see com.solvalio.textReflow.ReflowListener#onScaleChanged(float)
	 */
	@Override
	public void onScaleChanged(float y) {
		if (controller != null) {
			// Handle moves feed the drag state's scaled delta; other states ignore them.
			controller.onDragBy(y);
		}
	}

	/**
	 * @param i
	 */
	public void setZoomLabelVisibility(int i) {
		zoomLabel.setVisibility(i);
	}

	/**
	 * @param scale 
	 */
	void setFontSizeText(float scale) {
		// Truncates, e.g. 12.7 shows as 12.
		zoomLabel.setText("Font Size: " + (int)scale);
		zoomLabel.requestLayout();
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (controller != null) {
			if (view == pageLabel) {
				// Tapping the page label asks the model for a page number, with the controller
				// receiving the choice.
				controller.registerListener();
			} else if (view == nextButton) {
				// The neighbouring page is sent without clamping here, e.g. previous on page 1
				// sends 0.
				controller.onPageSelected(pageNumber + 1);
			} else if (view == prevButton) {
				controller.onPageSelected(pageNumber - 1);
			}
		}
	}
	

}
