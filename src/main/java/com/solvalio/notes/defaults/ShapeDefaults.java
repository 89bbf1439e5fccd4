/*
 * Mutable static defaults for shape annotations: the same stroke and fill values as arrows, plus
 * an angle and an offset that both start at zero.
 */
package com.solvalio.notes.defaults;

public class ShapeDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static float lineWidth = 5f;
	public static boolean visible = true;
	public static int color = 0xffff0000;
	public static boolean readOnly = false;
	public static int fillColor = 0xffff0000;
	public static int opacity = 255;
	public static int angle = 0;
	public static int offset = 0;
}
