package com.solvalio.viewer.search;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Picture;
import android.graphics.PixelXorXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.android.pdf.annotations.widgets.RubberStampAnnotation;
import com.solvalio.android.pdf.annotations.widgets.SignatureWidget;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.content.CanvasRecorder;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.viewer.views.PageView;

import java.util.Vector;

/**
 * A Runnable implementation that will render part of a PDF page to an Android
 * bitmap tile
 */
public abstract class PageRenderTask implements Runnable {
	/**
	 * Simple object to record what part of a page to render
	 */
	protected TileRequest request;
	PageView view;
	TileManager cache;
	boolean forceRender;
	Paint xorPaint;
	/**
	 * Shared by all tasks and created on first use.
	 */
	private static Paint whitePaint;

	/**
	 * Main Constructor
	 * 
	 * @param request
	 *            the object that describes what portion of the page to render
	 * @param view
	 *            the view that will receive the bitmap
	 * @param cache
	 *            the cache that will receive the bitmap after it is rendered
	 * @param forceRender
	 *            render even if the tile already has a cache slot
	 */
	public PageRenderTask(TileRequest request, PageView view,
			TileManager cache, boolean forceRender) {
		this.request = request;
		this.view = view;
		this.cache = cache;
		this.forceRender = forceRender;
	}

	private void drawAnnotations(Canvas c) {
		try {
			// Removes the crop offset first, then applies the page rotation, matching
			// ViewUtils.fitRectToPage but without the zoom.
			Matrix flat = PdfValueUtils.rotatedBox(view.getPage().getRotation(), view.getPage().getCropBox().width(), view.getPage().getCropBox().height()).transform;
			c.concat(flat);
			c.translate(-view.getPage().getCropLeft(), -view.getPage().getBottomOffset());

			for (AnnotationBase annotation : view.getPage().getAnnotations()) {
				if (isDrawableAnnotation(annotation)) {
					// Each annotation draws relative to the corner of its bounds; restoring the
					// canvas keeps the translations from adding up.
					int save = c.save();
					RectF bounds = annotation.getBounds();
					c.translate(bounds.left, bounds.top);
					annotation.drawAppearance(c, false);
					c.restoreToCount(save);
				}
			}
		} catch (Exception e) {
			// A failure stops the remaining annotations from drawing, but the tile itself is still
			// finished.
			Log.e("Exception", Log.getStackTraceString(e));
		}
	}

	private void drawBlank(Canvas c, int tileWidth, int tileHeight) {
		if (whitePaint == null) {
			whitePaint = new Paint();
			whitePaint.setColor(Color.WHITE);
			whitePaint.setStyle(Style.FILL);
		}
		c.drawRect(0, 0, tileWidth, tileHeight, whitePaint);
	}

	/**
	 * Determine whether the given annotation should be drawn against the page
	 * bitmap when producing the tile image.
	 * 
	 * @param a
	 *            the annotation to test
	 * @return true if the given annotation should be rendered against the raw
	 *         page bitmap. false otherwise.
	 */
	public static boolean isDrawableAnnotation(AnnotationBase a) {
		// Annotations that pass are drawn into the tile bitmaps. The rest, including signature
		// widgets, are handed to the view by refreshAnnotations.
		return a instanceof RubberStampAnnotation
				|| a instanceof LinkAnnotation
				|| (a instanceof WidgetAnnotation
				&& !(a instanceof SignatureWidget));
	}

	private void refreshAnnotations() {
		//retrieve the annotations
		Vector<AnnotationBase> annots = new Vector<AnnotationBase>();
		try {
			Vector<AnnotationBase> orig = view.getPage().getAnnotations();
			if (orig != null && orig.size() > 0) {
				for (int i = 0; i < orig.size(); i++) {
					if (!isDrawableAnnotation(orig.get(i))) {
						annots.add(orig.get(i));
					}
				}
			} else {
				// Passes null rather than an empty list when the page has no annotations or
				// reading them fails. If every annotation is drawable, an empty list is passed.
				annots = null;
			}
		} catch (Exception e) {
			Log.e("exception", Log.getStackTraceString(e));
			annots = null;
		}
		view.setAnnotations(annots);
		view.postInvalidate();
	}

	/**
	 * Find the first available buffer
	 * 
	 * @return the index of a buffer available for use, or -1 if none
	 */
	private int findFreeSlot() {
		// Take look at what is drawn on the screen;
		Object[] currentCache = this.cache.getCachedTiles();
		// Marks each slot used by a cached tile request and returns the first slot left unmarked.
		// Slot numbers must stay below TileManager.cacheMegabytes.
		int[] available = new int[TileManager.cacheMegabytes];
		for (int i = 0; i < currentCache.length; i++) {
			if (currentCache[i] != null) {
				available[((TileRequest) currentCache[i]).getCacheSlot()] = 1;
			}
		}

		int instance = -1;
		for (int i = 0; i < available.length; i++) {
			if (available[i] != 1) {
				instance = i;
				break;
			}
		}

		return instance;
	}

	/**
	 * Render the view's page. If rendering fails, a picture showing the error
	 * message is returned instead.
	 */
	private RenderedPage renderPage() {
		RenderedPage rec;
		try {
			CanvasRecorder bitmap = (CanvasRecorder) view.getPage().renderBitmap();
			rec = new RenderedPage(bitmap, view.getPage());
		} catch (Throwable err) {
			Log.e("error", Log.getStackTraceString(err));
			//create a fake page that contains the error message
			int width = (int) view.getPage().getWidth();
			int height = (int) view.getPage().getHeight();
			Picture dummy = new Picture();
			Canvas pictureCanvas = dummy.beginRecording(width, height);
			Paint fill = new Paint();
			fill.setColor(Color.WHITE);
			fill.setStyle(Style.FILL);
			pictureCanvas.drawRect(0, 0, width, height, fill);
			fill.setColor(Color.RED);
			fill.setTextSize(22);
			fill.setAntiAlias(true);
			String textLine = "Error Loading:";
			String errorLine = err.getMessage();
			// The message can be null, so toString supplies the class name instead.
			if (errorLine == null) {
				errorLine = err.toString();
			}

			Rect r = new Rect();
			Rect r2 = new Rect();
			fill.getTextBounds(textLine, 0, textLine.length(), r);
			fill.getTextBounds(errorLine, 0, errorLine.length(), r2);
			int x = width / 2 - r.width() / 2;
			int x2 = width / 2 - r2.width() / 2;
			// The first baseline sits at half the height minus half of each line's height. With
			// height 800 and lines 20 and 24 high, that is 400 - 10 - 12 = 378.
			int y = height / 2 - r.height() / 2 - r2.height() / 2;
			int y2 = y + r.height();
			pictureCanvas.drawText(textLine, x, y, fill);
			pictureCanvas.drawText(errorLine, x2, y2, fill);
			dummy.endRecording();
			rec = new RenderedPage(dummy, view.getPage());
		}

		return rec;
	}

	/**
	 * Boolean condition that will be checked by subclass to indicate when it
	 * will be the proper time to perform the render operation.
	 * 
	 * @return true if the rendering operation should start.
	 */
	protected abstract boolean shouldRender();

	/**
	 * Callback method that is invoked when a render is complete
	 */
	protected abstract void onRenderDone();

	private Paint getXorPaint() {
		if (xorPaint == null) {
			xorPaint = new Paint();
			xorPaint.setColor(Color.WHITE);
			xorPaint.setStyle(Style.FILL_AND_STROKE);
			// White paint XORed with a black op color inverts each pixel it covers. From API 29 the
			// pixel XOR mode no longer draws (the white would cover the tile), and white in the
			// DIFFERENCE blend mode inverts the same way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				xorPaint.setBlendMode(BlendMode.DIFFERENCE);
			else
				xorPaint.setXfermode(new PixelXorXfermode(Color.BLACK));
		}
		return xorPaint;
	}

	@Override
	public boolean equals(Object compare) {
		// Equal only to this task's own TileRequest instance.
		return compare instanceof TileRequest && request == compare;
	}

	@Override
	public void run() {
		//load the annotations while the view has none (dirty marks them loaded)
		if (!view.isDirty()) {
			refreshAnnotations();
		}
		if (this.request != null) {
			// Only tiles without a cache slot are drawn, unless the render is forced.
			if (this.request.getCacheSlot() == -1 || forceRender) {
				if (shouldRender() || forceRender) {
					RenderedPage rec = null;
					// One render is kept per page and reused across its tiles. The lock makes the
					// find-or-add step atomic, so two tasks holding it don't both render the same
					// page.
					synchronized (this.cache.tileBuffer) {
						Object[] snapshot = this.cache.tileBuffer.snapshot();
						for (Object element : snapshot) {
							if (element != null &&
									((RenderedPage) element).page == this.request.getPage()) {
								rec = (RenderedPage) element;
								break;
							}
						}

						if (rec == null) {
							rec = this.renderPage();
							// A new render can evict the oldest page render; a reused one is moved
							// to the most recent place.
							this.cache.tileBuffer.addEvicting(rec);
						} else {
							this.cache.tileBuffer.moveToEnd(rec);
						}
					}
					
					int tileArea = this.request.getCacheSlot();
					// A tile with no slot gets one: from recycledBuffer when that is full,
					// otherwise the first slot no cached tile uses.
					if (tileArea == -1) {
						synchronized (TileManager.recycledBuffer) {
							if (TileManager.recycledBuffer.isFull()) {
								tileArea = TileManager.recycledBuffer.evictOne();
							} else {
								tileArea = findFreeSlot();
							}
						}
					}
					Bitmap onscreen = TileManager.nativeCache.getRenderBitmap(tileArea);
					// Conduct the render inside a try catch
					Canvas tileCanvas = new Canvas(onscreen);
					//only render part of the canvas
					tileCanvas.translate(-this.request.bounds.left, -this.request.bounds.top);
					tileCanvas.scale(this.request.scale, this.request.scale);
					
					try {
						if (rec.content instanceof Picture) {
							((Picture)rec.content).draw(tileCanvas);
						} else if (rec.content instanceof CanvasRecorder) {
							((CanvasRecorder)rec.content).replay(tileCanvas);
							// In full screen, CanvasRecorder output is inverted across the whole
							// tile. The scale and translate undo the tile transform so the
							// rectangle covers the tile's own pixels.
							if (view.getPdfView().isFullScreen()) {
								int inverted = tileCanvas.save();
								tileCanvas.scale(1 / this.request.scale, 1 / this.request.scale);
								tileCanvas.translate(this.request.bounds.left, this.request.bounds.top);
								tileCanvas.drawRect(0, 0, TileManager.tileWidth, TileManager.tileHeight, getXorPaint());
								tileCanvas.restoreToCount(inverted);
							}
						}
						this.drawAnnotations(tileCanvas);
					} catch (Exception e) {
						ViewUtils.logError(e);
						tileCanvas.setMatrix(null);
						this.drawBlank(tileCanvas, this.request.bounds.width(), this.request.bounds.height());
					} finally {					
						// Mark the tile as being cached
						synchronized (TileManager.nativeCache) {
							// The slot is recorded even when drawing failed, so the tile is not
							// drawn again unless forced.
							TileManager.nativeCache.cacheBitmap(onscreen, tileArea);	
						}
						synchronized (TileManager.recycledBuffer) {
							this.request.setCacheSlot(tileArea);
							// Registering can push the oldest request out of recycledBuffer.
							TileManager.recycledBuffer.addEvicting(this.request);
						}
						// Runs once per completed render, after the slot is recorded.
						this.onRenderDone();
					}
				}
			}
		}
	}
}
