/*
 * Mutable static defaults for note icons: lock, visibility, colour and opacity.
 */
package com.solvalio.notes.defaults;

public class NoteIconDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static int color = 0xffffff00;
	public static int opacity = 255;
}
