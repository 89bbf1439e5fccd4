package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.android.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.defaults.FreeTextDefaults;
import com.solvalio.notes.dialog.ColorPickerDialog;
import com.solvalio.notes.dialog.ListChoiceDialog;
import com.solvalio.notes.views.FormattedEditText;
import com.solvalio.notes.views.UnEditableEditText;
import com.solvalio.notes.views.priv.ColorButton;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.Vector;

/**
 * Displays the properties of a <code>FreeText</code> annotation and allows the
 * user to change them. These properties include the line width, the line color,
 * the fill color, the font color, the font size and the font name.
 * 
 */
public class TextSettingsPanel extends BorderColorEditor implements DialogInterface.OnCancelListener,
		GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * The font size edit box
	 */
	protected EditText fontSizeEdit;

	/**
	 * The button to show the text color dialog box
	 */
	protected ColorButton textColorButton;

	/**
	 * The button to show the list of the available font names
	 */
	protected EditText fontEdit;

	/**
	 * The currently selected font name
	 */
	protected String fontName;

	/**
	 * The font size
	 */
	protected int width;

	/**
	 * The text color
	 */
	protected int color;

	/**
	 * The initial text color used to determine of the user changed its color
	 * value
	 */
	protected int savedColor;

	/**
	 * The list of the font names available
	 */
	private static Vector<String> fontNames;

	/**
	 * Detects when a user clicks on the font edit box to display the font name
	 * list dialog box
	 */
	protected GestureDetector gestureDetector;

	/**
	 * If set to true, the annotation needs to be refreshed on screen after
	 * saving
	 */
	private boolean needsRefresh;

	/**
	 * Create the settings panel
	 * 
	 * @param context
	 * @param ann
	 * @param readOnly
	 */
	public TextSettingsPanel(Activity context, AnnotationView ann, boolean readOnly) {
		super(context, ann, readOnly);
		// The list is static but rebuilt by every constructor, so each new panel replaces the
		// shared list with the same three display names.
		fontNames = new Vector<String>();
		fontNames.add("Courier");
		fontNames.add("Helvetica");
		fontNames.add("Times New Roman");
		gestureDetector = new GestureDetector(this);

		// Posted to the note edit's queue so focusing runs on the UI thread after the constructor
		// and dialog setup have finished, not while views are still being built.
		if (this.readOnly) {
			getNoteEdit().post(new FocusTextRunnable(this));
		}

		this.setOnCancelListener(this);
	}

	/**
	 * Only the locked FreeText defaults are overwritten. Font size is truncated to an int, and
	 * opacity is the 0 to 255 alpha of getAnnotationColor().
	 */
	@Override
	protected void onApply() {
		if (FreeTextDefaults.locked) {
			FreeTextDefaults.lineWidth = annotation.getLineWidth();
			FreeTextDefaults.color = ((FreeTextAnnotation) annotation).getBorderColor();
			FreeTextDefaults.readOnly = annotation.isVisible();
			FreeTextDefaults.fillColor = annotation.getAnnotationColor();
			FreeTextDefaults.textColor = ((FreeTextAnnotation) annotation).getTextColor();
			FreeTextDefaults.fontSize = (int) ((FreeTextAnnotation) annotation).getFontSize();
			FreeTextDefaults.fontName = ((FreeTextAnnotation) annotation).getFontName();
			FreeTextDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
		}
	}

	/**
	 * Loads the values from the annotation
	 */
	@Override
	protected void loadValues() {
		// Widths are truncated to ints for display, e.g. 1.5 shows as 1. Saving compares against
		// these truncated values.
		widthValue = (int) annotation.getLineWidth();
		getWidthEdit().setText(String.valueOf(widthValue));

		width = (int) ((FreeTextAnnotation) annotation).getFontSize();
		getFontSizeEdit().setText(String.valueOf(width));

		noteText = ((ContentAnnotation) annotation).getContents();

		int col = ((FreeTextAnnotation) annotation).getBorderColor();
		// Alpha is forced to 255 so the border color comparison in saveValues ignores
		// transparency, which is edited separately. For example, 0x80FF0000 loads as 0xFFFF0000.
		newColor = colorValue = Color.argb(255, Color.red(col), Color.green(col), Color.blue(col));
		getColorButton().setColor(colorValue);

		col = ((FreeTextAnnotation) annotation).getTextColor();
		// savedColor keeps the loaded text color. saveValues writes the text color only if the
		// picker changed color away from it.
		color = savedColor = Color.argb(255, Color.red(col), Color.green(col), Color.blue(col));
		((ColorButton) getTextColorButton()).setColor(savedColor);

		// With no fill, selectedColor is null and the fill button is marked selected instead of
		// showing a color.
		hasColor = ((FreeTextAnnotation) annotation).isVisible();
		if (hasColor) {
			col = ((ShapeAnnotation) this.annotation).getAnnotationColor();
			selectedColor = originalColor = Color.rgb(Color.red(col), Color.green(col), Color.blue(col));

			((ColorButton) getFillColorButton()).setColor(originalColor.intValue());
		} else {
			selectedColor = originalColor = null;
			((ColorButton) getFillColorButton()).markSelected();
		}

		// Alpha is converted to a transparency percent, e.g. alpha 255 gives 0, alpha 128 gives
		// (int) 49.8 = 49, and alpha 0 gives 100.
		this.transparencyValue = (int) (100 - Color.alpha(annotation.getAnnotationColor()) / 2.55f);
		this.getTransparencyEdit().setText("" + transparencyValue);

		// Internal font names map to the display names in fontNames, and anything unrecognised
		// shows as Helvetica. getFontName() must not return null here.
		String name = ((FreeTextAnnotation) annotation).getFontName();
		if (name.equals("courier"))
			fontName = "Courier";
		else if (name.equals("times-roman"))
			fontName = "Times New Roman";
		else
			fontName = "Helvetica";

		getFontEdit().setText(fontName);
	}

	/**
	 * Save the values to the annotation
	 */
	@Override
	protected boolean saveValues() {
		boolean modified = false;
		int newTransparency = 0;
		try {
			// An empty or non-numeric field reads as 0, i.e. fully opaque. That counts as a change
			// whenever the loaded transparency was not 0.
			newTransparency = Integer.parseInt(this.transparencyEdit.getText().toString());
		} catch (NumberFormatException nfe) {
		}

		try {
			if (this.transparencyValue != newTransparency) {
				modified = true;
				// This is the inverse of loadValues, e.g. 40 percent gives (int) (60 * 2.55) =
				// 153.
				this.annotation.setOpacity((int) ((100 - newTransparency) * 2.55f));
				modified = true;
			}
		} catch (NumberFormatException nfe) {

		}

		if (this.colorValue != newColor) {
			((FreeTextAnnotation) annotation).setBorderColor(newColor);
			needsRefresh = true;
			modified = true;
		}

		if (this.savedColor != color) {
			((FreeTextAnnotation) annotation).setTextColor(color);
			needsRefresh = true;
			modified = true;
		}

		String name = fontEdit.getText().toString();
		// The text is compared with the display name set in loadValues, so the font is written
		// only after a different entry is picked from the list.
		if (!fontName.equals(name)) {
			((FreeTextAnnotation) annotation).setFontName(name);
			needsRefresh = true;
			modified = true;
		}

		int newWidth = 0;
		try {
			// An unparsable width field reads as 0 and is written as the line width if it differs
			// from the loaded value.
			newWidth = Integer.parseInt(widthEdit.getText().toString());
		} catch (NumberFormatException nfe) {
		}

		try {
			if (widthValue != newWidth) {
				modified = true;
				annotation.setLineWidth(newWidth);
				modified = true;
			}
		} catch (NumberFormatException nfe) {

		}

		// An unparsable font size falls back to 1 rather than 0.
		newWidth = 1;
		try {
			newWidth = Integer.parseInt(fontSizeEdit.getText().toString());
		} catch (NumberFormatException nfe) {
		}

		if (width != newWidth) {
			((FreeTextAnnotation) annotation).setFontSize(newWidth);
			needsRefresh = true;
			modified = true;
		}

		// Contents are saved only while the note edit is attached to a parent.
		if (noteEdit.getParent() != null) {
			String newString = "";

			// A missing text value is treated as an empty string, so it can still replace
			// non-empty contents.
			if (noteEdit.getText() != null && noteEdit.getText().toString() != null)
				newString = noteEdit.getText().toString();

			if (!newString.equals(noteText)) {
				((ContentAnnotation) annotation).setContents(newString);
				needsRefresh = true;
				modified = true;
			}
		}

		// A chosen fill is written when there was none before or when it differs from the
		// original. Clearing an existing fill turns filling off instead of setting a color.
		if (selectedColor != null) {
			if (!hasColor) {
				((ShapeAnnotation) annotation).setFillColor(selectedColor.intValue());
				modified = true;
			} else if (!selectedColor.equals(originalColor)) {
				((ShapeAnnotation) annotation).setFillColor(selectedColor.intValue());
				modified = true;
			}
		} else if (hasColor) {
			((ShapeAnnotation) annotation).setFilled(false);
			modified = true;
		}
		
		if (needsRefresh && pdfView != null) {
			((FreeTextAnnotation) annotation).refreshAppearance();
			pdfView.requestLayout();
		}

		return modified;
	}

	/**
	 * Get the properties panel
	 */
	@Override
	protected ViewGroup getPropertiesContent() {
		// The layout is built once and cached. Later calls return the same views.
		if (contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
			((LinearLayout) contentLayout).setOrientation(LinearLayout.VERTICAL);

			int buttonSize = ViewUtils.dpToPx(ViewUtils.buttonSize, getContext());
			int buttonMargin = ViewUtils.dpToPx(ViewUtils.buttonMargin, getContext());
			int margin = ViewUtils.dpToPx(5, getContext());

			TextView label = new TextView(getContext());
			TextView label2 = new TextView(getContext());
			TextView label3 = new TextView(getContext());

			label.setTextColor(Color.LTGRAY);
			label2.setTextColor(Color.LTGRAY);
			label3.setTextColor(Color.LTGRAY);

			label.setText(StringProvider.getString("border"));
			label2.setText(StringProvider.getString("fill"));
			label3.setText(StringProvider.getString("text"));

			label.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label2.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label3.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Each label column is as wide as its widest label plus the margin, so the three rows
			// line up.
			int width = Math.max(Math.max(label.getMeasuredWidth(), label2.getMeasuredWidth()),
					label3.getMeasuredWidth()) + margin;
			label.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
			label2.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
			label3.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

			TextView label4 = new TextView(getContext());
			TextView label5 = new TextView(getContext());
			TextView label6 = new TextView(getContext());

			label4.setTextColor(Color.LTGRAY);
			label5.setTextColor(Color.LTGRAY);
			label6.setTextColor(Color.LTGRAY);

			label4.setText(StringProvider.getString("width"));
			label5.setText(StringProvider.getString("transparencypercent"));
			label6.setText(StringProvider.getString("size"));

			label4.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label5.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label6.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// The second column of labels is sized the same way, independently of the first.
			width = Math.max(Math.max(label4.getMeasuredWidth(), label5.getMeasuredWidth()),
					label6.getMeasuredWidth()) + margin;
			label4.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
			label5.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
			label6.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

			getColorButton().setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonMargin));
			getFillColorButton().setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonMargin));
			getTextColorButton().setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonMargin));

			((LinearLayout.LayoutParams) getColorButton().getLayoutParams()).rightMargin = margin / 2;
			((LinearLayout.LayoutParams) getFillColorButton().getLayoutParams()).rightMargin = margin / 2;
			((LinearLayout.LayoutParams) getTextColorButton().getLayoutParams()).rightMargin = margin / 2;

			// The copy constructor carries over the 70dp width and the margins from the inner
			// params.
			getWidthEdit().setLayoutParams(
					new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(ViewUtils.dpToPx(70, getContext()),
							LayoutParams.WRAP_CONTENT)));
			getFontSizeEdit().setLayoutParams(
					new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(ViewUtils.dpToPx(70, getContext()),
							LayoutParams.WRAP_CONTENT)));
			getTransparencyEdit().setLayoutParams(
					new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(ViewUtils.dpToPx(70, getContext()),
							LayoutParams.WRAP_CONTENT)));

			// Only the first row gets a top margin. The rows after it use just left, right and
			// bottom margins.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			param.leftMargin = padding;
			param.topMargin = padding;
			param.rightMargin = padding;
			param.bottomMargin = margin;

			LinearLayout lrl = new LinearLayout(getContext());
			lrl.setLayoutParams(param);

			lrl.addView(label);
			lrl.addView(getColorButton());
			lrl.addView(label4);
			lrl.addView(getWidthEdit());

			contentLayout.addView(lrl);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.leftMargin = padding;
			param.rightMargin = padding;
			param.bottomMargin = margin;

			lrl = new LinearLayout(getContext());
			lrl.setLayoutParams(param);

			lrl.addView(label2);
			lrl.addView(getFillColorButton());
			lrl.addView(label5);
			lrl.addView(getTransparencyEdit());

			contentLayout.addView(lrl);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.leftMargin = padding;
			param.rightMargin = padding;
			param.bottomMargin = margin;

			lrl = new LinearLayout(getContext());
			lrl.setLayoutParams(param);

			lrl.addView(label3);
			lrl.addView(getTextColorButton());
			lrl.addView(label6);
			lrl.addView(getFontSizeEdit());

			contentLayout.addView(lrl);

			TextView label7 = new TextView(getContext());
			label7.setTextColor(Color.LTGRAY);
			label7.setText(StringProvider.getString("font"));
			label7.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) label7.getLayoutParams()).rightMargin = margin * 3;

			getFontEdit().setLayoutParams(
					new LinearLayout.LayoutParams(
							ViewUtils.dpToPx(110, getContext()),
							LayoutParams.WRAP_CONTENT));

			lrl = new LinearLayout(getContext());
			lrl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) lrl.getLayoutParams()).gravity = Gravity.RIGHT;
			lrl.addView(label7);
			lrl.addView(getFontEdit());

			contentLayout.addView(lrl);
		}
		return contentLayout;
	}

	/**
	 * Get the apply button
	 */
	@Override
	public Button getSetButton() {
		// In read-only mode the set button is created here with the "add" label. Its clicks reach
		// onClick, which passes anything other than textColorButton to super.onClick.
		if (readOnly && setButton == null) {
			setButton = new Button(getContext());

			setButton.setText(StringProvider.getString("add"));
			setButton.setOnClickListener(this);

			return setButton;
		}

		return super.getSetButton();
	}

	/**
	 * Gets the colorButton associated with text colors. This is used to get a
	 * color from the color picker
	 * 
	 * @return the colorButton
	 */
	public Button getTextColorButton() {
		if (textColorButton == null) {
			textColorButton = new ColorButton(getContext());

			textColorButton.setOnClickListener(this);
		}
		return textColorButton;
	}

	/**
	 * Gets the Font [Name] EditText. Touching it shows the list of the
	 * available font names.
	 * 
	 * @return fontEdit which is the EditText associated with the Font [Name]
	 */
	public EditText getFontEdit() {
		if (fontEdit == null) {
			// The box cannot be typed into. Touches go to the gesture detector, and the initial
			// "Times" text is replaced by loadValues.
			fontEdit = new UnEditableEditText(getContext());
			fontEdit.setCursorVisible(false);
			fontEdit.setSingleLine(true);
			fontEdit.setText("Times");
			fontEdit.setEllipsize(TextUtils.TruncateAt.END);

			fontEdit.setOnTouchListener(this);
		}
		return fontEdit;
	}

	/**
	 * The dialog has been cancelled. In readOnly mode the PDF view is told to
	 * cancel the edit.
	 * 
	 * @param dialog
	 */
	public void onCancel(DialogInterface dialog) {
		// Cancelling tells the PDF view to cancel the edit only in read-only mode, and only when a
		// view is set.
		if (readOnly && pdfView != null) {
			pdfView.delete();
		}
	}

	/**
	 * Process the click event
	 */
	public void onClick(View v) {
		if (v.equals(textColorButton)) {
			// The chosen color is applied through ColorDismissListener when the picker closes.
			ColorPickerDialog colorPicker = new ColorPickerDialog(getContext(), false);
			colorPicker.setOnDismissListener(new ColorDismissListener(this, colorPicker));
			colorPicker.show();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Does nothing. Implemented for completeness
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Does nothing. Implemented for completeness
	 */
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Does nothing. Implemented for completeness
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * Does nothing. Implemented for completeness
	 */
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Process a tap event. Used to show a list of font name to select from.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		// The current font text is passed so the dialog starts from it. The result arrives through
		// FontDismissListener.
		ListChoiceDialog dialog = new ListChoiceDialog(getContext(), fontEdit.getText().toString(), fontNames);
		dialog.setOnDismissListener(new FontDismissListener(this));
		dialog.show();

		return false;
	}

	/**
	 * Process a touch event. Forwards this event to the gesture detector.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		// Every gesture callback here returns false, so the edit box still does its own touch
		// handling.
		return gestureDetector.onTouchEvent(e);
	}

	/**
	 * Does nothing. Implemented for completeness
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		return false;
	}

	/**
	 * Get the font size edit box
	 * 
	 * @return the font size edit box
	 */
	public EditText getFontSizeEdit() {
		if (fontSizeEdit == null)
			fontSizeEdit = new FormattedEditText(getContext(), 1, 128);

		return fontSizeEdit;
	}
}
