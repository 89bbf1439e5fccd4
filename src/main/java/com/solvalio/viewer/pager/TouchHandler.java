/*
 * Turns raw touches on the viewer's pages, layouts and annotation views into note editing,
 * annotation activation, pinch zoom, swipe page turns and taps. onTouch splits each event into
 * handleDown, handleMove, handleUp or handlePointerDown, then feeds the same event to a
 * GestureDetector whose tap, double-tap and long-press callbacks act on the view chosen at the
 * down. State shared across one gesture: activeView and activeNote pick who receives later events,
 * gestureState tracks pinching, and focusPoint, scrollTarget and anchorView carry the pinch
 * geometry from startPinch to finishZoom. Widget annotations get their mouse-down events on a new
 * thread and their mouse-up events in an AsyncTask.
 */
package com.solvalio.viewer.pager;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.render.PdfPage;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.actions.AnnotationAction;
import com.solvalio.notes.views.resize.AnnotationHost;
import com.solvalio.notes.views.resize.AnnotationResize;
import com.solvalio.notes.views.tools.AnnotationTool;
import com.solvalio.notes.views.tools.InkTool;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.listeners.GestureHandler;
import com.solvalio.viewer.search.SinglePointerEvent;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.AnnotationListView;
import com.solvalio.viewer.views.annotation.AnnotationView;
import com.solvalio.viewer.views.priv.QScrollView;

import java.util.List;
import java.util.Vector;

public class TouchHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Optional listener that each gesture callback also notifies when it is non-null.
	 */
	private GestureHandler gestureListener;

	protected PdfViewerController host;
	protected GestureDetector gestureDetector;
	protected float initialSpan;
	protected boolean multiTouch;

	protected View activeView = null;
	protected boolean handled = false;
	private boolean pendingSelection = false;
	private AnnotationTool activeNote = null;

	/**
	 * Set to 0 by a down on a page or layout, to 1 when startPinch accepts a pinch, and to 2 when
	 * finishZoom commits it.
	 */
	protected int gestureState = 0;
	/**
	 * Pinch centre, in the anchor view's coordinates, that finishZoom scales by the zoom factor.
	 */
	protected PointF focusPoint = new PointF();
	/**
	 * The pinch centre's on-screen position inside the scroll view, kept fixed when the zoom is
	 * committed.
	 */
	protected PointF scrollTarget = new PointF();
	protected View anchorView = null;
	/**
	 * Start x of a one-finger drag on a page, compared at release to detect a swipe.
	 */
	private float lastX = 0;
	private boolean scrolling = false;

	/**
	 * View that received the latest down event.
	 */
	View touchedView;

	/**
	 * When false, onTouch reports every event as consumed without handling it.
	 */
	private boolean enabled = true;

	public TouchHandler(PdfViewerController host) {
		this.host = host;
		gestureDetector = new GestureDetector(this);
		gestureDetector.setOnDoubleTapListener(this);
	}

	/**
	 * A task is created for any annotation, but it runs only for widgets; its onPostExecute calls
	 * applyAnnotation on the UI thread.
	 */
	private void runAnnotationTask(final PdfAnnotation annotation) {
		AsyncTask annotationTask = new AnnotationTask(this, annotation);

		if (annotation instanceof WidgetAnnotation) {
			try {
				annotationTask.execute();
			} catch (Exception x) {
				// a task that cannot be started is skipped
			}
		}
	}
	
	private void startAnnotationThread(WidgetAnnotation annotation) {
		// A fresh thread for each touch, so the widget's enter, down and script events run off the
		// UI thread.
		Thread updateStaeThread = new Thread(new AnnotationRunnable(this, annotation));
		updateStaeThread.start();
	}

	/**
	 * Only one action list is shown, in this order: the annotation's own collected actions, then
	 * its mouse-up (U) actions, then its mouse-down (D) actions.
	 */
	void applyAnnotation(PdfAnnotation annotation) {
		try {
			// A PdfException from any lookup becomes an error toast instead of ending the touch.
			List<Action> actions = annotation.collectActions(annotation.getPage());
			if (actions != null) {
				host.getHost().applyDisplayModes(actions);
			} else if (annotation.getAdditionalActions() != null 
					&& annotation.getAdditionalActions().getUValues() != null) {
				host.getHost().applyDisplayModes(annotation.getAdditionalActions().getUValues());
			} else if (annotation.getAdditionalActions() != null 
					&& annotation.getAdditionalActions().getDValues() != null) {
				host.getHost().applyDisplayModes(annotation.getAdditionalActions().getDValues());
			}			
		} catch (PdfException e) {
			ViewUtils.showErrorToast(host.getActivity(), e);
		}
	}

	protected float pointerSpan(SinglePointerEvent event) {
		// Distance between the first two pointers: points (0,0) and (30,40) give 50.
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	protected AnnotationBase findAnnotationAt(PdfPage page, float x, float y) {
		AnnotationBase res = null;
		// Touch coordinates are in zoomed view pixels; multiplying by the inverse zoom gives
		// unzoomed ones, so at zoom 2 a touch at (200,100) becomes (100,50) before page.mapPoint
		// converts it to page space.
		float invZoom = host.getInverseZoom();
		PointF pt = new PointF(x * invZoom, y * invZoom);
		pt = page.mapPoint(pt.x, pt.y);
		try {
			res = page.hitTestAnnotation(pt.x, pt.y);

			if (res != null)
				return res;

			// Fallback to find annot within some pixel distance from touch pt.
			for (AnnotationBase annot : page.getAnnotations()) {
				// Only text annotations get the fallback: their bounds are grown by 5 through
				// ViewUtils and tested against the raw view coordinates.
				if (annot instanceof TextAnnotation) {
					RectF aRect = new RectF(annot.getBounds());

					ViewUtils.inflateRectToPage(aRect, page, host.getHost(), 5);

					if (aRect.contains(x, y))
						return (PdfAnnotation) annot;
				}
			}

		} catch (Exception pe) {
			ViewUtils.showErrorToast(host.getActivity(), pe);
		}
		return res;
	}

	protected AnnotationView findNoteViewAt(PageView pageView, float x, float y) {
		// Only the first annotation view is tested, and only when it belongs to the touched page;
		// outside vertical continuous mode its bounds are shifted by the page's left edge.
		if (host.getPageManager().getAnnotationViews().size() > 0) {
			AnnotationView note = host.getPageManager().getAnnotationViews().get(0);
			if (note.getPageView() == pageView) {
				RectF r = note.getBounds();
				if (host.layout.getViewMode() != ViewMode.VERTICAL_CONTINUOUS) {
					r.offset(-pageView.getLeft(), 0);
				}
				if (r.contains((int) x, (int) y)) {
					return note;
				}
			}
		}
		return null;
	}

	protected void finishZoom() {
		// Stays 2 until the next down, so shouldIntercept keeps taking moves after the pinch ends.
		gestureState = 2;

		host.getScrollHost().getScrollView().resetZoom();

		float zoom = host.getScrollHost().getScrollView().getZoom();
		float newZoom = host.getZoom() * zoom;

		// The committed zoom is clamped to the scroll host's zoom as the lower bound and its
		// default zoom as the upper bound, and the factor is recomputed: from 1.0 a 3.0 pinch with
		// a default of 2.0 commits 2.0 with a factor of 2.0.
		if (newZoom < host.getScrollHost().getZoom()) {
			newZoom = host.getScrollHost().getZoom();
			zoom = newZoom / host.getZoom();
		}

		if (newZoom > host.getScrollHost().getDefaultZoom()) {
			newZoom = host.getScrollHost().getDefaultZoom();
			zoom = newZoom / host.getZoom();
		}

		// The scroll keeps the pinch centre under the fingers: in horizontal single mode a focus
		// of (100,200), a factor of 2 and a target of (150,250) scroll to (50,150); other modes
		// first add the anchor view's offset inside the content view.
		if (zoom != 1) {
			host.setZoomAt(newZoom, null);
			host.getScrollHost().refresh();
			int x=0, y=0;
			if (host.getViewMode() == ViewMode.HORIZONTAL_SINGLE) {
				x = Math.round(focusPoint.x * zoom - scrollTarget.x);
				y = Math.round(focusPoint.y * zoom - scrollTarget.y);
			} else {
				x = Math.round(-host.getScrollHost().getContentView().getLeft() + anchorView.getLeft() + focusPoint.x * zoom - scrollTarget.x);
				y = Math.round(-host.getScrollHost().getContentView().getTop() + anchorView.getTop() + focusPoint.y * zoom - scrollTarget.y);
			}
			host.getScrollHost().getScrollView().scrollTo(x, y);
		}

		anchorView = null;
	}

	protected void zoomBy(float zoom) {
		QScrollView sv = host.getScrollHost().getScrollView();
		// The factor is relative to the start of the pinch, since startPinch resets it to 1.
		sv.setZoom(zoom);
	}

	protected void scrollToPoint(PointF pt) {
		host.toggleZoomAt(pt);
	}

	protected void handlePinch(MotionEvent event) {
		SinglePointerEvent ev = SinglePointerEvent.wrap(event);
		float span = pointerSpan(ev);
		// Spans of 10 px or less are ignored; otherwise the factor is span over initialSpan, so
		// 300 against a start of 200 gives 1.5.
		if (span > 10)
			zoomBy(span / initialSpan);
	}

	protected void handleUp(View view, MotionEvent event) {

		// Also runs on ACTION_POINTER_UP, so lifting either finger ends a pinch through
		// finishZoom.
		pendingSelection = false;
		
		if (activeNote != null && activeNote.getPageView() != null) {
			activeNote.touchUp(event);
		}

		if (activeView instanceof AnnotationHost) {
			((AnnotationHost) activeView).touchUp(event);
		}

		if (gestureState == 1) {
			finishZoom();
		}

		if (scrolling) {
			 // A horizontal travel of more than 100 px turns the page: a down at 400 and a release
			 // at 250 give dx 150 and the next page, while a drag to the right goes back.
			 float dx = lastX - event.getX();
			 if (Math.abs(dx) > 100) {
				if (dx < 0)
					host.getToolbar().goToPreviousPage();
				if (dx > 0)
					host.getToolbar().goToNextPage();
			 }
		}

		scrolling = false;
		
		if (view instanceof PageView) {
			// The widget under the release point gets its mouse-up and mouse-exit events, then its
			// actions are shown.
			PdfAnnotation annotation = (PdfAnnotation) findAnnotationAt(((PageView)view).getPage(), event.getX(), event.getY());
			if (annotation != null) {
				runAnnotationTask(annotation);		
			}			
		}
	}

	protected void selectAnnotation(AnnotationBase annot, MotionEvent event) {

		// activeView must still be the page view here; callers check this before calling.
		activeView = host.getHost().annotationViewAt((PdfAnnotation) annot, ((PageView) activeView).getPage().getPageIndex());

		if (activeView != null) {
			if (!(annot instanceof WidgetAnnotation)) {
				applyAnnotation((PdfAnnotation) annot);
			} else {
				((AnnotationView) activeView).onTap(event);
			}
		}

		// Set even when no annotation view is found, so onSingleTapConfirmed does not clear the
		// selection.
		handled = true;
	}

	public void setActiveNote(AnnotationTool note) {
		this.activeNote = note;
	}

	public boolean shouldIntercept(MotionEvent ev, View view) {
		// An active tool always intercepts; otherwise only moves do, and only while the first
		// annotation view is an AnnotationHost or gestureState is 1 or 2.
		return activeNote != null || (ev.getAction() == MotionEvent.ACTION_MOVE && ((host.getPageManager().getAnnotationViews().size() > 0 && host.getPageManager().getAnnotationViews()
				.get(0) instanceof AnnotationHost) || gestureState == 1 || gestureState == 2));
	}

	public void clearActiveNote() {
		// An ink tool's timer is cancelled before the tool is dropped.
		if (activeNote instanceof InkTool) {
			((InkTool) activeNote).cancelTimer();
		}
		activeNote = null;
	}

	protected void handleDown(View view, MotionEvent event) {
		
		// The widget of the previous action view, blurred (its blur scripts run) if this touch
		// moves focus away from it.
		WidgetAnnotation old = null;
		if (activeView instanceof AnnotationAction){
			old = ((AnnotationAction) activeView).getWidgetAnnotation();
		}
		
		touchedView = view;
		// For a tool already placed, a down on a page is forwarded to it, unless it is an ink tool
		// on another page, which only has its timer cancelled; a down outside a page also cancels
		// an ink tool's timer.
		if (activeNote != null && activeNote.getPageView() != null) {
			if (view instanceof PageView) {
				if (activeNote instanceof InkTool && activeNote.getPageView() != view) {
					((InkTool) activeNote).cancelTimer();
				} else {
					activeNote.touchDown(event);
					activeView = activeNote;
				}
			} else {
				if (activeNote instanceof InkTool)
					((InkTool) activeNote).cancelTimer();
			}
		} else if (activeNote != null && view instanceof PageView) {
			// A tool not yet placed is started at the touch point and added to the overlay that holds
			// the annotation views.
			host.getHost().isLoaded();
			activeNote.startAt(new PointF(event.getX(), event.getY()), (PageView) view);
			host.getScrollHost().getContainer().addView(activeNote);
			handled = true;
			activeView = null;
		} else if (view instanceof FrameLayout || view instanceof LinearLayout || view instanceof RelativeLayout) {
			// Layouts become the active view so that double-tap and pinch can act on them.
			activeView = view;
			gestureState = 0;
		} else if (view instanceof PageView) {
			handled = false;
			gestureState = 0;
			activeView = null;

			// Check if we thouched a note
			AnnotationView note = findNoteViewAt((PageView) view, event.getX(), event.getY());
			if (note != null) {
				activeView = note;
				if (activeView instanceof AnnotationAction) {
					startAnnotationThread(((AnnotationAction) activeView).getWidgetAnnotation());
				}
			}

			// Check if we touched an annotation
			if (activeView == null) {
				activeView = view;
				AnnotationBase annot = findAnnotationAt(((PageView) activeView).getPage(), event.getX(), event.getY());

				if (annot != null) {
					Vector<AnnotationView> selectedViews = host.getHost().getPageViews();
					// Marks a change from an already selected annotation; the next handleMove
					// clears the flag.
					if (selectedViews.size() > 0 && selectedViews.get(0).getAnnotation() != annot) {
						pendingSelection = true;
					}
					if (annot instanceof WidgetAnnotation) {
						startAnnotationThread((WidgetAnnotation) annot);
					}
				} else
					handled = host.getHost().isLoaded();
			}

			AnnotationHost host = null;
			if (activeView instanceof AnnotationHost)
				host = (AnnotationHost) activeView;

			// Annotation hosts get the down; any other target records the start of a possible
			// swipe.
			if (host != null) {
				host.touchDown(event);
			} else {
				scrolling = true;
				lastX = event.getX();
			}
		} else if (view instanceof AnnotationAction) {
			startAnnotationThread(((AnnotationAction) view).getWidgetAnnotation());
		}

		// The previous widget keeps its focus only when the new active view is the action view for
		// that same widget; every other target runs its mouse-up script.
		if (old!=null && !(activeView instanceof AnnotationAction && old.equals(((AnnotationAction) activeView).getWidgetAnnotation()))){
			old.runMouseUpScript();
		}
	}

	protected void clearSelection() {
		host.getHost().isLoaded();
	}

	protected boolean handleMove(View view, MotionEvent event) {
		// Moves go, in order of priority, to a placed tool, then the first annotation view, then
		// an active pinch. False means unconsumed so subclasses can act, and while any annotation
		// view exists the move counts as consumed and the pinch does not run.
		if (pendingSelection) {
			host.getHost().isLoaded();
			pendingSelection = false;
		}

		if (activeNote != null && activeNote.getPageView() != null) {
			activeNote.touchMove(event);
		} else if (host.getPageManager().getAnnotationViews().size() > 0) {
			AnnotationView view2 = host.getPageManager().getAnnotationViews().get(0);
			if (view2 instanceof AnnotationHost) {
				((AnnotationHost) view2).touchMove(event);
			}
		} else if (gestureState == 1) {
			handlePinch(event);
		} else {
			return false;
		}

		return true;
	}

	public AnnotationTool getActiveNote() {
		return this.activeNote;
	}

	protected void handlePointerDown(View view, MotionEvent event) {
		// A second finger starts a pinch only when no tool is active and the view is a page or a
		// layout.
		if (activeNote == null && (view instanceof PageView || view instanceof LinearLayout || view instanceof FrameLayout)) {
			startPinch(view, event);
		}
	}

	protected void startPinch(View view, MotionEvent event) {
		host.getHost().isLoaded();
		SinglePointerEvent ev = SinglePointerEvent.wrap(event);
		initialSpan = pointerSpan(ev);
		// Pinches of 10 px or less are ignored and leave gestureState unchanged.
		if (initialSpan > 10) {
			gestureState = 1;
			scrolling = false;

			float x0 = ev.getX(0);
			float x1 = ev.getX(1);
			float y0 = ev.getY(0);
			float y1 = ev.getY(1);

			anchorView = view;
			QScrollView scrollView = host.getScrollHost().getScrollView();

			// Below the fit zoom the horizontal centre is pinned to the middle of the content. For
			// the viewer layout, the anchor becomes the first page whose bottom lies below the
			// touch in scrolled space: with scrollY 1000 and y0 200, p0 is 1200, so a page from
			// 1100 to 1500 is picked and y0 becomes 100.
			if (host.getZoom() < host.getFitZoom()) {
				x0 = x1 = host.getScrollHost().getContentView().getWidth() / 2;
				if (activeView == host.getViewerLayout()) {
					for (int i = 0; i < host.getScrollHost().getPageCount(); i++) {
						float p0 = scrollView.getScrollY() + y0;
						PageView pageView = host.getScrollHost().pageViewAt(i);
						if (pageView.getBottom() > p0) {
							anchorView = pageView;
							break;
						}
					}
					y0 = scrollView.getScrollY() + y0 - anchorView.getTop();
					y1 = scrollView.getScrollY() + y1 - anchorView.getTop();
				}
			}

			focusPoint.x = (x0 + x1) / 2;
			focusPoint.y = (y0 + y1) / 2;

			initialSpan = pointerSpan(ev);
			// x uses the touched view's left edge and y the anchor's top; this point becomes the
			// scroll view's zoom pivot, and its live factor is reset to 1.
			scrollTarget.x = focusPoint.x + view.getLeft() - scrollView.getScrollX();
			scrollTarget.y = focusPoint.y + anchorView.getTop() - scrollView.getScrollY();

			scrollView.setPivot(scrollTarget.x, scrollTarget.y);
			scrollView.setZoom(1);
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (gestureListener != null)
			gestureListener.onDoubleTap(ev);
		// A tool takes the double tap first, then an annotation view; on a layout or page the zoom
		// toggles at the tap point, shifted into the scroll view's visible coordinates.
		if (activeNote != null) {
			activeNote.handleDoubleTap(ev);
		} else if (activeView instanceof AnnotationView) {
			((AnnotationView) activeView).handleDoubleTap(ev);
		} else if (activeView instanceof LinearLayout || activeView instanceof PageView) {
			QScrollView sv = host.getScrollHost().getScrollView();
			PointF pt = new PointF();
			pt.x = ev.getX() + activeView.getLeft() - sv.getScrollX();
			pt.y = ev.getY() + activeView.getTop() - sv.getScrollY();
			scrollToPoint(pt);
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		if (gestureListener != null)
			gestureListener.onDoubleTapEvent(ev);

		return true;
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		if (gestureListener != null){
			gestureListener.onDown(ev);
		}

		// Returning true makes the detector report each down as consumed.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (gestureListener != null)
			gestureListener.onFling(e1, e2, velocityX, velocityY);

		return true;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		if (gestureListener != null)
			gestureListener.onLongPress(ev);

		// Long presses are handled only with no tool active: resize views open the page dialog
		// from the host, cast to DialogFactory. On a page, the annotation under the finger gets a
		// tap if it is an action or list view, and a long press otherwise.
		if (activeNote == null) {
			if (activeView instanceof AnnotationResize) {
				DialogFactory df = (DialogFactory) host.getHost();
				Dialog dlg = df.createPageDialog((AnnotationView) activeView);
				if (dlg != null)
					dlg.show();
			} else if (activeView instanceof PageView) {
				AnnotationBase annot = findAnnotationAt(((PageView) activeView).getPage(), ev.getX(), ev.getY());
				if (annot != null) {
					activeView = host.getHost().annotationViewAt((PdfAnnotation) annot, ((PageView) activeView).getPage().getPageIndex());
					if (activeView instanceof AnnotationAction || activeView instanceof AnnotationListView) {
						((AnnotationView)activeView).onTap(ev);
					} else if (activeView instanceof AnnotationView)
						((AnnotationView) activeView).onLongPress(ev);
				}
			}
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (gestureListener != null)
			gestureListener.onScroll(e1, e2, distanceX, distanceY);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
		if (gestureListener != null)
			gestureListener.onShowPress(ev);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		if (gestureListener != null)
			gestureListener.onSingleTapConfirmed(ev);

		if (activeView instanceof AnnotationView) {
			((AnnotationView) activeView).onTap(ev);
			handled = true;
		} else if (activeView instanceof PageView) {
			AnnotationBase annot = findAnnotationAt(((PageView) activeView).getPage(), ev.getX(), ev.getY());
			if (annot != null) {
				selectAnnotation(annot, ev);
			}
		}

		// handled comes from the down or from the tap above; taps that nothing claimed clear the
		// selection.
		if (!handled) {
			clearSelection();
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		if (gestureListener != null)
			gestureListener.onSingleTapUp(ev);
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		boolean ret = true;
		if (enabled) {
			// The mask strips the pointer index, so second-finger events match ACTION_POINTER_DOWN
			// and ACTION_POINTER_UP.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					handleDown(view, ev);

					multiTouch = ev.getPointerCount() > 1;
					break;

				case MotionEvent.ACTION_MOVE:
					handleMove(view, ev);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					handleUp(view, ev);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					handlePointerDown(view, ev);

					multiTouch = ev.getPointerCount() > 1;
					break;
			}
			if (view == host.getViewerLayout()) {
				// The scroll view receives the viewer layout's raw events only while no pinch is
				// in progress or just finished, so it does not scroll during a zoom.
				if (gestureState == 0) {
					QScrollView scrollView = host.getScrollHost().getScrollView();
	
					if (scrollView != null)
					{
						scrollView.forwardTouch(ev);
					}
				}
			}
	
			ret = gestureDetector.onTouchEvent(ev);
		}

		return ret;
	}

}
