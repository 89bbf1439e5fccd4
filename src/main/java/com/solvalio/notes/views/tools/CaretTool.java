package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.TypewriterAnnotation;
import com.solvalio.notes.defaults.TextDefaults;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.resize.AnnotationHost;
import com.solvalio.viewer.search.ViewUtils;

/**
 * Tool that shows a caret marker and places a typewriter text annotation.
 */
public class CaretTool extends ResizableTool {
	private int strokeColor = TextDefaults.textColor;
	private float fontSize = TextDefaults.fontSize;
	private Paint strokePaint;
	private String fontName = TextDefaults.fontName;
	private Path caretPath;

	public CaretTool(Context _ctx) {
		super(_ctx);
		opacity = TextDefaults.opacity;
	}

	private Paint getStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.BLACK);
		}
		return strokePaint;
	}

	/**
	 * Built once on first use and cached, so it keeps the host scale in effect at that moment.
	 * Width is height / 2.5: at scale 1 the height is 12, the width 4.8 and the stem sits at x
	 * 2.4.
	 */
	private Path getCaretPath() {
		if (caretPath == null) {
			caretPath = new Path();
			float width = getCaretHeight() / 2.5f;

			// A new Path starts at (0,0), so this first line draws the top bar from the origin.
			caretPath.lineTo(width, 0f);
			caretPath.moveTo(width / 2, 0f);
			caretPath.lineTo(width / 2, getCaretHeight());
			caretPath.moveTo(0f, getCaretHeight());
			caretPath.lineTo(width, getCaretHeight());
		}
		return caretPath;
	}

	/**
	 * Height of the caret, scaled by the host's scale.
	 */
	private float getCaretHeight() {
		// 12 units times the host scale; at scale 2 the caret is 24 high.
		return (12f * ViewUtils.computeScale(getHost()));
	}

	@Override
	public void onMove(MotionEvent moveEvent) {
		PointF p = toPageCoords(moveEvent.getX(), moveEvent.getY());
		float x = p.x;
		float y = p.y;

		// move the size point
		RectF bounds = new RectF();
		// The annotation takes the caret's own size, placed at the touch point.
		getCaretPath().computeBounds(bounds, false);
		annotation.setBounds(x, y, bounds.width(), bounds.height());

		// apply the change
		requestLayout(); // client view size size
		postInvalidate(); // client draw constraints
	}

	@Override
	protected AnnotationBase createAnnotation(PointF point) {

		// create the annotation for this view
		newAnnotationObject();

		float x = point.x;
		// Lifts the caret by half its height so it is centred on the touch point, then clamps at
		// 0: y 5 with height 12 gives -1, stored as 0.
		float y = point.y - getCaretHeight() / 2;
		x = Math.max(0, x);
		y = Math.max(0, y);

		RectF bounds = new RectF();
		getCaretPath().computeBounds(bounds, false);
		RectF rect = toPageRect(new RectF(x, y, bounds.width() + x, bounds.height() + y));
		annotation.setBoundsRect(rect);

		// The origin is the clamped view point, not the converted page rectangle.
		originX = x;
		originY = y;
		return annotation;
	}

	@Override
	protected boolean replaceWithNewTool() {
		// Returns true only when the text tool stays active; a fresh caret tool is handed on so
		// another note can be placed.
		boolean createdNewTool = false;
		if (TextDefaults.hidden == true) {
			((DialogFactory) getHost()).configureTool(new CaretTool(getContext()));
			createdNewTool = true;
		}
		return createdNewTool;
	}

	@Override
	protected void finishAnnotation() {
		// The base finish runs first, then the text is fitted, so the view and dialog below see
		// the fitted annotation.
		super.finishAnnotation();

		((TypewriterAnnotation) annotation).fitToText();

		// get the view for the new annotation
		AnnotationHost view = (AnnotationHost) getHost().annotationViewAt(annotation, pageView.getPage().getPageIndex());

		// show the dialog for the new annotation
		((DialogFactory) getHost()).createPageDialogWithOptions(view, true).show();
	}

	@Override
	protected void newAnnotationObject() {
		// Starts with empty text, hidden and with no border line; the fields below supply the
		// defaults.
		annotation = new TypewriterAnnotation(""); //$NON-NLS-1$

		((TypewriterAnnotation) annotation).setLineWidth(0f);
		((TypewriterAnnotation) annotation).setVisible(false);

		// apply the defaults to this new object
		((TypewriterAnnotation) annotation).setTextColor(strokeColor);
		((TypewriterAnnotation) annotation).setFontSize(fontSize);
		((TypewriterAnnotation) annotation).setFontName(fontName);
		((TypewriterAnnotation) annotation).setOpacity(opacity);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The caret is always drawn with the black stroke paint.
		canvas.drawPath(getCaretPath(), getStrokePaint());
	}

}
