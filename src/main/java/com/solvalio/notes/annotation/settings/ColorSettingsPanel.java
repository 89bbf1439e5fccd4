package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;

import com.solvalio.notes.defaults.HighlightDefaults;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Displays the color, width and transparency of an annotation and allows the
 * user to change them. The values are stored as the highlight defaults when
 * those are locked.
 * 
 */
public class ColorSettingsPanel extends StrokeSettingsPanel {

	/**
	 * Create a new settings panel
	 * 
	 * @param context
	 * @param ann
	 * @param readOnly
	 */
	public ColorSettingsPanel(Activity context, AnnotationView ann, boolean readOnly) {
		super(context, ann, readOnly);
	}

	@Override
	protected void onApply() {
		// The highlight defaults are updated only while locked. Width, color and its alpha are
		// taken from the annotation just applied.
		if (HighlightDefaults.locked) {
			HighlightDefaults.lineWidth = annotation.getLineWidth();
			HighlightDefaults.color = annotation.getAnnotationColor();
			// Alpha is in the 0 to 255 range, e.g. a color of 0x80FF0000 stores 128.
			HighlightDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
		}
	}

}
