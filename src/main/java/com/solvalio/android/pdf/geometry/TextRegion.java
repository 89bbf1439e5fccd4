/*
 * Declares the bounds, edges, set operations (clip, subtract, combine, overlay) and ordering that
 * reflow layout uses on text regions.
 */
package com.solvalio.android.pdf.geometry;

public interface TextRegion<T extends TextRegion<T>> extends TextNode {
	@Override
	BoundingBox getXBounds();

	TextRegion<?> clip(TextLine boundingRegion);

	/**
	 * The self-bounded T makes mergeWith take and return the implementing region type.
	 */
	T mergeWith(T curLine, BoundingBox curLineXBounds);

	TextRegion<?> clip(BlockCluster boundingRegion);

	TextRegion<?> clip(TextRow boundingRegion);

	TextRegion<?> subtract(TextLine boundingRegion);

	TextRegion<?> subtract(BlockCluster boundingRegion);

	TextRegion<?> subtract(TextRow boundingRegion);

	/**
	 * BlockListUtil uses this with getMinX as the left and right edges in its overlap test.
	 */
	double getMaxY();

	TextRegion<?> combine(TextRegion<?> boundingRegion);

	double getBottom();

	TextRegion<?> overlay(TextRegion<?> boundingRegion);

	int compareTo(TextRegion<?> boundingRegion);

	@Override
	BoundingBox getYBounds();

	@Override
	boolean hasText();

	double getRight();

	int compareOrder(TextRegion<?> r);

	double getMinX();

	double getMinY();

	/**
	 * BlockListUtil sorts rows and merges line lists by this value, largest first.
	 */
	double getCenterX();
	
}
