/*
 * Page layouts for createController; PdfView's constructor always passes VERTICAL_CONTINUOUS.
 */
package com.solvalio.viewer;

public enum ViewMode {
	VERTICAL_CONTINUOUS,
	HORIZONTAL_CONTINUOUS,
	HORIZONTAL_SINGLE,
}
