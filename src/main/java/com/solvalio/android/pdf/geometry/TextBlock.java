/*
 * Builds a text block from a page's words. Valid, non-empty words are grouped into connected sets,
 * each set is turned into rows, and those rows become the block's children. Bounds are the union
 * of the rows' X bounds, computed once and reused as Y bounds. Highlight quads come from the
 * positions between start and end, put in order and optionally mapped through a transform. Spanned
 * output enlarges words measured against 1.5 times the median size.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.solvalio.android.pdf.QuadPointsSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TextBlock extends ContainerNode implements QuadPointsSource {
	private List<TextNode> lines = new ArrayList<TextNode>();
	private BoundingBox region;
	private int pageIndex;
	private Position end;
	private Position start;
	private Matrix transform;
	
	private void transformPoints(Matrix matrix, PointF[] points) {
		for (PointF point : points) 
		{
			float[] xy = {point.x, point.y};
			matrix.mapPoints(xy);
			point.set(xy[0], xy[1]);
		}
	}
	
	private float medianValue() {
		List<Float> fSizes = new ArrayList<Float>();
		collectSizes(fSizes);
		Collections.sort(fSizes);
		// Takes the upper median: sizes [1,2,3,4] give index 2, so 3; an empty list gives 0.
		return fSizes.isEmpty() ? 0f : fSizes.get(fSizes.size() / 2);
	}

	public TextBlock(List<RotatedText> words, int page) {
		this.pageIndex = page;
		new GroupHolder(this, words);
		List<RotatedText> nonEmptyWords = new ArrayList<RotatedText>();
		for (RotatedText word : words) {
			// Dropping invalid words keeps NaN angles and zero or infinite heights out of
			// grouping.
			if (word.isValid() && !word.isEmpty()) {
				nonEmptyWords.add(word);
			}
		}
		
		// largest groups first
		List<List<RotatedText>> lines = BlockListUtil.groupConnected(nonEmptyWords);
		Collections.sort(lines, new ListSizeComparator(this));
		BlockListUtil builder = new BlockListUtil();
		
		for (List<RotatedText> group : lines) {
			List<TextNode> nodes = new ArrayList<TextNode>();
			for (RotatedText word : group) {
				// Each word starts as its own row before the builder merges them.
				nodes.add(new TextRow(word));
			}
			List<TextRow> rows = builder.buildRows(nodes);
			this.lines.addAll(rows);
		}
	}
	
	@Override
	public BoundingBox getXBounds() {
		// Stays null when the block has no lines; the first box is copied so the union does not
		// change a row's own box.
		if (region == null && !lines.isEmpty()) {
			Iterator<TextNode> it = lines.iterator();
			region = it.next().getXBounds().copy();
			while (it.hasNext()) {
				// Every child after the first must be a ContainerNode, or the cast throws.
				TextNode line = (ContainerNode) it.next();
				region.union(line.getXBounds());
			}
		}
		return region;
	}

	@Override
	public BoundingBox getYBounds() {
		return getXBounds();
	}

	@Override
	public List<? extends TextNode> getChildren() {
		return lines;
	}

	@Override
	public Vector<PointF[]> getQuadPoints() {
		Vector<PointF[]> quadPoints = new Vector<PointF[]>();
		// Without both ends set, an empty vector is returned.
		if (end != null && start != null) {
			Position p1;
			Position p2;
			// A selection made backwards is swapped, so points are always collected from the
			// earlier position to the later one.
			if (end.isBefore(start)) {
				p1 = end;
				p2 = start;
			} else {
				p1 = start;
				p2 = end;
			}
			
			collectPoints(quadPoints, p1, p2);
			if (transform != null) {
				for (PointF[] points : quadPoints) {
					transformPoints(transform, points);
				}
			}
		}
		
		return quadPoints;
		
		
	}

	public Spanned getSpanned()
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The threshold is 1.5 times the median, so with median 10, words whose bottom reaches 15
		// are enlarged.
		float medianSize = 1.5f * medianValue();
		applySpans(ssb, medianSize);
		return ssb;
	}

}
