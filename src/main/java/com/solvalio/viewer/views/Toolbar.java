/*
 * Builds a centred horizontal bar holding, in order: folder, divider, find, divider, previous,
 * page label, next, divider, zoom out, zoom in. The bar spans its parent's width with 4 dp of
 * vertical padding. The controls are exposed through getters typed as ImageButton and TextView.
 */
package com.solvalio.viewer.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.Side;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.custombuttons.QImageButton;

public class Toolbar extends LinearLayout {

	protected TextView pageLabel;
	protected QImageButton findButton;
	protected QImageButton folderButton;
	protected QImageButton nextButton;
	protected QImageButton prevButton;
	protected QImageButton zoomInButton;
	protected QImageButton zoomOutButton;
	protected DividerView firstDivider, secondDivider, thirdDivider;

	public Toolbar(Context c, Side toolbarSide) {
		super(c);
		setup(c, toolbarSide);
	}

	/**
	 * Runs from the constructor, so an override in a subclass executes before that subclass's own
	 * field initializers.
	 */
	protected void setup(Context c, Side toolbarSide) {

		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		// FrameLayout params, so the bar is sized for a FrameLayout parent.
		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		setPadding(0, ViewUtils.dpToPx(4, c), 0, ViewUtils.dpToPx(4, c));

		// Create buttons

		findButton = new QImageButton(c, "find");
		folderButton = new QImageButton(c, "folder");

		prevButton = new QImageButton(c, "prev");
		nextButton = new QImageButton(c, "next");
		zoomInButton = new QImageButton(c, "zoomin");
		zoomOutButton = new QImageButton(c, "zoomout");
		pageLabel = new TextView(c);
		pageLabel.setGravity(Gravity.CENTER);
		pageLabel.setTextColor(Color.rgb(255, 255, 255));
		// Starts as 0, the word looked up through StringProvider for "of", then 0.
		pageLabel.setText("0 " + StringProvider.getString("of") + " 0");

		// Modify buttons

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		findButton.setLayoutParams(params);
		folderButton.setLayoutParams(params);
		prevButton.setLayoutParams(params);
		nextButton.setLayoutParams(params);
		zoomInButton.setLayoutParams(params);
		zoomOutButton.setLayoutParams(params);

		LayoutParams pageLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		pageLabel.setLayoutParams(pageLabelParams);

		firstDivider = new DividerView(c);
		secondDivider = new DividerView(c);
		thirdDivider = new DividerView(c);

		// Add buttons

		addView(folderButton);
		addView(firstDivider);
		addView(findButton);
		addView(secondDivider);
		addView(prevButton);
		addView(pageLabel);
		addView(nextButton);
		addView(thirdDivider);
		addView(zoomOutButton);
		addView(zoomInButton);
	}
	
	/**
	 * Getters return the QImageButton fields typed as ImageButton.
	 */
	public ImageButton getZoomOutButton() {
		return zoomOutButton;
	}
	public ImageButton getZoomInButton() {
		return zoomInButton;
	}

	public ImageButton getFolderButton() {
		return folderButton;
	}

	public ImageButton getFindButton() {
		return findButton;
	}

	public ImageButton getPrevButton() {
		return prevButton;
	}

	public TextView getPageLabel() {
		return pageLabel;
	}

	public ImageButton getNextButton() {
		return nextButton;
	}
}
