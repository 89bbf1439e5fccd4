/*
 * Supplies one shared font descriptor with ascent 683 and descent -217, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics683c extends FontDescriptor {
	private static Metrics683c INSTANCE;

	static {
		INSTANCE = new Metrics683c();
	}

	private Metrics683c() {
		ascent = 683;
		descent = -217;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
