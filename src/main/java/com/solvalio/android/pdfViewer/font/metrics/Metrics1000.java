/*
 * Supplies one shared font descriptor with ascent 1000 and descent -250, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics1000 extends FontDescriptor {
	private static Metrics1000 INSTANCE;
	static {
		INSTANCE = new Metrics1000();
	}

	private Metrics1000() {
		ascent = 1000;
		descent = -250;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
