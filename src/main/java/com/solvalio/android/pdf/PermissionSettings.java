package com.solvalio.android.pdf;

/**
 * The four permission switches a PdfDocument is created with. Nothing reads them yet.
 */
public class PermissionSettings {
	private final boolean[] switches;

	public PermissionSettings(boolean first, boolean second, boolean third, boolean fourth) {
		switches = new boolean[] { first, second, third, fourth };
	}
}
