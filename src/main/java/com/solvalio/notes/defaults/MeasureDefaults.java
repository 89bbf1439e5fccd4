/*
 * Mutable static defaults for measure annotations: lock, visibility, colour and opacity.
 */
package com.solvalio.notes.defaults;

public class MeasureDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static int color = 0xff00ff00;
	public static int opacity = 255;
}
