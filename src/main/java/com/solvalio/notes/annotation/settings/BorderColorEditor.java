/*
 * Abstract properties dialog that adds a fill colour control beside the border colour, width and
 * transparency controls of BasePropertiesDialog, for annotations that are ShapeAnnotation
 * instances. loadValues reads the fill state into hasColor and the two colour fields. The fill
 * button opens a ColorPickerDialog, and its ColorPickerDismissListener writes the pick back into
 * selectedColor. saveValues compares that pick with the loaded state to decide what to write to
 * the annotation. A null selectedColor means no fill throughout, and loading, layout and the
 * picker listener all share the one lazily created fill button.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.options.BasePropertiesDialog;
import com.solvalio.notes.dialog.ColorPickerDialog;
import com.solvalio.notes.views.priv.ColorButton;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

public abstract class BorderColorEditor extends BasePropertiesDialog {

	protected ColorButton fillColorButton;
	/**
	 * Colour chosen in the picker, or null for no fill; it starts equal to originalColor and is
	 * changed directly by ColorPickerDismissListener.
	 */
	protected Integer selectedColor;
	/**
	 * Opaque fill colour read by loadValues, or null when the annotation had no fill; saveValues
	 * compares the pick against it.
	 */
	protected Integer originalColor;
	/**
	 * Whether the annotation was filled at load time; it selects which branch saveValues takes.
	 */
	protected boolean hasColor;

	public BorderColorEditor(Activity context, AnnotationView pdfView, boolean readOnly) {
		super(context, pdfView, readOnly);
	}

	@Override
	protected void loadValues() {
		super.loadValues();

		// The cast assumes annotation is a ShapeAnnotation; any other type throws
		// ClassCastException here.
		hasColor = ((ShapeAnnotation) annotation).isFilled();

		if (hasColor) {
			int color = ((ShapeAnnotation) annotation).getColor();
			// Rebuilding from the red, green and blue channels drops the alpha, so the stored
			// colour is always opaque: 0x80FF0000 becomes 0xFFFF0000.
			selectedColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
			originalColor = selectedColor;
			// MULTIPLY tints the button background with the fill colour, and the button text is
			// then cleared.
			getFillColorButton().getBackground().setColorFilter(originalColor, PorterDuff.Mode.MULTIPLY);
			getFillColorButton().setText("");
		} else {
			// Both fields null records no fill, so saveValues writes nothing unless the picker
			// later supplies a colour.
			originalColor = null;
			selectedColor = null;
			((ColorButton) getFillColorButton()).markSelected();
		}
	}

	@Override
	protected boolean saveValues() {
		// Starts from the base result so border, width and transparency changes still count as a
		// change.
		boolean changed = super.saveValues();

		// Four cases: a pick on a filled shape writes only if it differs from the loaded colour; a
		// pick on an unfilled shape always writes; null on a filled shape clears the fill; null on
		// an unfilled shape changes nothing. Loaded 0xFFFF0000 and picked 0xFFFF0000 gives no
		// write.
		if (selectedColor != null) {
			if (hasColor) {
				if (!selectedColor.equals(originalColor)) {
					((ShapeAnnotation) annotation).setFillColor(selectedColor);
					changed = true;
				}
			} else {
				((ShapeAnnotation) annotation).setFillColor(selectedColor);
				changed = true;
			}
		} else {
			if (hasColor) {
				((ShapeAnnotation) annotation).setFilled(false);
				changed = true;
			}
		}

		return changed;
	}

	@Override
	protected ViewGroup getPropertiesContent() {
		// The layout is built once and cached in contentLayout, so later calls return the same
		// views and each shared button and edit is added to a parent only once.
		if (contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
			((LinearLayout) contentLayout).setOrientation(LinearLayout.VERTICAL);
			int defaultButtonWidth = ViewUtils.dpToPx(ViewUtils.buttonSize, getContext());
			int defaultButtonHeight = ViewUtils.dpToPx(ViewUtils.buttonMargin, getContext());
			int paddingAmount = ViewUtils.dpToPx(5, getContext());
			int margins = ViewUtils.dpToPx(3, getContext());

			TextView color1Label = new TextView(getContext());
			TextView color2Label = new TextView(getContext());
			color1Label.setTextColor(Color.LTGRAY);
			color2Label.setTextColor(Color.LTGRAY);

			color1Label.setText(StringProvider.getString("border"));
			color2Label.setText(StringProvider.getString("fill"));
			color1Label.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			color2Label.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Both first-column labels get the wider measured width plus 5dp so the two rows line
			// up: labels of 40 and 32 pixels both become 40 plus the padding in pixels.
			int measuredWidth = color1Label.getMeasuredWidth() > color2Label.getMeasuredWidth() ? color1Label.getMeasuredWidth() : color2Label
					.getMeasuredWidth();
			measuredWidth += paddingAmount;
			color1Label.setLayoutParams(new LayoutParams(measuredWidth, LayoutParams.WRAP_CONTENT));
			color2Label.setLayoutParams(new LayoutParams(measuredWidth, LayoutParams.WRAP_CONTENT));

			TextView widthLabel = new TextView(getContext());
			TextView transparencyLabel = new TextView(getContext());
			widthLabel.setTextColor(Color.LTGRAY);
			transparencyLabel.setTextColor(Color.LTGRAY);
			widthLabel.setText(StringProvider.getString("width"));
			transparencyLabel.setText(StringProvider.getString("transparencypercent"));
			widthLabel.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			transparencyLabel.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The same equal-width rule applies to the width and transparency labels in the third
			// column.
			int measuredWidth2 = widthLabel.getMeasuredWidth() > transparencyLabel.getMeasuredWidth() ? widthLabel
					.getMeasuredWidth()
					: transparencyLabel.getMeasuredWidth();
			measuredWidth2 += paddingAmount;
			widthLabel.setLayoutParams(new LayoutParams(measuredWidth2, LayoutParams.WRAP_CONTENT));
			transparencyLabel.setLayoutParams(new LayoutParams(measuredWidth2, LayoutParams.WRAP_CONTENT));
			// Fresh LinearLayout params are set first, so the casts that follow hold and each
			// colour button gets a right margin of half the padding.
			getColorButton().setLayoutParams(new LayoutParams(defaultButtonWidth, defaultButtonHeight));
			getFillColorButton().setLayoutParams(new LayoutParams(defaultButtonWidth, defaultButtonHeight));
			((LayoutParams) getColorButton().getLayoutParams()).rightMargin = paddingAmount / 2;
			((LayoutParams) getFillColorButton().getLayoutParams()).rightMargin = paddingAmount / 2;
			// Width and transparency edits are fixed at 70dp wide.
			getWidthEdit().setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) new LayoutParams(ViewUtils.dpToPx(70, getContext()), LayoutParams.WRAP_CONTENT)));
			getTransparencyEdit().setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) new LayoutParams(ViewUtils.dpToPx(70, getContext()), LayoutParams.WRAP_CONTENT)));

			LayoutParams color1Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			color1Params.leftMargin = padding;
			// Only the first row gets a top margin; both rows get the 3dp gap below.
			color1Params.topMargin = padding;
			color1Params.rightMargin = padding;
			color1Params.bottomMargin = margins;

			LinearLayout color1ContentLayout = new LinearLayout(getContext());
			color1ContentLayout.setLayoutParams(color1Params);
			color1ContentLayout.addView(color1Label);
			color1ContentLayout.addView(getColorButton());
			color1ContentLayout.addView(widthLabel);
			color1ContentLayout.addView(getWidthEdit());
			// Row one holds the border label, border colour button, width label and width edit, in
			// that order.
			contentLayout.addView(color1ContentLayout);
			LayoutParams color2Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			color2Params.leftMargin = padding;
			color2Params.rightMargin = padding;
			color2Params.bottomMargin = margins;

			LinearLayout color2ContentLayout = new LinearLayout(getContext());
			color2ContentLayout.setLayoutParams(color2Params);
			color2ContentLayout.addView(color2Label);
			color2ContentLayout.addView(getFillColorButton());
			color2ContentLayout.addView(transparencyLabel);
			color2ContentLayout.addView(getTransparencyEdit());
			// Row two mirrors row one with the fill label, fill button, transparency label and
			// transparency edit.
			contentLayout.addView(color2ContentLayout);
		}
		return contentLayout;
	}

	@Override
	public void onClick(View v) {
		// Only the fill button is handled here; the border colour button and every other click go
		// to the base class.
		if (v.equals(getFillColorButton())) {
			// show the color picker
			ColorPickerDialog d = new ColorPickerDialog(getContext(), true);
			// The listener keeps d so it can read the selection when the picker closes; nothing in
			// the editor changes before then.
			d.setOnDismissListener(new ColorPickerDismissListener(this, d));
			d.show();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Created lazily so that loadValues, the layout and the picker listener share one button. The
	 * picker listener reads fillColorButton directly and relies on this having run.
	 */
	public Button getFillColorButton() {
		if (fillColorButton == null) {
			fillColorButton = new ColorButton(getContext());
			fillColorButton.setOnClickListener(this);
		}
		return fillColorButton;
	}
}
