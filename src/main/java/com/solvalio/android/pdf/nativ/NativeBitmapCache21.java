/*
 * Implements TileRenderer by handing tile pixels to the qutils native library and fetching them
 * back by page number. Pixels travel as int arrays: cacheBitmap copies a Bitmap into pixelBuffer
 * before passing it down, and the draw methods fill cacheBuffer through getBitmap and paint
 * straight from that array. The native library must have loaded before any of these calls.
 */
package com.solvalio.android.pdf.nativ;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.solvalio.viewer.search.TileManager;
import com.solvalio.viewer.search.TileRenderer;

public class NativeBitmapCache21 implements TileRenderer {
	static boolean nativeLoaded = false;

	/**
	 * Each buffer holds exactly one tile of tileWidth × tileHeight ARGB ints. Both draw methods
	 * reuse cacheBuffer, so each draw overwrites the pixels fetched for the previous one.
	 */
	int[] pixelBuffer = new int[TileManager.tileWidth * TileManager.tileHeight];
	int[] cacheBuffer = new int[TileManager.tileWidth * TileManager.tileHeight];
	
	Bitmap bitmap = Bitmap.createBitmap(TileManager.tileWidth, TileManager.tileHeight, Bitmap.Config.ARGB_8888);
	
	static {
		try {
			System.loadLibrary("qutils");
			nativeLoaded = true;
			Log.w("Cache", "Native 2.1 Found");
		} catch (Throwable ex) {
			Log.w("Cache", "No 2.1 Utils: " + ex.getMessage());
		}
	}

	public static boolean isNativeLoaded(){
		return nativeLoaded;
	}
	
	@Override
	public Bitmap getRenderBitmap(int tileNumber) {
		// The same bitmap is returned whatever tile number is passed.
		return bitmap;
	}
	
	@Override
	public void drawTile(Canvas canvas, int pageNumber, float scale, int x, int y, Paint paint){
		
		// The scale also applies to x and y, so scale 2 with x = 10 places the tile at 20. Restore
		// keeps that scale out of later drawing on the canvas.
		canvas.save();
		canvas.scale(scale, scale);
		getBitmap(cacheBuffer, pageNumber);
		canvas.drawBitmap(cacheBuffer, 0, TileManager.tileWidth, x, y, TileManager.tileWidth, TileManager.tileHeight, true, paint);
		canvas.restore();
	}
	
	@Override
	public void drawTileAt(Canvas canvas, int pageNumber, int x, int y, Paint paint){
		getBitmap(cacheBuffer, pageNumber);
		canvas.drawBitmap(cacheBuffer, 0, TileManager.tileWidth, x, y, TileManager.tileWidth, TileManager.tileHeight, true, paint);
	}
	
	@Override
	public void cacheBitmap(Bitmap bitmap2, int pageNumber) {
		
		// The stride is the source width. A bitmap with more pixels than one tile overflows
		// pixelBuffer, and getPixels throws.
		bitmap2.getPixels(pixelBuffer, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
		cacheBitmap(pixelBuffer, pageNumber);
	}
	
	@Override
	public native int init(int width, int height, int destWidth);
	public native void cacheBitmap(int[] pixelBuffer, int pageNumber);
	public native void getBitmap(int[] bitmapBuffer, int pageNumber);
	
}
