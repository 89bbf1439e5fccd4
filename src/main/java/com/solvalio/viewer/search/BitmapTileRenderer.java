/*
 * Holds tiles as plain RGB_565 bitmaps, one per instance made by init, which must run first;
 * callers render straight into getRenderBitmap's bitmap, and the draw methods paint it through one
 * reused matrix.
 */
package com.solvalio.viewer.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapTileRenderer implements TileRenderer {
	private Bitmap[] tiles;
	private Matrix drawMatrix = new Matrix();
	private Matrix baseMatrix = new Matrix();
	
	@Override
	public Bitmap getRenderBitmap(int instance) {
		return tiles[instance];
	}
	
	@Override
	public void drawTile(Canvas canvas, int instance, float scale, int x,
			int y, Paint paint) {
		// Starting from the untouched identity base matrix drops the transform left from the
		// previous draw.
		drawMatrix.set(baseMatrix);
		drawMatrix.preScale(scale, scale);
		// The translation is pre-applied after the scale, so x and y are scaled too: scale 2 with
		// x 10 draws at 20.
		drawMatrix.preTranslate(x, y);
		canvas.drawBitmap(tiles[instance], drawMatrix, paint);
	}

	@Override
	public void drawTileAt(Canvas canvas, int instance, int x, int y,
			Paint paint) {
		drawMatrix.set(baseMatrix);
		drawMatrix.preTranslate(x, y);
		canvas.drawBitmap(tiles[instance], drawMatrix, paint);
	}
	
	/**
	 * The bitmap from getRenderBitmap is already the stored tile, so there is nothing to copy.
	 */
	@Override
	public void cacheBitmap(Bitmap b, int instance) {
		//empty implementation
	}
	
	@Override
	public int init(int instances, int tileWidth, int tileHeight) {
		tiles = new Bitmap[instances];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
		}

		return 1; 
	}
}
