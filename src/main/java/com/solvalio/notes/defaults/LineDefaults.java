/*
 * Mutable static defaults for line annotations: a thin, opaque black stroke, shared process-wide.
 */
package com.solvalio.notes.defaults;

public class LineDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static float lineWidth = 1f;
	public static boolean visible = true;
	public static int color = 0xff000000;
	public static int opacity = 255;
}
