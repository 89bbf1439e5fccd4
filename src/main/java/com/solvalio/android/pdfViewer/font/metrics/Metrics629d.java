/*
 * Supplies one shared font descriptor with ascent 629 and descent -157, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics629d extends FontDescriptor {
	private static Metrics629d INSTANCE;
	static {
		INSTANCE = new Metrics629d();
	}

	private Metrics629d() {
		ascent = 629;
		descent = -157;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
