/*
 * Tile storage contract: init allocates count tiles, callers render into getRenderBitmap's bitmap,
 * cacheBitmap commits it, and drawTile or drawTileAt paints it.
 */
package com.solvalio.viewer.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public interface TileRenderer {
	Bitmap getRenderBitmap(int instance);
	void drawTile(Canvas canvas, int instance, float scale, int x, int y, Paint paint);
	void drawTileAt(Canvas canvas, int instance, int x, int y, Paint paint);
	void cacheBitmap(Bitmap b, int instance);
	int init(int count, int tilewidth, int tileheight);
}
