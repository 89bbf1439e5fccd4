/*
 * Settings panel for line-style annotations that arranges the inherited color button, width editor
 * and transparency editor in three labelled rows inside a scroll view. getPropertiesContent builds
 * that tree once and caches it in contentLayout. onApply copies width, color and alpha into
 * LineDefaults, but only while LineDefaults.locked is set. ColorSettingsPanel extends this class,
 * keeping the layout and replacing onApply.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.defaults.LineDefaults;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Displays the color, width and transparency of an annotation and allows the
 * user to change them.
 * 
 */
public class StrokeSettingsPanel extends BorderColorEditor {

	/**
	 * Create a new settings panel
	 * 
	 * @param context
	 * @param ann
	 * @param readOnly
	 */
	public StrokeSettingsPanel(Activity context, AnnotationView ann, boolean readOnly) {
		super(context, ann, readOnly);
	}

	@Override
	protected void onApply() {
		// While the defaults are not locked, the annotation itself is still edited, but
		// LineDefaults is left unchanged.
		if (LineDefaults.locked) {
			LineDefaults.lineWidth = annotation.getLineWidth();
			LineDefaults.color = annotation.getAnnotationColor();
			LineDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
		}
	}

	/**
	 * Get the properties panel
	 */
	@Override
	protected ViewGroup getPropertiesContent() {
		// The tree is built only on the first call; every later call returns the same cached
		// ScrollView.
		if (contentLayout == null) {
			final int buttonSize = ViewUtils.dpToPx(ViewUtils.buttonSize, getContext());
			final int buttonMargin = ViewUtils.dpToPx(ViewUtils.buttonMargin, getContext());
			final int margin = ViewUtils.dpToPx(2, getContext());

			FrameLayout.LayoutParams param;

			// The column uses FrameLayout params because its parent is the ScrollView, which is a
			// FrameLayout subclass.
			param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			LinearLayout vLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams vParam;
			vLayout.setOrientation(LinearLayout.VERTICAL);
			vLayout.setLayoutParams(param);
			
			//Color buttons
			vParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Only the first row has the full padding above it and only the last row has it below,
			// so the rows are separated by the 2 dp margin.
			vParam.setMargins(padding, padding, padding, margin);

			LinearLayout rLayout = new LinearLayout(getContext());
			rLayout.setLayoutParams(vParam);
			
			LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// With weight 1, the label takes the width left after the weight-0 control, which
			// pushes the control to the right edge.
			textParam.weight = 1;
			
			TextView tview = new TextView(getContext());
			tview.setText(StringProvider.getString("color"));
			tview.setTextColor(Color.LTGRAY); 
			tview.setLayoutParams(textParam);
			tview.setGravity(Gravity.CENTER_VERTICAL);
			rLayout.addView(tview);
			
			// The first argument is the width and the second the height, so the button is
			// buttonSize wide and buttonMargin high.
			LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(buttonSize, buttonMargin);
			btnParam.weight = 0;
			getColorButton().setLayoutParams(btnParam);
			rLayout.addView(getColorButton());
			
			vLayout.addView(rLayout);
			
			//Width editors
			vParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			vParam.setMargins(padding, 0, padding, margin);

			rLayout = new LinearLayout(getContext());
			rLayout.setLayoutParams(vParam);
			
			textParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParam.weight = 1;
			
			tview = new TextView(getContext());
			tview.setText(StringProvider.getString("width"));
			tview.setTextColor(Color.LTGRAY); 
			tview.setLayoutParams(textParam);
			tview.setGravity(Gravity.CENTER_VERTICAL);
			rLayout.addView(tview);
			
			// The MarginLayoutParams copy constructor yields a new LinearLayout.LayoutParams, 70
			// dp wide with zero margins, which then gets weight 0.
			btnParam = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(ViewUtils.dpToPx(70, getContext()), LayoutParams.WRAP_CONTENT));
			btnParam.weight = 0;
			getWidthEdit().setLayoutParams(btnParam);
			getWidthEdit().setMinEms(3);
			rLayout.addView(getWidthEdit());
			
			vLayout.addView(rLayout);
			
			//Transparency editors
			vParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			vParam.setMargins(padding, 0, padding, padding);

			rLayout = new LinearLayout(getContext());
			rLayout.setLayoutParams(vParam);
			
			textParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Unlike the width row, this label also keeps a 70 dp right margin before the
			// transparency editor.
			textParam.rightMargin = ViewUtils.dpToPx(70, getContext());
			textParam.weight = 1;
			
			tview = new TextView(getContext());
			tview.setText(StringProvider.getString("transparencypercent"));
			tview.setTextColor(Color.LTGRAY); 
			tview.setLayoutParams(textParam);
			tview.setGravity(Gravity.CENTER_VERTICAL);
			rLayout.addView(tview);
			
			btnParam = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(ViewUtils.dpToPx(70, getContext()), LayoutParams.WRAP_CONTENT));
			btnParam.weight = 0;
			getTransparencyEdit().setLayoutParams(btnParam);
			rLayout.addView(getTransparencyEdit());
			
			vLayout.addView(rLayout);
			
			// fillViewport stretches the rows to the viewport height when they are shorter than
			// it, and lets them scroll when they are taller.
			contentLayout = new ScrollView(getContext());
			((ScrollView) contentLayout).setFillViewport(true);
			contentLayout.addView(vLayout);
		}
		
		return contentLayout;
	}
}
