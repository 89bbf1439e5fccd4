package com.solvalio.viewer.pager;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.text.Editable;
import android.widget.EditText;

class ZoomInputListener implements DialogInterface.OnClickListener {
	final PdfViewerController host;
	private final EditText input;

	ZoomInputListener(PdfViewerController self, EditText input) {
		host = self;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Editable value = input.getText();

		if ((value != null) && (value.toString() != null) && (!value.toString().equals(""))) {
			try {
				// The entry is a whole percent: "150" gives 1.5. Decimals or text throw and are
				// ignored, and so are zero and negative values. The zoom is applied around the
				// centre of the visible area.
				float percentage = Integer.parseInt(value.toString()) / 100f;

				if (percentage > 0) {
					if (percentage < host.getScrollHost().getZoom()) {
						percentage = host.getScrollHost().getZoom();
					} else if (percentage > host.getScrollHost().getDefaultZoom()) {
						percentage = host.getScrollHost().getDefaultZoom();
					}

					// As in zoomAroundPoint: the centre is scaled by the change of zoom, then moved
					// back by half the view to give the new scroll origin.
					float factor = percentage / host.getZoom();
					host.setZoomAt(
							percentage,
							new PointF((host.layout.getPageAdapter().getScrollView().getScrollX() + (host.host.getWidth() / 2)) * factor - host.host.getWidth() / 2,
									(host.layout.getPageAdapter().getScrollView().getScrollY() + host.host.getHeight() / 2) * factor - host.host.getHeight() / 2));
				}

			} catch (Exception e) {
				// Ignore.
			}
		}
	}
}
