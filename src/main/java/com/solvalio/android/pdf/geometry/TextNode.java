/*
 * Contract shared by every node of the text tree: bounds, span application, plain-text output over
 * a Position range with separators via appendText, size and outline collection, and a test for
 * whether the node has text.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.PointF;
import android.text.SpannableStringBuilder;

import java.util.List;
import java.util.Vector;

public interface TextNode {

	public BoundingBox getXBounds();
	
	public void applySpans(SpannableStringBuilder buf, float vshift);
	
	public void appendText(Appendable buf, TextNode n0);
	
	public void writeText(StringBuffer buf, Position start, Position end);

	public void collectSizes(List<Float> dest);
	
	public void collectPoints(Vector<PointF[]> vec, Position start, Position end);
	
	public BoundingBox getYBounds();

	public boolean hasText();
	
}
