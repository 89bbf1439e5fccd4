/*
 * Properties dialog for line annotations that extends the border and fill editor with start and
 * end line end choices. Each end is shown in an UnEditableEditText. A single tap on either one,
 * detected through a GestureDetector, opens a ListChoiceDialog of the six line end names, and
 * LineEndDismissListener writes the pick into the edit recorded as touched. saveValues turns the
 * edit texts back into indices by their position in lineEndNames, so the list order is the index
 * mapping used for the start and end arrows. onApply copies width, colour, arrow indices, fill
 * flag, fill colour and alpha into ShapeDefaults while it is locked.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.dialog.ListChoiceDialog;
import com.solvalio.notes.defaults.ShapeDefaults;
import com.solvalio.notes.views.UnEditableEditText;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.Vector;

public class LineEndEditor extends BorderColorEditor implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private EditText endEdit;
	private EditText startEdit;
	/**
	 * Indices loaded from the annotation in loadValues; saveValues writes only the ends whose
	 * index differs from these.
	 */
	private int endIndex;
	private int startIndex;
	/**
	 * Display names in index order 0 to 5; the position of a name is the value stored as the start
	 * or end arrow.
	 */
	private Vector<String> lineEndNames;
	/**
	 * Edit last touched, set by onTouch and read by onSingleTapUp and LineEndDismissListener to
	 * know which end to update.
	 */
	EditText touchedEdit;
	/**
	 * Routes touches to the OnGestureListener methods below, of which only onSingleTapUp acts.
	 */
	protected GestureDetector gestureDetector = new GestureDetector(this);

	public LineEndEditor(Activity context, AnnotationView pdfView, boolean readOnly) {
		super(context, pdfView, readOnly);
		getEndEdit().setOnTouchListener(this); // Needed to intercept the touch
												// event for drop down
		getStartEdit().setOnTouchListener(this); // Needed to intercept the touch
		// event for drop down

		startEdit.setText(lineEndNames.elementAt(startIndex));
		// These lines need lineEndNames, startIndex and endIndex already filled by loadValues;
		// with lineEndNames null, elementAt throws NullPointerException.
		endEdit.setText(lineEndNames.elementAt(endIndex));
	}

	private EditText getStartEdit() {
		// Created once and shared by the constructor, loadValues and the layout; it shows the none
		// name until loadValues replaces it.
		if (startEdit == null) {
			startEdit = new UnEditableEditText(getContext());
			startEdit.setCursorVisible(false);
			startEdit.setSingleLine(true);
			startEdit.setEms(5);
			startEdit.setText(StringProvider.getString("none"));

			// Single line with an end ellipsis keeps long names within the 5 em width.
			startEdit.setEllipsize(TextUtils.TruncateAt.END);
		}
		return startEdit;
	}

	private EditText getEndEdit() {
		if (endEdit == null) {
			endEdit = new UnEditableEditText(getContext());
			endEdit.setCursorVisible(false);
			endEdit.setSingleLine(true);
			endEdit.setEms(5);
			endEdit.setText(StringProvider.getString("none"));

			endEdit.setEllipsize(TextUtils.TruncateAt.END);
		}
		return endEdit;
	}

	@Override
	protected void onApply() {
		// Nothing is copied unless ShapeDefaults is locked. offset receives the end arrow index
		// and angle the start arrow index, and opacity is the colour's alpha, 0 to 255.
		if (ShapeDefaults.locked) {
			ShapeDefaults.lineWidth = annotation.getLineWidth();
			ShapeDefaults.color = annotation.getAnnotationColor();

			ShapeDefaults.offset = ((LineAnnotation) annotation).getEndArrow();
			ShapeDefaults.angle = ((LineAnnotation) annotation).getStartArrow();
			ShapeDefaults.readOnly = ((LineAnnotation) annotation).isFilled();
			ShapeDefaults.fillColor = ((LineAnnotation) annotation).getColor();
			ShapeDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
		}
	}

	@Override
	protected void loadValues() {
		super.loadValues();
		// Rebuilt on each load after super.loadValues, in the order none 0, square 1, circle 2,
		// diamond 3, openarrow 4, closedarrow 5, which must match the annotation's arrow indices.
		lineEndNames = new Vector<String>();
		lineEndNames.add(StringProvider.getString("none"));
		lineEndNames.add(StringProvider.getString("square"));
		lineEndNames.add(StringProvider.getString("circle"));
		lineEndNames.add(StringProvider.getString("diamond"));
		lineEndNames.add(StringProvider.getString("openarrow"));
		lineEndNames.add(StringProvider.getString("closedarrow"));

		// Indices outside 0 to 5 make elementAt throw ArrayIndexOutOfBoundsException.
		startIndex = ((LineAnnotation) annotation).getStartArrow();
		endIndex = ((LineAnnotation) annotation).getEndArrow();

		getEndEdit().setText(lineEndNames.elementAt(endIndex));
		getStartEdit().setText(lineEndNames.elementAt(startIndex));
	}

	@Override
	protected boolean saveValues() {
		boolean changed = super.saveValues();

		// indexOf maps the shown text back to its position: with start loaded as 2 and diamond
		// picked, newStartIndex is 3, so setStartArrow(3) is called. Text not found in the list
		// gives -1.
		int newStartIndex = lineEndNames.indexOf(startEdit.getText().toString());
		int newEndIndex = lineEndNames.indexOf(endEdit.getText().toString());

		// Each end is compared with its own loaded index, so changing one end never rewrites the
		// other.
		if (newStartIndex != startIndex) {
			((LineAnnotation) annotation).setStartArrow(newStartIndex);
			changed = true;
		}

		if (newEndIndex != endIndex) {
			((LineAnnotation) annotation).setEndArrow(newEndIndex);
			changed = true;
		}

		return changed;
	}

	@Override
	protected ViewGroup getPropertiesContent() {
		// Built once and cached. Rows one and two follow BorderColorEditor's layout but wrap their
		// content instead of matching the parent width, and two right-aligned rows for line start
		// and line end come after them.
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

			color1Label.setText(StringProvider.getString("color"));
			color2Label.setText(StringProvider.getString("fill"));
			color1Label.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			color2Label.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// First-column labels share the wider measured width plus 5dp so both rows line up.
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
			int measuredWidth2 = widthLabel.getMeasuredWidth() > transparencyLabel.getMeasuredWidth() ? widthLabel
					.getMeasuredWidth()
					: transparencyLabel.getMeasuredWidth();
			measuredWidth2 += paddingAmount;
			widthLabel.setLayoutParams(new LayoutParams(measuredWidth2, LayoutParams.WRAP_CONTENT));
			transparencyLabel.setLayoutParams(new LayoutParams(measuredWidth2, LayoutParams.WRAP_CONTENT));
			// Fresh LinearLayout params come first so the casts that follow hold and each colour
			// button gets half the padding as its right margin.
			getColorButton().setLayoutParams(new LayoutParams(defaultButtonWidth, defaultButtonHeight));
			getFillColorButton().setLayoutParams(new LayoutParams(defaultButtonWidth, defaultButtonHeight));
			((LayoutParams) getColorButton().getLayoutParams()).rightMargin = paddingAmount / 2;
			((LayoutParams) getFillColorButton().getLayoutParams()).rightMargin = paddingAmount / 2;
			getWidthEdit().setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) new LayoutParams(ViewUtils.dpToPx(70, getContext()), LayoutParams.WRAP_CONTENT)));
			getTransparencyEdit().setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) new LayoutParams(ViewUtils.dpToPx(70, getContext()), LayoutParams.WRAP_CONTENT)));

			LayoutParams color1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			color1Params.leftMargin = padding;
			color1Params.topMargin = padding;
			color1Params.rightMargin = padding;
			color1Params.bottomMargin = margins;

			LinearLayout color1ContentLayout = new LinearLayout(getContext());
			color1ContentLayout.setLayoutParams(color1Params);
			color1ContentLayout.addView(color1Label);
			color1ContentLayout.addView(getColorButton());
			color1ContentLayout.addView(widthLabel);
			color1ContentLayout.addView(getWidthEdit());
			contentLayout.addView(color1ContentLayout);
			LayoutParams color2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			color2Params.leftMargin = padding;
			color2Params.rightMargin = padding;
			color2Params.bottomMargin = margins;

			LinearLayout color2ContentLayout = new LinearLayout(getContext());
			color2ContentLayout.setLayoutParams(color2Params);
			color2ContentLayout.addView(color2Label);
			color2ContentLayout.addView(getFillColorButton());
			color2ContentLayout.addView(transparencyLabel);
			color2ContentLayout.addView(getTransparencyEdit());
			contentLayout.addView(color2ContentLayout);

			TextView startLabel = new TextView(getContext());
			startLabel.setTextColor(Color.LTGRAY);
			startLabel.setText(StringProvider.getString("linestart"));
			startLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LayoutParams) startLabel.getLayoutParams()).rightMargin = (paddingAmount * 2);

			// Start and end edits are twice the colour button width.
			getStartEdit().setLayoutParams(new LayoutParams(defaultButtonWidth * 2, LayoutParams.WRAP_CONTENT));

			LinearLayout startContent = new LinearLayout(getContext());
			// Gravity RIGHT places this row at the right of the vertical layout; it also gets the
			// gap below and a 40dp left margin.
			startContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LayoutParams) startContent.getLayoutParams()).gravity = Gravity.RIGHT;
			((LayoutParams) startContent.getLayoutParams()).bottomMargin = margins;
			((LayoutParams) startContent.getLayoutParams()).leftMargin = ViewUtils.dpToPx(40, getContext());
			startContent.addView(startLabel);
			startContent.addView(getStartEdit());
			contentLayout.addView(startContent);

			TextView endLabel = new TextView(getContext());
			endLabel.setTextColor(Color.LTGRAY);
			endLabel.setText(StringProvider.getString("lineend"));
			endLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LayoutParams) endLabel.getLayoutParams()).rightMargin = (paddingAmount * 2);

			getEndEdit().setLayoutParams(new LayoutParams(defaultButtonWidth * 2, LayoutParams.WRAP_CONTENT));

			LinearLayout endContent = new LinearLayout(getContext());
			// The end row is right-aligned like the start row but has no bottom or left margin.
			endContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LayoutParams) endContent.getLayoutParams()).gravity = Gravity.RIGHT;
			endContent.addView(endLabel);
			endContent.addView(getEndEdit());
			contentLayout.addView(endContent);
		}
		return contentLayout;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// touchedEdit was set by onTouch for this same gesture, so the list opens on the tapped
		// edit's current name and the listener later writes the choice back into that edit.
		ListChoiceDialog choiceDialog = new ListChoiceDialog(getContext(), touchedEdit.getText().toString(), lineEndNames);
		choiceDialog.setOnDismissListener(new LineEndDismissListener(this));
		choiceDialog.show();

		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The cast assumes only EditText views register this listener; the constructor registers
		// it on exactly the two line end edits.
		touchedEdit = (EditText) view;

		// The detector's result is returned, and every callback here returns false, so the event
		// is not consumed and still reaches the edit's own touch handling.
		return gestureDetector.onTouchEvent(event);
	}
}
