/*
 * Mutable static defaults for ink annotations; the values equal the arrow defaults, but each class
 * is read and changed on its own.
 */
package com.solvalio.notes.defaults;

public class InkAnnotationDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static float lineWidth = 5f;
	public static boolean visible = true;
	public static int color = 0xffff0000;
	public static boolean readOnly = false;
	public static int fillColor = 0xffff0000;
	public static int opacity = 255;
}
