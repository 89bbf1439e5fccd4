/*
 * Integer offset whose isBefore is false when the other position is null.
 */
package com.solvalio.android.pdf.geometry;

public class Position {
	int value;

	public boolean isBefore(Position next) {
		return next != null && value < next.value;
	}
	
	public String toString() {
		return new String(value + "");
	}
}
