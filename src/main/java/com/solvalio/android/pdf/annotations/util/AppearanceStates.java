/*
 * Holds the normal, down and rollover appearances of an annotation; down and rollover equal normal
 * until set.
 */
package com.solvalio.android.pdf.annotations.util;

public class AppearanceStates {
	private Object normal;
	private Object down;
	private Object rollover;

	public AppearanceStates(Object normal) {
		this.normal = normal;
		this.down = normal;
		this.rollover = normal;
	}

	public Object getNormal() {
		return normal;
	}

	public void setDown(Object down) {
		this.down = down;
	}

	public void setRollover(Object rollover) {
		this.rollover = rollover;
	}
}
