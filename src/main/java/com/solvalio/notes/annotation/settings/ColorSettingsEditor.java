/*
 * Colour properties dialog for annotations that are HighlightAnnotation instances, whose markup
 * type decides both the layout and which defaults holder onApply updates. For type 0 it builds and
 * caches a single row holding a colour label and the colour button, while every other type takes
 * the base class layout. onApply copies the annotation colour and its alpha into StampDefaults,
 * StrikeOutDefaults or MeasureDefaults for types 0, 3 and 1, and only when that holder is locked.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.HighlightAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.options.BasePropertiesDialog;
import com.solvalio.notes.defaults.MeasureDefaults;
import com.solvalio.notes.defaults.StampDefaults;
import com.solvalio.notes.defaults.StrikeOutDefaults;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

public class ColorSettingsEditor extends BasePropertiesDialog {

	public ColorSettingsEditor(Activity context, AnnotationView pdfView, boolean readOnly) {
		super(context, pdfView, readOnly);
	}

	@Override
	protected void onApply() {
		// Any other markup type leaves all defaults untouched. Opacity is the alpha channel, 0 to
		// 255: a colour of 0x80FF0000 stores 128.
		if (((HighlightAnnotation) annotation).getMarkupType() == 0) {
			if (StampDefaults.locked) {
				StampDefaults.color = annotation.getAnnotationColor();
				StampDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
			}
		} else if (((HighlightAnnotation) annotation).getMarkupType() == 3) {
			if (StrikeOutDefaults.locked) {
				StrikeOutDefaults.color = annotation.getAnnotationColor();
				StrikeOutDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
			}
		} else if (((HighlightAnnotation) annotation).getMarkupType() == 1) {
			if (MeasureDefaults.locked) {
				MeasureDefaults.color = annotation.getAnnotationColor();
				MeasureDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
			}
		}
	}

	@Override
	protected ViewGroup getPropertiesContent() {
		// The cache check sits inside the type 0 branch, so contentLayout is built here only for
		// that type.
		if (((HighlightAnnotation) annotation).getMarkupType() == 0) {
			if (contentLayout == null) {
				int defaultButtonWidth = ViewUtils.dpToPx(ViewUtils.buttonSize, getContext());
				int defaultButtonHeight = ViewUtils.dpToPx(ViewUtils.buttonMargin, getContext());
				int paddingAmount = ViewUtils.dpToPx(2, getContext());

				FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				contentLayout = new LinearLayout(getContext());
				((LinearLayout) contentLayout).setOrientation(LinearLayout.VERTICAL);
				contentLayout.setLayoutParams(contentParams);

				LayoutParams color1Part1Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The standard padding goes on the left, top and right, with a 2dp gap below the
				// row.
				color1Part1Params.setMargins(padding, padding, padding, paddingAmount);

				LinearLayout color1Part1Layout = new LinearLayout(getContext());
				color1Part1Layout.setLayoutParams(color1Part1Params);

				LayoutParams color1LabelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The label takes weight 1 and absorbs the row's spare width, minus a 120dp right
				// margin, while the button keeps weight 0 at its fixed size, so the button follows
				// the label after that gap.
				color1LabelParams.rightMargin = ViewUtils.dpToPx(120, getContext());
				color1LabelParams.weight = 1;
				TextView color1Label = new TextView(getContext());
				color1Label.setText(StringProvider.getString("color"));
				color1Label.setTextColor(Color.LTGRAY);
				color1Label.setLayoutParams(color1LabelParams);
				color1Label.setGravity(Gravity.CENTER_VERTICAL);
				color1Part1Layout.addView(color1Label);

				LayoutParams color1ButtonParams = new LayoutParams(defaultButtonWidth, defaultButtonHeight);
				color1ButtonParams.weight = 0;
				// The button gets LinearLayout params with its own weight before being added, so
				// it is not stretched by the row.
				getColorButton().setLayoutParams(color1ButtonParams);
				color1Part1Layout.addView(getColorButton());
				contentLayout.addView(color1Part1Layout);

			}
			return contentLayout;
		} else {
			return super.getPropertiesContent();
		}
	}
}
