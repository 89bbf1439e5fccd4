/*
 * Supplies one shared font descriptor with ascent 629 and descent -157, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics629c extends FontDescriptor {
	private static Metrics629c INSTANCE;

	static {
		INSTANCE = new Metrics629c();
	}

	private Metrics629c() {
		ascent = 629;
		descent = -157;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
