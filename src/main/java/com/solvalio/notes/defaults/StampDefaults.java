/*
 * Mutable static defaults for stamps: lock, visibility, colour and opacity.
 */
package com.solvalio.notes.defaults;

public class StampDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static int color = 0xffffff00;
	public static int opacity = 255;
}
