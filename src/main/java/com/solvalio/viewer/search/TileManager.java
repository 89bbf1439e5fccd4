package com.solvalio.viewer.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.solvalio.android.pdf.nativ.NativeBitmapCache21;
import com.solvalio.android.pdf.nativ.NativeBitmapCache22;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.views.PageView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Schedules tile rendering and owns the tile caches. The renderer and recycle buffer are static,
 * so all instances share them.
 */
public class TileManager implements ViewCallbacks {

	public static int tileWidth = 512;
	public static int tileHeight = 512;
	public static int cacheMegabytes = 16;
	public static int bufferCapacity = 10;
	
	
	static TileRenderer nativeCache;
	

	static RecycledTileBuffer recycledBuffer;
	/**
	 * A single worker renders tiles one at a time in submission order. The queue is unbounded, so
	 * submits are never rejected.
	 */
	protected ThreadPoolExecutor renderExecutor = new ThreadPoolExecutor(1, 1, 250, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	RecentItemCache tileBuffer;
	protected PdfViewerController viewer;

	private static boolean nativeInitialized = false;

	public TileManager(PdfViewerController viewer) {
		selectCache();
		// Created only once, sized by the cacheMegabytes that selectCache has just computed; the
		// order matters.
		if(recycledBuffer == null)
			recycledBuffer = new RecycledTileBuffer(cacheMegabytes);
		tileBuffer = new RecentItemCache(bufferCapacity);

		this.viewer = viewer;
	}

	/**
	 * Sizes the cache as the heap limit capped at 32 MB; a 24 MB heap gives 24. Long.MAX_VALUE
	 * means no limit. Then it picks the newest working renderer.
	 */
	private void selectCache() {
		long heapLimit = Runtime.getRuntime().maxMemory();
		
		if ((heapLimit != Long.MAX_VALUE) && (heapLimit < 32 * 1024 * 1024)) {
			cacheMegabytes = (int) (heapLimit / (1024 * 1024));	
		} else {
			cacheMegabytes = 32;
		}
		
		// if we're on API 8 (Froyo) then prefer the newer native bitmap cache
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			if (NativeBitmapCache22.isNativeLoaded()) {
				if (nativeCache == null)
					nativeCache = new NativeBitmapCache22();

				// Init happens once per process. A -1 result discards this cache so the next
				// option is tried.
				if (!nativeInitialized) {
					if (nativeCache.init(cacheMegabytes, tileWidth, tileHeight) == -1)
						nativeCache = null;
					else
						nativeInitialized = true;
				}
			}
		}

		// if our cache is still null then try the older native bitmap cache
		if (nativeCache == null) {
			if (NativeBitmapCache21.isNativeLoaded()) {
				if (nativeCache == null)
					nativeCache = new NativeBitmapCache21();

				if (!nativeInitialized) {
					if (nativeCache.init(cacheMegabytes, tileWidth, tileHeight) == -1)
						nativeCache = null;
					else
						nativeInitialized = true;
				}
			}
		}
		
		// Java fallback with a smaller cache. A 40 MB heap gives 16 MB; under 24 MB gives 6.
		if (nativeCache == null) {
			// size the cache by the available heap
			int highMB = (int)(heapLimit / (1024 * 1024));
			if(highMB >= 48)
				cacheMegabytes = 32;
			else if(highMB >= 32)
				cacheMegabytes = 16;
			else if(highMB >= 24)
				cacheMegabytes = 8;
			else
				cacheMegabytes = 6;

			if (nativeCache == null) {
				nativeCache = new BitmapTileRenderer();

				// no native cache, fall back on the bitmap tile renderer
				nativeCache.init(cacheMegabytes, tileWidth, tileHeight);
			}
		}
	}

	@Override
	public void onReset() {

	}

	@Override
	public void showMessage(String msg) {
	}

	/**
	 * Replaced rather than cleared, so other holders of the old buffer are unaffected.
	 */
	public void resetBuffer() {
		// purge buffer
		synchronized (tileBuffer) {
			tileBuffer = new RecentItemCache(bufferCapacity);
		}
	}

	/**
	 * Drops the pending render requests; a tile already rendering finishes.
	 */
	public void stopRendering() {
		renderExecutor.getQueue().clear();
	}

	/**
	 * Forgets every cached tile, so all pages render again.
	 */
	public void clearCache() {
		resetBuffer();
	}

	@Override
	public void setZoom(float zoom) {
		// drop pending render requests
		renderExecutor.getQueue().clear();
	}

	public void drawScaledTile(Canvas c, int slot, float scale, int x, int y, Paint p) {
		// Serializes all drawing on the shared tile renderer.
		synchronized (nativeCache) {
			nativeCache.drawTile(c, slot, scale, x, y, p);
		}
	}

	public void drawTile(Canvas c, int slot, int x, int y, Paint p) {
		synchronized (nativeCache) {
			nativeCache.drawTileAt(c, slot, x, y, p);
		}
	}

	/**
	 * Tile bounds are page-relative, so they are shifted by the view's position before being
	 * tested against region.
	 */
	public void renderRegion(Rect region, PageView pa) {

		// snapshot of the cached tiles
		Object[] requestItems = getCachedTiles();

		// for each cached tile
		for (int i = 0; i < requestItems.length; i++) {
			TileRequest tr = (TileRequest) requestItems[i];

			if (tr != null && tr.getPage() == pa.getPage()) {
				Rect destTile = new Rect(tr.bounds);
				destTile.offset(pa.getLeft(), pa.getTop());

				// if this intersects...
				if (Rect.intersects(destTile, region))
					submitRender(tr, pa, true);
			}
		}

	}

	// re render the view using its existing tiles
	public void renderView(PageView pa) {

		// snapshot of the cached tiles
		Object[] requestItems = getCachedTiles();

		// for each cached tile
		for (int i = 0; i < requestItems.length; i++) {
			TileRequest tr = (TileRequest) requestItems[i];

			if (tr != null && tr.getPage() == pa.getPage())
				submitRender(tr, pa, true);
		}

	}

	/**
	 * Clears queued renders, cached tiles of this document and the recent-tile buffer, in that
	 * order.
	 */
	public void removeDocumentTiles(PdfDocument doc) {

		// clear draw queue
		synchronized (renderExecutor) {
			renderExecutor.getQueue().clear();
		}

		// clear recycle buffer of tiles for the given document
		synchronized (recycledBuffer) {
			recycledBuffer.removeDocumentTiles(doc);
		}

		// clear tile buffer
		synchronized (tileBuffer) {
			tileBuffer = new RecentItemCache(bufferCapacity);
		}
	}

	public void cacheTile(TileRequest tr) {
		synchronized (recycledBuffer) {
			recycledBuffer.moveToEnd(tr);
		}
	}
	
	public void submitRender(TileRequest tr, PageView pv, boolean assignDirty) {
		renderExecutor.submit(new RenderTileTask(tr, pv, this, assignDirty));
	}

	/**
	 * Resubmits every cached tile whose page still has a view; tiles of pages without a view are
	 * skipped.
	 */
	public void rerenderAll() {

		synchronized (tileBuffer) {
			tileBuffer = new RecentItemCache(bufferCapacity);

		}

		// snapshot of the cached tiles
		Object[] requestItems = getCachedTiles();

		for (int i = 0; i < requestItems.length; i++) {
			TileRequest tr = (TileRequest) requestItems[i];
			if (tr != null) {
				PageView pv = viewer.getScrollHost().getPageView(tr.getPage());
				if (pv != null)
					submitRender(tr, pv, true);
			}
		}

	}

	// re-renders the cached tiles of pages that have a view
	public void renderVisible() {

		// snapshot of the cached tiles
		Object[] requestItems = getCachedTiles();

		for (int i = 0; i < requestItems.length; i++) {
			TileRequest tr = (TileRequest) requestItems[i];
			if (tr != null) {
				PageView pv = viewer.getScrollHost().getPageView(tr.getPage());
				if (pv != null)
					submitRender(tr, pv, true);
			}
		}

	}


	/**
	 * Returns a copy to iterate without holding the lock; entries may be null.
	 */
	public Object[] getCachedTiles() {
		return recycledBuffer.snapshot();
	}

	public PdfViewerController getViewer() {
		return viewer;
	}

}
