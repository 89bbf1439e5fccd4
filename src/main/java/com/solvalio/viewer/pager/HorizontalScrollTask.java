/*
 * Refits the zoom, then restores a horizontal scroll position by rescaling it from the scale it
 * was recorded at to the new zoom.
 */
package com.solvalio.viewer.pager;

class HorizontalScrollTask implements Runnable {
	final PdfViewerController	viewer;
	private final int			offset;
	private final float			scale;

	HorizontalScrollTask(final PdfViewerController viewer, int offset, float scale) {
		this.viewer = viewer;
		this.offset = offset;
		this.scale = scale;
	}

	@Override
	public void run() {
		viewer.updateFitZoom();
		viewer.setZoomAt(viewer.fitZoom, null);
		// Zoom is applied first so viewer.zoom is the new value here. Example: offset 300 recorded
		// at scale 1.5 with new zoom 1.0 gives x = 200; the int cast drops fractions.
		viewer.layout.getPageAdapter().getScrollView().scrollTo((int) (offset * viewer.zoom / scale), 0);
	}
}
