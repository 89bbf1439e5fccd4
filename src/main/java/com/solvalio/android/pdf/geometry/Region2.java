package com.solvalio.android.pdf.geometry;

/**
 * Self-typed so that mergeWith accepts only the implementing type. clip and subtract are
 * overloaded for each region kind and may return a region of another kind.
 */
public interface Region2<T extends Region2<T>> extends TextNode {
	@Override
	BoundingBox getXBounds();

	Region2<?> clip(TextLine boundingRegion);

	T mergeWith(T curLine, BoundingBox curLineXBounds);

	Region2<?> clip(BlockCluster boundingRegion);

	Region2<?> clip(TextRow boundingRegion);

	Region2<?> subtract(TextLine boundingRegion);

	Region2<?> subtract(BlockCluster boundingRegion);

	Region2<?> subtract(TextRow boundingRegion);

	double getMaxY();

	Region2<?> combine(Region2<?> boundingRegion);

	double getBottom();

	Region2<?> overlay(Region2<?> boundingRegion);

	int compareTo(Region2<?> boundingRegion);

	@Override
	BoundingBox getYBounds();

	@Override
	boolean hasText();

	double getRight();

	int compareOrder(Region2<?> r);

	double getMinX();

	double getMinY();

	double getCenterX();
	
}
