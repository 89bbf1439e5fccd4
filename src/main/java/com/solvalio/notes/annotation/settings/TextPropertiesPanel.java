/*
 * Lets the user edit a free-text annotation's text color, font size, font and note text, and
 * writes back only what changed. loadValues copies the annotation's values into the widgets and
 * keeps the originals in savedWidth, savedColor, noteText and fontName. saveValues later compares
 * the widgets against those originals, so loadValues must run first. Changes to text, font or size
 * end with one fitToText call. onApply copies the annotation's font settings into TextDefaults
 * when those defaults are locked. The same annotation is cast to FreeTextAnnotation,
 * ContentAnnotation and TypewriterAnnotation, so it must be all three or a ClassCastException
 * follows.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.android.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TypewriterAnnotation;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.defaults.TextDefaults;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

public class TextPropertiesPanel extends TextSettingsPanel {

	/** Font size shown when the dialog opened, to tell whether it changed */
	protected int savedWidth;

	public TextPropertiesPanel(Activity context, AnnotationView ann, boolean isNew) {
		super(context, ann, isNew);
	}

	@Override
	protected void onApply() {
		// Only when TextDefaults.locked is set do the annotation's font name, size and color
		// become the new defaults; otherwise nothing happens.
		if (TextDefaults.locked) {
			TextDefaults.fontName = ((TypewriterAnnotation) annotation).getFontName();
			TextDefaults.fontSize = ((TypewriterAnnotation) annotation).getFontSize();
			TextDefaults.textColor = ((TypewriterAnnotation) annotation).getTextColor();
		}
	}

	@Override
	protected void loadValues() {
		// The size is truncated to int, so 12.5 is stored and shown as 12 and compared as an
		// integer in saveValues.
		savedWidth = (int) ((FreeTextAnnotation) annotation).getFontSize();
		getFontSizeEdit().setText(String.valueOf(savedWidth));

		noteText = ((ContentAnnotation) annotation).getContents();

		savedColor = ((FreeTextAnnotation) annotation).getTextColor();
		color = savedColor;
		// MULTIPLY tints the button's existing background with the text color.
		getColorButton().getBackground().setColorFilter(savedColor, PorterDuff.Mode.MULTIPLY);

		// Stored names map to display names: "courier" to "Courier", "times-roman" to "Times New
		// Roman", and any other value to "Helvetica".
		String fontType = ((FreeTextAnnotation) annotation).getFontName();
		if (fontType.equals("courier"))
			fontName = "Courier";
		else if (fontType.equals("times-roman"))
			fontName = "Times New Roman";
		else
			fontName = "Helvetica";

		// fontName keeps the display name, so saveValues sees no change unless the user edits this
		// text.
		getFontEdit().setText(fontName);
	}

	@Override
	protected boolean saveValues() {
		// Return true if any setter is called for the annotation instance
		boolean bModified = false;

		// Starts empty so an edit without text counts as blank below.
		String noteStr = ""; //$NON-NLS-1$
		if (noteEdit.getText() != null && noteEdit.getText().toString() != null)
			noteStr = noteEdit.getText().toString();

		boolean resize = false;

		// The note text is only read and applied while noteEdit is attached to a parent view.
		if (noteEdit.getParent() != null) {
			// Blank text with a pdfView deletes the annotation and returns false at once, so no
			// color, font or size change is applied.
			if (PdfValueUtils.isBlank(noteStr) && pdfView != null) {
				pdfView.delete();
				return bModified;
			}
			if (!noteStr.equals(noteText)) {
				((ContentAnnotation) annotation).setContents(noteStr);
				resize = true;
				bModified = true;
			}
		}
		if (savedColor != color) {
			((FreeTextAnnotation) annotation).setTextColor(color);
			bModified = true;
		}

		// The edited text is compared with the display name from loadValues and passed to
		// setFontName unchanged.
		String newFont = fontEdit.getText().toString();
		if (!fontName.equals(newFont)) {
			((FreeTextAnnotation) annotation).setFontName(newFont);
			resize = true;
			bModified = true;
		}

		// Text that fails to parse falls back to 1. For example, "abc" with savedWidth 12 sets the
		// font size to 1.
		int width = 1;
		try {
			width = Integer.parseInt(fontSizeEdit.getText().toString());
		} catch (NumberFormatException e) {
		}

		try {
			// a changed text size also requires the bounds to be refitted
			if (savedWidth != width) {
				bModified = true;
				resize = true;
				try {
					((FreeTextAnnotation) annotation).setFontSize((float) width);
					bModified = true;
				} catch (NumberFormatException e) {
				}
			}
		} catch (NumberFormatException e) {
		}

		// The fit runs once, after all setters, so the bounds reflect the final text, font and
		// size together.
		if (resize) {
			((TypewriterAnnotation) annotation).fitToText();
		}

		// Returns true when at least one setter was called.
		return bModified;
	}

	@Override
	protected ViewGroup getPropertiesContent() {
		// The layout is built on the first call and cached, so later calls return the same
		// ScrollView.
		if (contentLayout == null) {
			int cellPadding = ViewUtils.dpToPx(ViewUtils.buttonMargin, getContext());
			int buttonHeight = ViewUtils.dpToPx(ViewUtils.buttonHeight, getContext());
			int smallSpacing = ViewUtils.dpToPx(2, getContext());

			FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

			LinearLayout root = new LinearLayout(getContext());
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(rootLayout);

			// color row
			LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first row gets a top margin; rows are separated by their smallSpacing
			// bottom margins.
			rowLayout.setMargins(padding, padding, padding, smallSpacing);

			LinearLayout row = new LinearLayout(getContext());
			row.setLayoutParams(rowLayout);

			LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cellLayout.weight = 1.0f;

			TextView view = new TextView(getContext());
			view.setText(StringProvider.getString("color"));
			// The 120 dp right margin keeps the stretched label clear of the color button.
			cellLayout.rightMargin = ViewUtils.dpToPx(120, getContext());
			view.setTextColor(Color.LTGRAY);
			view.setLayoutParams(cellLayout);
			view.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(view);

			// The color button's width comes from ViewUtils.buttonMargin and its height from
			// ViewUtils.buttonHeight, both converted to pixels.
			cellLayout = new LinearLayout.LayoutParams(cellPadding, buttonHeight);

			cellLayout.weight = 0;
			getTextColorButton().setLayoutParams(cellLayout);
			row.addView(getTextColorButton());

			root.addView(row);

			// text size row
			rowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowLayout.setMargins(padding, 0, padding, smallSpacing);

			row = new LinearLayout(getContext());
			row.setLayoutParams(rowLayout);

			cellLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cellLayout.weight = 1.0f;

			view = new TextView(getContext());
			view.setText(StringProvider.getString("textsize"));
			view.setTextColor(Color.LTGRAY);
			view.setLayoutParams(cellLayout);
			view.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(view);

			// The size field has a fixed 70 dp width and no weight, so the label takes the
			// remaining space.
			cellLayout = new LinearLayout.LayoutParams(ViewUtils.dpToPx(70, getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
			cellLayout.weight = 0;
			getFontSizeEdit().setLayoutParams(cellLayout);
			row.addView(getFontSizeEdit());

			root.addView(row);

			// font row
			rowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The last row uses a full padding bottom margin to close the panel.
			rowLayout.setMargins(padding, 0, padding, padding);

			row = new LinearLayout(getContext());
			row.setLayoutParams(rowLayout);

			cellLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cellLayout.weight = 1.0f;

			view = new TextView(getContext());
			view.setText(StringProvider.getString("textfont"));
			view.setTextColor(Color.LTGRAY);
			view.setLayoutParams(cellLayout);
			view.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(view);

			// The font field is 110 dp wide.
			cellLayout = new LinearLayout.LayoutParams(ViewUtils.dpToPx(110, getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
			cellLayout.weight = 0;
			getFontEdit().setLayoutParams(cellLayout);
			row.addView(getFontEdit());

			root.addView(row);

			// fillViewport stretches the rows to the scroll view's height when they are shorter
			// than it.
			contentLayout = new ScrollView(getContext());
			((ScrollView) contentLayout).setFillViewport(true);

			contentLayout.addView(root);
		}
		return contentLayout;
	}
}
