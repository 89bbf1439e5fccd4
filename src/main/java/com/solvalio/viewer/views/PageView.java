/*
 * Shows one PDF page at a given scale as a custom view. onMeasure sizes it to the page size times
 * the scale. onDraw paints, in order, render tiles, annotation appearances, search highlights and
 * a grey border, then lets the viewer's page scroller draw on top. Tiles come from the viewer
 * settings' shared cache: cached tiles of this page at another scale are stretched, and the view's
 * own tile grid is drawn from cache or submitted for rendering. Changing page or scale drops the
 * grid so the next draw rebuilds it.
 */
package com.solvalio.viewer.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.render.PdfPage;
import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.search.PageRenderTask;
import com.solvalio.viewer.search.SearchHighlight;
import com.solvalio.viewer.search.TileManager;
import com.solvalio.viewer.search.TileRequest;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Iterator;
import java.util.Vector;

public class PageView extends View {
	/**
	 * Annotation appearances drawn over the tiles; the list is swapped whole and is locked on
	 * itself while read or changed.
	 */
	private Vector<AnnotationBase> annotations;
	protected PdfPage page;
	protected float scale;
	/**
	 * Shared by every page view and set up once in the static block; the border is a 1-pixel grey
	 * stroke.
	 */
	private static Paint whitePaint = new Paint();
	private static Paint borderPaint;
	static {
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setColor(Color.rgb(150, 150, 150));
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	protected Vector<SearchHighlight> highlights;
	protected PdfView pdfView;
	/**
	 * Tile grid covering the measured view at the current scale, built lazily by getTileRequests
	 * and set to null whenever scale or page changes.
	 */
	private Vector<TileRequest> tileRequests;

	/**
	 * Reused on every draw instead of being allocated per frame.
	 */
	Object cachedTiles[];
	TileRequest currentTile;
	Rect clipBounds = new Rect();
	Rect tileBounds = new Rect();
	/**
	 * Set when annotations are installed or the list is first created, cleared by
	 * resetAnnotations, and reported by isDirty.
	 */
	private Boolean dirty;

	public PageView(PdfView pdfView, PdfPage page, float scale) {
		super(pdfView.getActivity());
		this.pdfView = pdfView;
		this.scale = scale;
		this.page = page;

		dirty = new Boolean(false);

		setDrawingCacheEnabled(false);
	}
	
	/**
	 * Maps page coordinates to view pixels: scale, then the rotation transform for the crop box,
	 * then a shift by crop left and bottom offset. Each highlight then draws in page space.
	 * Nothing is drawn for a null or empty list.
	 */
	private void drawHighlights(Canvas canvas) {
		if (highlights != null && highlights.size() > 0) {
			int save = canvas.save();
			canvas.scale(scale, scale);
			canvas.concat(PdfValueUtils.rotatedBox(page.getRotation(), page.getCropBox().width(), page.getCropBox().height()).transform);
			canvas.translate(-page.getCropLeft(), -page.getBottomOffset());
			
			for (Iterator<SearchHighlight> it = highlights.iterator(); it.hasNext();) {
				SearchHighlight highlight = it.next();
				highlight.draw(canvas);
			}

			// Restoring here keeps the page transform from leaking into the border that onDraw
			// paints next.
			canvas.restoreToCount(save);
		}
	}

	/**
	 * Runs two passes over the clip. First, tiles of this page in the shared cache, other than
	 * full-page ones, are drawn stretched to the current scale. Second, unless the viewer is
	 * editable, this view's own grid tiles are either drawn from their cache slot or queued for
	 * rendering.
	 */
	private void drawTiles(Canvas canvas, Rect clipBounds) {
		cachedTiles = pdfView.getSettings().getCachedTiles();
		for (int i = 0; i < cachedTiles.length; ++i) {
			currentTile = (TileRequest) cachedTiles[i];
			
			if (currentTile != null && !currentTile.isFullPage()) {
				int slot = currentTile.getCacheSlot();

				if (currentTile.getPage() == page && slot != -1) {
					// Example: a tile rendered at scale 1.0 and shown at 1.5 gives factor 1.5, so
					// bounds (0,0,256,256) become (0,0,384,384) for the intersection test.
					float factor = scale / currentTile.scale;

					if (factor != 1.0f) {
						tileBounds.set((int) (currentTile.bounds.left * factor),
									(int) (currentTile.bounds.top * factor), (int) (currentTile.bounds.right * factor),
									(int) (currentTile.bounds.bottom * factor));
					} else {
						tileBounds.set(currentTile.bounds.left, currentTile.bounds.top, currentTile.bounds.right,
								currentTile.bounds.bottom);
					}

					if (Rect.intersects(tileBounds, clipBounds)) {
						// If this same object is also in the view's grid, the second pass sees the
						// flag and skips redrawing it from its slot.
						currentTile.dirty = true;
						pdfView.getSettings().drawScaledTile(canvas, slot, factor, currentTile.bounds.left, currentTile.bounds.top,
								null);
					}
				}
			}
		}

		// In edit mode only the stretched cached tiles are drawn, and no new renders are
		// requested.
		if (!pdfView.isEditable()) {
			for (int i = 0; i < getTileRequests().size(); ++i) {
				currentTile = getTileRequests().get(i);
				if (Rect.intersects(currentTile.bounds, clipBounds)) {
					int slot = currentTile.getCacheSlot();
					if (slot != -1) {
						pdfView.getSettings().cacheTile(currentTile);
						
						if (!currentTile.dirty) {
							pdfView.getSettings().drawTile(canvas, slot, currentTile.bounds.left, currentTile.bounds.top, null);
						}
					} else {
						// No slot yet, so the tile is queued for rendering with this view passed
						// along; the grid pass draws nothing for it this frame.
						pdfView.getSettings().submitRender(currentTile, this, false);
					}
				}
				// Cleared for every grid tile, whether or not it meets the clip, so a dirty mark
				// suppresses only one draw.
				currentTile.dirty = false;
			}
		}
	}
	
	/**
	 * Works on a local reference and locks it. The identity check after taking the lock skips
	 * drawing if setAnnotations or resetAnnotations replaced the list while this thread waited.
	 */
	private void drawAnnotationLayer(Canvas canvas) {
		Vector<AnnotationBase> list = annotations;
		if (list != null) {
			synchronized (list) {
				if (annotations == list && list.size() > 0)
					drawAnnotations(canvas);
			}
		}
	}

	/**
	 * Uses the same page transform as the highlights. Each annotation then gets its own saved
	 * state: non-text annotations are clipped to their bounds, and every annotation is shifted to
	 * its bounds' top-left so drawAppearance works in local coordinates.
	 */
	private void drawAnnotations(Canvas canvas) {
		int count = canvas.save();
		canvas.scale(scale, scale);
		canvas.concat(PdfValueUtils.rotatedBox(page.getRotation(), page.getCropBox().width(), page.getCropBox().height()).transform);
		canvas.translate(-page.getCropLeft(), - page.getBottomOffset());
		for (Iterator<AnnotationBase> iter = annotations.iterator(); iter.hasNext();) {
			AnnotationBase a = iter.next();
			int save = canvas.save();
			
			RectF b = a.getBounds();

			if (!(a instanceof TextAnnotation) ) {
				canvas.clipRect(b);
			}

			canvas.translate(b.left, b.top);

			if (a instanceof TextAnnotation) {
				// text annotations are drawn unrotated and at screen scale
				canvas.concat(PdfValueUtils.rotatedBox(-page.getRotation(), b.width(), b.height()).transform);
				float s = ViewUtils.computeScale(pdfView);
				canvas.scale(s, s);
				a.drawAppearance(canvas, false);
			} else {
				a.drawAppearance(canvas, false);
			}

			// Restoring per annotation drops that annotation's clip and offset before the next
			// one.
			canvas.restoreToCount(save);
		}
		canvas.restoreToCount(count);
	}

	/**
	 * Locking the old list makes a draw that holds it finish before the list is dropped; the dirty
	 * flag is cleared as well.
	 */
	private synchronized void resetAnnotations() {
		if (annotations != null) {
			synchronized (annotations) {
				annotations = null;
			}
		}
		
		dirty = false;
	}

	/**
	 * Splits the measured size into full tiles row by row, then a right column of narrower tiles,
	 * a bottom row of shorter tiles, and the corner tile. Example: 600×500 with 256-pixel tiles
	 * gives 2 full tiles, remainders 88 and 244, a right tile (512,0,600,256), bottom tiles
	 * (0,256,256,500) and (256,256,512,500), and corner (512,256,600,500), six in all. Called
	 * before measuring, it keeps an empty list until resetTiles or setScale.
	 */
	private Vector<TileRequest> getTileRequests() {
		if (tileRequests == null) {
			tileRequests = new Vector<TileRequest>();
			int numLinear = getMeasuredWidth() / TileManager.tileWidth;
			int numSquare = getMeasuredHeight() / TileManager.tileHeight;

			for (int i = 0; i < numSquare; ++i) {
				for (int j = 0; j < numLinear; ++j) {
					int left = TileManager.tileWidth * j;
					int top = TileManager.tileHeight * i;

					Rect bounds = new Rect(left, top, left + TileManager.tileWidth, top + TileManager.tileHeight);
					tileRequests.add(new TileRequest(page, bounds, scale));
				}
			}

			int remainderWidth = getMeasuredWidth() - (TileManager.tileWidth * numLinear);
			int remainderHeight = getMeasuredHeight() - (TileManager.tileHeight * numSquare);

			// right-most strip of partial tiles, if needed
			if (remainderWidth > 0) {
				for (int i = 0; i < numSquare; ++i) {
					int left = getMeasuredWidth() - remainderWidth;
					int top = TileManager.tileHeight * i;
					Rect bounds = new Rect(left, top, left + remainderWidth, top + TileManager.tileHeight);
					tileRequests.add(new TileRequest(page, bounds, scale));
				}
			}

			// bottom-most strip of partial tiles, if needed
			if (remainderHeight > 0) {
				for (int i = 0; i < numLinear; ++i) {
					int left = TileManager.tileWidth * i;
					int top = getMeasuredHeight() - remainderHeight;
					Rect bounds = new Rect(left, top, left + TileManager.tileWidth, top + remainderHeight);
					tileRequests.add(new TileRequest(page, bounds, scale));
				}
			}

			// bottom-right corner tile, if both strips are there
			if (remainderWidth > 0 && remainderHeight > 0) {
				Rect bounds = new Rect(getMeasuredWidth() - remainderWidth, getMeasuredHeight() - remainderHeight,
						getMeasuredWidth(), getMeasuredHeight());
				tileRequests.add(new TileRequest(page, bounds, scale));
			}
		}

		return tileRequests;
	}

	/**
	 * Truncated page width in view pixels, used by onMeasure.
	 */
	public int getScaledWidth() {
		return (int) (page.getWidth() * scale);
	}

	/**
	 * Dropping the grid and requesting layout lets the view be re-measured at the new size before
	 * the next draw rebuilds the tiles.
	 */
	public void setScale(float s) {
		this.scale = s;
		tileRequests = null;
		requestLayout();
	}

	public void setPage(PdfPage page) {
		this.page = page;
		resetAnnotations();
		resetTiles();
	}

	/**
	 * Removes only the drawn appearance, not the page model entry, and redraws the whole viewer;
	 * postInvalidate may be called from any thread.
	 */
	public void removeAnnotationView(AnnotationBase ab) {
		if (annotations != null) {
			synchronized (annotations) {
				annotations.remove(ab);
			}
		}

		pdfView.postInvalidate();
	}

	/**
	 * Removes from the page model only; a PdfException is shown as an error toast rather than
	 * thrown.
	 */
	public void removeAnnotation(PdfAnnotation ab) {
		try {
			page.removeAnnotation(ab);
		} catch (PdfException e) {
			ViewUtils.showErrorToast(getPdfView().getActivity(), e);
		}
	}

	/**
	 * Locks the previous list so a draw holding it completes before the swap.
	 */
	public synchronized void setAnnotations(Vector<AnnotationBase> a) {
		dirty = true;

		if (annotations == null) {
			annotations = a;
		} else {
			synchronized (annotations) {
				annotations = a;
			}
		}
	}

	public int getScaledHeight() {
		return (int) (page.getHeight() * scale);
	}

	public PdfPage getPage() {
		return page;
	}

	/**
	 * Adds to the page model only; errors become an error toast.
	 */
	public void addAnnotation(AnnotationBase a) {
		try {
			page.addAnnotation(a);
		} catch (PdfException e) {
			ViewUtils.showErrorToast(getPdfView().getActivity(), e);
		}
	}

	/**
	 * Creates the list on first use and marks the view dirty. Annotations that
	 * PageRenderTask.isDrawableAnnotation accepts are not added, so this view paints only the
	 * others.
	 */
	public synchronized void addAnnotationView(PdfAnnotation ab) {
		if (annotations == null) {
			annotations = new Vector<AnnotationBase>();
			synchronized (dirty) {
				dirty = true;
			}
		}

		synchronized (annotations) {
			if (!PageRenderTask.isDrawableAnnotation(ab)) {
				annotations.add(ab);
			}
		}
	}

	public void setHighlights(Vector<SearchHighlight> h) {
		highlights = h;
	}

	public Vector<SearchHighlight> getHighlights() {
		return highlights;
	}

	public PdfView getPdfView() {
		return pdfView;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Colours the view behind the page, following the layout's day or night background.
	 */
	public void applyBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * The next draw rebuilds the grid from the current measured size.
	 */
	public void resetTiles() {
		tileRequests = null;
	}

	/**
	 * An empty clip skips the page content, but the scroller callback still runs. Drawing order
	 * puts annotations, highlights and the border above the tiles.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.getClipBounds(clipBounds);

		if ((clipBounds.width() > 0) && (clipBounds.height() > 0)) {
			if (page != null) {
				drawTiles(canvas, clipBounds);
				drawAnnotationLayer(canvas);
				drawHighlights(canvas);
				// Insetting by half a pixel keeps the 1-pixel stroke fully inside the view.
				canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, borderPaint);
			}
		}
		
		if (pdfView.getPageScroller() != null) {
			pdfView.getPageScroller().drawPage(this, canvas);
		}
	}

	/**
	 * Ignores the parent's measure specs; with no page the view measures 1×1.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (page != null) {
			setMeasuredDimension(getScaledWidth(), getScaledHeight());
		} else {
			setMeasuredDimension(1, 1);
		}
	}

}
