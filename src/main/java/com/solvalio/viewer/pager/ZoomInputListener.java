/*
 * Dialog OK listener that reads a whole-number zoom percentage, clamps it between the scroll
 * host's current zoom and its default zoom, then zooms the controller by the ratio of that value
 * to the controller's current zoom.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;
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
				// For example, 150 becomes 1.5, while text that is not an integer, such as 150.5,
				// throws and is ignored.
				float percentage = Integer.parseInt(value.toString()) / 100f;

				// Zero or negative input is skipped, so no zoom change happens.
				if (percentage > 0) {
					if (percentage < host.getScrollHost().getZoom()) {
						percentage = host.getScrollHost().getZoom();
					} else if (percentage > host.getScrollHost().getDefaultZoom()) {
						percentage = host.getScrollHost().getDefaultZoom();
					}

					// zoomAroundPoint with no point keeps the centre of the visible area in place.
					host.zoomAroundPoint(null, percentage / host.getZoom());
				}

			} catch (Exception e) {
				// Ignore.
			}
		}
	}
}
