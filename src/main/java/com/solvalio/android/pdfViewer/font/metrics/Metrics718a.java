/*
 * Supplies one shared font descriptor with ascent 718 and descent -207, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics718a extends FontDescriptor {
	private static Metrics718a INSTANCE;
	static {
		INSTANCE = new Metrics718a();
	}

	private Metrics718a() {
		ascent = 718;
		descent = -207;
	}

	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
