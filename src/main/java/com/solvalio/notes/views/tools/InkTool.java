/*
 * Freehand ink drawing spread over several strokes. createAnnotation starts an InkAnnotation with
 * the first point, and each onActionDown and onMove passes a point to its path and refreshes its
 * bounds. onActionUp arms a one-second Timer, and a new touch cancels it, so later strokes join
 * the same annotation. When the timer fires, InkIdleTask posts InkFinishTask to the UI thread,
 * which calls finishAnnotation. restartTimer, cancelAndPurgeTimer and postFinish are synchronized
 * on the tool because the timer field is touched from the Timer thread.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.PathGeometry;
import com.solvalio.android.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.notes.defaults.LineDefaults;
import com.solvalio.notes.factory.DialogFactory;

import java.util.Timer;

public class InkTool extends AnnotationTool {
	/**
	 * The annotation's path list; every touch point reaches it through convertPoint.
	 */
	private PathGeometry inkPath;
	/**
	 * Package-private so that InkIdleTask can clear it after firing; it is null when no finish is
	 * pending.
	 */
	Timer inkTimer;

	public InkTool(Context context) {
		super(context);
		loadDefaults();
	}

	// Finishes the annotation after one second without new strokes
	private synchronized void restartTimer() {
		// Cancelling the old timer first keeps only one finish pending: lifts at 0 s and 0.6 s
		// schedule a single finish at 1.6 s.
		if (inkTimer != null) {
			inkTimer.cancel();
		}

		InkIdleTask task = new InkIdleTask(this);
		// A new Timer is made each time because a cancelled Timer cannot schedule again.
		inkTimer = new Timer("inkTimer");
		inkTimer.schedule(task, 1000);
	}

	final synchronized void postFinish() {
		// Finishing changes views, so it runs on the UI thread rather than on the Timer thread.
		getDocument().getActivity().runOnUiThread(new InkFinishTask(this));
	}

	private synchronized void cancelAndPurgeTimer() {
		if (inkTimer != null) {
			inkTimer.cancel();
			// purge drops the cancelled task from the queue; the field keeps the cancelled timer
			// until restartTimer replaces it on the next lift.
			inkTimer.purge();
		}
	}

	@Override
	public void onMove(MotionEvent event) {
		// Unlike onActionDown, the point here also goes through toPageX and toPageY after
		// toPageCoords.
		PointF pt = toPageCoords(event.getX(), event.getY());

		float x = pt.x;
		float y = pt.y;

		x = toPageX(x);
		y = toPageY(y);

		inkPath.convertPoint(x, y);

		((InkAnnotation) annotation).updateBounds();

		requestLayout();
		postInvalidate();
	}

	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		annotation = new InkAnnotation(0f);
		annotation.setLineWidth(strokeWidth);
		annotation.setAnnotationColor(color);
		annotation.setVisible(locked);
		annotation.setOpacity(opacity);

		float x = point.x;
		float y = point.y;

		// Negative touch coordinates are raised to 0 before conversion.
		PointF pt = toPageCoords(Math.max(0, x), Math.max(0, y));
		x = pt.x;
		y = pt.y;

		inkPath = ((InkAnnotation) annotation).getPathList();
		inkPath.convertPoint(x, y);

		((InkAnnotation) annotation).updateBounds();

		return annotation;
	}

	@Override
	public void onActionDown(MotionEvent event) {
		// A new stroke inside the idle second cancels the pending finish, so the stroke joins the
		// current annotation.
		cancelAndPurgeTimer();

		PointF pt = toPageCoords(event.getX(), event.getY());

		inkPath = ((InkAnnotation) annotation).getPathList();
		inkPath.convertPoint(pt.x, pt.y);

		((InkAnnotation) annotation).updateBounds();
		requestLayout();
		postInvalidate();
	}

	@Override
	public void onActionUp(MotionEvent event) {
		// Lifting the finger does not finish the annotation; finishing waits for one idle second.
		restartTimer();
	}

	@Override
	public void onTap(MotionEvent event) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected boolean replaceWithNewTool() {
		if (LineDefaults.hidden) {
			((DialogFactory) getDocument())
					.configureTool(new InkTool(getContext()));
			return true;
		}

		return false;
	}

	/**
	 * Called from the constructor and overridden by PenTool, so the chosen defaults are in place
	 * before any annotation is created.
	 */
	protected void loadDefaults() {
		strokeWidth = LineDefaults.lineWidth;
		color = LineDefaults.color;
		locked = LineDefaults.visible;

		opacity = LineDefaults.opacity;
	}
	
	/**
	 * Ends the idle wait early by finishing at once; it does nothing when no timer is pending.
	 */
	public void cancelTimer() {
		if(inkTimer != null) {
			inkTimer.cancel();
			inkTimer = null;
			postFinish();
		}
	}
}
