/*
 * Mutable static defaults for highlights, with a wider line and a lower opacity than the other
 * annotation defaults here.
 */
package com.solvalio.notes.defaults;

public class HighlightDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static float lineWidth = 20f;
	public static boolean visible = true;
	public static int color = 0xffffff00;
	public static int opacity = 128;
}
