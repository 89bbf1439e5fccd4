/*
 * Supplies one shared font descriptor with ascent 683 and descent -217, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics683d extends FontDescriptor {
	private static Metrics683d INSTANCE;
	static {
		INSTANCE = new Metrics683d();
	}

	private Metrics683d() {
		ascent = 683;
		descent = -217;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
