/*
 * Shows a grid of color buttons, with an optional custom-color button below it, in a titleless
 * dialog that any button click dismisses. Callers read the result after dismissal. isSelectionMade
 * stays false if the dialog closes without a click, for example on an outside touch. A null
 * getSelectedColor with a selection made means the custom button was chosen.
 */
package com.solvalio.notes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvalio.notes.views.priv.ColorButton;
import com.solvalio.notes.views.priv.ColorTableLayout;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.priv.ColorGridScrollView;
import com.solvalio.viewer.views.priv.TwoDScrollView;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	private boolean showCustom;

	private ColorTableLayout colorTable;
	private TwoDScrollView gridScroll;
	private ColorButton customButton;

	private Integer selectedColor;
	private boolean selectionMade = false;

	public ColorPickerDialog(Context context, boolean showCustom) {
		super(context);

		setCanceledOnTouchOutside(true);

		this.showCustom = showCustom;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		colorTable = new ColorTableLayout(context);

		View view = buildView(context);
		setContentView(view);

		// The grid's parent only exists after setContentView, so the white background is set here,
		// and only if that parent is a View.
		if (gridScroll.getParent() instanceof View) {
			((View) gridScroll.getParent()).setBackgroundColor(0xFFFFFFFF);
		}

		// Only the table's buttons at indexes 0 to 15 get this listener.
		for (int i = 0; i < 16; i++) {
			colorTable.getButton(i).setOnClickListener(this);
		}
	}

	private View buildView(Context context) {
		gridScroll = new ColorGridScrollView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		gridScroll.setLayoutParams(layoutParams);

		if (showCustom) {
			LinearLayout innerContainer = new LinearLayout(getContext());
			innerContainer.setOrientation(LinearLayout.VERTICAL);
			innerContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			customButton = new ColorButton(getContext());
			customButton.markSelected();
			customButton.setOnClickListener(this);

			LinearLayout.LayoutParams blop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			innerContainer.addView(colorTable, blop);
			// Both views share this LayoutParams object, so the 2 dp bottom margin applies to the
			// table and the custom button alike.
			blop.setMargins(0, 0, 0, ViewUtils.dpToPx(2, getContext()));
			innerContainer.addView(customButton, blop);

			gridScroll.addView(innerContainer);
		} else {
			gridScroll.addView(colorTable);
		}

		return gridScroll;
	}

	public boolean isSelectionMade() {
		return selectionMade;
	}

	public Integer getSelectedColor() {
		return selectedColor;
	}

	@Override
	public void onClick(View v) {
		// customButton is null when showCustom is false, so this branch is only reached with the
		// custom button shown.
		if (customButton != null && v == customButton) {
			// Custom color button
			selectedColor = null;
			selectionMade = true;
		} else if (v instanceof ColorButton) {
			// Regular color button
			selectedColor = ((ColorButton) v).getColor();
			selectionMade = true;
		}

		// The dialog closes after every click, whichever branch ran.
		dismiss();
	}

}
