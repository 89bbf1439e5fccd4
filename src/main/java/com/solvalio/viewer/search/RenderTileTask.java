package com.solvalio.viewer.search;

import android.graphics.Rect;
import android.graphics.Region;

import com.solvalio.viewer.views.PageView;

import java.util.Vector;

/**
 * Renders one tile on the executor thread, then releases stale tiles and repaints.
 */
public class RenderTileTask extends PageRenderTask implements Runnable {

	public RenderTileTask(TileRequest tile, PageView view, TileManager tileCache, boolean assignDirty) {
		super(tile, view, tileCache, assignDirty);
	}
	
	/**
	 * Releases tiles of this page at other scales once tiles at the current scale cover them
	 * completely. For example, an old-zoom tile fully inside two new tiles is freed.
	 */
	private void refreshAnnotations() {

		// check a cache grab to find other tiles from this page of a different scale
		Object[] tiles = TileManager.recycledBuffer.snapshot();

		Region rgn = new Region();
		Vector<Object> toRelease = new Vector<Object>();
		Rect relocatedTile = new Rect();

		for (int i = 0; i < tiles.length; i++) {

			// only take tiles from same page with a different scale
			if (tiles[i] != null && ((TileRequest) tiles[i]).getPage() == request.getPage() && ((TileRequest) tiles[i]).scale != request.scale) {
				// Starts from the old tile's area and subtracts each current-scale tile from it.
				rgn.set(((TileRequest) tiles[i]).bounds);

				// subtract the tiles of this page and scale
				for (int e = 0; e < tiles.length; e++) {
					// tile from same page and same scale? subtract it
					if (tiles[e] != null && ((TileRequest) tiles[e]).getPage() == request.getPage() && ((TileRequest) tiles[e]).scale == request.scale)
						rgn.op(((TileRequest) tiles[e]).bounds, Region.Op.DIFFERENCE);

					// A zero-width or zero-height remainder counts as fully covered, the same as
					// an empty region.
					rgn.getBounds(relocatedTile);

					// fully covered, stop subtracting
					if (rgn.isEmpty() || relocatedTile.width() == 0 || relocatedTile.height() == 0)
						break;
				}

				// the tile is completely covered by tiles of the current scale, release it
				if (rgn.isEmpty() || relocatedTile.width() == 0 || relocatedTile.height() == 0) {
					((TileRequest) tiles[i]).setCacheSlot(-1);
					toRelease.add((TileRequest) tiles[i]);
				}
			}
		}

		if (toRelease.size() > 0)
			TileManager.recycledBuffer.releaseAll(toRelease);
	}

	@Override
	protected boolean shouldRender() {
		// The scroll host decides, for example whether the tile is still needed for this view.
		return cache.getViewer().getScrollHost().isPageVisible(view, request);
	}

	@Override
	protected void onRenderDone() {
		// release tiles of other scales that this page's tiles now cover
		refreshAnnotations();

		// schedule view update
		view.postInvalidate(request.bounds.left, request.bounds.top, request.bounds.right, request.bounds.bottom);
	}
}
