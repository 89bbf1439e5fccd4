/*
 * Supplies one shared font descriptor with ascent 683 and descent -217, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics683b extends FontDescriptor {
	private static Metrics683b INSTANCE;
	static {
		INSTANCE = new Metrics683b();
	}

	private Metrics683b() {
		ascent = 683;
		descent = -217;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
