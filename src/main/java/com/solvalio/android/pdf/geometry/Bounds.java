/*
 * Abstract base for text nodes that carry an X box and a Y box and derive edge values from them.
 * Subclasses supply both boxes and writeText, and toString renders the node through writeText. The
 * static block picks the platform line separator once for the package, using "\n" if the lookup
 * throws or the property is unset.
 */
package com.solvalio.android.pdf.geometry;

/**
 * A node with x and y bounding boxes that can write its text content.
 */
public abstract class Bounds implements TextNode {
	
	static String LINE_SEPARATOR;
	static {
		try {
			LINE_SEPARATOR = System.getProperty("line.separator");
		} catch (Exception e) {
			LINE_SEPARATOR = "\n";
		}
		// System.getProperty returns null for an unset property, so this second fallback is needed
		// as well as the catch.
		if (LINE_SEPARATOR == null) {
			LINE_SEPARATOR = "\n";
		}
	}

	public abstract BoundingBox getXBounds();

	public double getLeft() {
		return getXBounds().getWidth();
	}
	
	public double getTop() {
		return getXBounds().getHeight();
	}
	
	public double getBottom() {
		return getYBounds().getHeight();
	}
	
	public abstract BoundingBox getYBounds();
	
	public double getRight() {
		return getYBounds().getWidth();
	}
	
	/**
	 * Left and top both read the X box, so the Y box plays no part in this test.
	 */
	public boolean isNonNegative() {
		return getLeft() >= 0 && getTop() >= 0;
	}
		
	public String toString() {
		StringBuffer sb = new StringBuffer();
		writeText(sb, null, null);
		return sb.toString();
	}

	public abstract void writeText(StringBuffer sb, Position startPos, Position endPos);

	/**
	 * Does nothing here; SegmentChain overrides it to add a blank line.
	 */
	public void appendText(Appendable sb, TextNode lastChild) {
	}
}
