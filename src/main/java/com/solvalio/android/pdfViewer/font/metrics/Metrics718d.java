/*
 * Supplies one shared font descriptor with ascent 718 and descent -207, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics718d extends FontDescriptor {
	private static Metrics718d INSTANCE;
	static {
		INSTANCE = new Metrics718d();
	}

	private Metrics718d() {
		ascent = 718;
		descent = -207;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
