/*
 * Holds the outline of one search match as a path on its page and paints it. Every highlight draws
 * its outline, and only the selected one is also filled.
 */
package com.solvalio.viewer.search;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.solvalio.android.pdf.QuadShape;
import com.solvalio.viewer.pager.PdfViewerController;

public class SearchHighlight {
	/**
	 * The paints are static, so all highlights share them. MULTIPLY blending tints the page
	 * content under the fill instead of hiding it.
	 */
	private static Paint fillPaint = new Paint();
	private static Paint strokePaint;
	static {
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		fillPaint.setColor(Color.rgb(153, 204, 255));
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setColor(Color.rgb(51, 102, 255));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
	}

	private boolean selected = false;
	private Path path;
	private int pageIndex;

	public SearchHighlight(QuadShape match, PdfViewerController viewer, int pageIndex) {
		// The path is built against the page at pageIndex. That index is kept so callers can
		// scroll to and repaint the right page.
		path = match.toPath(match, viewer.getDocument().getPage(pageIndex));

		this.pageIndex = pageIndex;
	}

	public void draw(Canvas canvas) {
		if (selected)
			canvas.drawPath(path, fillPaint);

		// the outline is always drawn
		canvas.drawPath(path, strokePaint);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Path getPath() {
		return path;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
