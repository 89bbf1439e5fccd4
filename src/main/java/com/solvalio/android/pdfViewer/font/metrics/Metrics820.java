/*
 * Supplies one shared font descriptor with ascent 820 and descent -143, created at class load and
 * returned by getInstance.
 */
package com.solvalio.android.pdfViewer.font.metrics;

import com.solvalio.android.pdfViewer.font.FontDescriptor;

public class Metrics820 extends FontDescriptor {
	private static Metrics820 INSTANCE;
	static {
		INSTANCE = new Metrics820();
	}
	
	private Metrics820() {
		ascent = 820;
		descent = -143;
	}
	
	public static FontDescriptor getInstance() {
		return INSTANCE;
	}
}
