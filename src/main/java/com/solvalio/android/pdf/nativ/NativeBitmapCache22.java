/*
 * Implements TileRenderer over the qcache native library, passing Bitmap objects to native code
 * instead of int arrays. Each draw fetches a page's pixels into tileBitmap and draws it through a
 * reusable Matrix rebuilt on every call. getRenderBitmap hands out the separate cachedBitmap.
 */
package com.solvalio.android.pdf.nativ;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.solvalio.viewer.search.TileManager;
import com.solvalio.viewer.search.TileRenderer;

public class NativeBitmapCache22 implements TileRenderer {
	static boolean nativeLoaded = false;

	private Matrix transform = new Matrix();
	/**
	 * This matrix is never changed in this class, so it stays the identity and each rebuild starts
	 * from no transform.
	 */
	private Matrix baseTransform = new Matrix();
	
	Bitmap tileBitmap = Bitmap.createBitmap(TileManager.tileWidth, TileManager.tileHeight, Bitmap.Config.ARGB_8888);

	Bitmap cachedBitmap = Bitmap.createBitmap(TileManager.tileWidth, TileManager.tileHeight, Bitmap.Config.ARGB_8888);

	static {
		try {
			System.loadLibrary("qcache");
			nativeLoaded = true;
			Log.w("Cache", "Native 2.2 Found");
		} catch (Throwable ex) {
			Log.w("Cache", "No 2.2 Utils: " + ex.getMessage());
		}
	}

	public static boolean isNativeLoaded(){
		return nativeLoaded;
	}
	
	@Override
	public Bitmap getRenderBitmap(int tileNumber) {
		return cachedBitmap;
	}
	
	@Override
	public void drawTile(Canvas canvas, int pageNumber, float scale, int x, int y, Paint paint){

		// Calling preScale and then preTranslate maps a bitmap point p to scale × (p + (x, y)).
		// With scale 2 and x = 10, the tile's left edge lands at 20.
		transform.set(baseTransform);
		transform.preScale(scale, scale);
		transform.preTranslate(x, y);
		
		getBitmap(tileBitmap, pageNumber);
		canvas.drawBitmap(tileBitmap, transform, paint);
	}
	
	@Override
	public void drawTileAt(Canvas canvas, int pageNumber, int x, int y, Paint paint){
		
		transform.set(baseTransform);
		transform.preTranslate(x, y);
		
		getBitmap(tileBitmap, pageNumber);
		canvas.drawBitmap(tileBitmap, transform, paint);
	}
	
	@Override
	public native int init(int width, int height, int destWidth);
	@Override
	public native void cacheBitmap(Bitmap bitmap2, int pageNumber);
	public native void getBitmap(Bitmap bitmapBuffer, int pageNumber);
	
}
