/*
 * Refits the zoom, then restores a vertical scroll position by rescaling it from the scale it was
 * recorded at to the new zoom.
 */
package com.solvalio.viewer.pager;

class VerticalScrollTask implements Runnable {
	final PdfViewerController	viewer;
	private final int			offset;
	private final float			scale;

	VerticalScrollTask(final PdfViewerController viewer, int offset, float scale) {
		this.viewer = viewer;
		this.offset = offset;
		this.scale = scale;
	}

	@Override
	public void run() {
		viewer.updateFitZoom();
		viewer.setZoomAt(viewer.fitZoom, null);
		// Zoom is applied first so viewer.zoom is the new value here. Example: offset 400 recorded
		// at scale 2.0 with new zoom 1.0 gives y = 200; the int cast drops fractions.
		viewer.layout.getPageAdapter().getScrollView().scrollTo(0, (int) (offset * viewer.zoom / scale));
	}
}
