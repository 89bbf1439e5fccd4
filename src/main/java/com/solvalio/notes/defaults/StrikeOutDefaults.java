/*
 * Mutable static defaults for strike-out marks: lock, visibility, colour and opacity.
 */
package com.solvalio.notes.defaults;

public class StrikeOutDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static int color = 0xffff0000;
	public static int opacity = 255;
}
