package com.solvalio.android.pdf.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the reflow layout. Regions are compared in their rotated frame, where getMaxY() and
 * getMinX() are the left and right edges, getMinY() and getCenterX() the low and high y.
 */
public class BlockListUtil {

	/** Words whose baseline angles differ by less than this many degrees share a group. */
	private static final double ANGLE_TOLERANCE = 1.0;

	/**
	 * Splits the words into groups of the same baseline angle, in the order the angles first
	 * appear, so each group can be laid out in its own rotated frame.
	 */
	public static List<List<RotatedText>> groupConnected(List<RotatedText> words) {
		List<List<RotatedText>> groups = new ArrayList<List<RotatedText>>();
		for (RotatedText word : words) {
			List<RotatedText> target = null;
			for (List<RotatedText> group : groups) {
				if (Math.abs(group.get(0).getAngle() - word.getAngle()) < ANGLE_TOLERANCE) {
					target = group;
					break;
				}
			}
			if (target == null) {
				target = new ArrayList<RotatedText>();
				groups.add(target);
			}
			target.add(word);
		}
		return groups;
	}

	/**
	 * Joins the one-word rows into rows of text: top to bottom, each row is merged into the first
	 * row that accepts it (TextRow.mergeRows), until a pass merges nothing. The rows come back in
	 * reading order, top to bottom and then left to right. The words are in PDF user space (y up,
	 * as PdfPage.getTextItemList gives them), so the top of the page is the largest y.
	 */
	public List<TextRow> buildRows(List<TextNode> nodes) {
		List<TextRow> rows = new ArrayList<TextRow>();
		for (TextNode node : nodes)
			rows.add((TextRow) node);

		boolean merged = true;
		while (merged) {
			merged = false;
			Collections.sort(rows, READING_ORDER);
			List<TextRow> joined = new ArrayList<TextRow>();
			for (TextRow row : rows) {
				TextRow into = null;
				for (int i = 0; i < joined.size() && into == null; i++) {
					into = joined.get(i).mergeRows(row, null);
					if (into != null)
						joined.set(i, into);
				}
				if (into == null)
					joined.add(row);
				else
					merged = true;
			}
			rows = joined;
		}
		Collections.sort(rows, READING_ORDER);
		return rows;
	}

	private static final Comparator<TextRow> READING_ORDER = new Comparator<TextRow>() {
		@Override
		public int compare(TextRow r1, TextRow r2) {
			int byTop = Double.compare(r2.getCenterX(), r1.getCenterX());
			return byTop != 0 ? byTop : Double.compare(r1.getMaxY(), r2.getMaxY());
		}
	};

	/**
	 * Two regions can chain, one above the other, when their horizontal extents meet.
	 */
	public static boolean canChain(TextRegion<?> first, TextRegion<?> second) {
		return overlaps(first, second);
	}

	/**
	 * True when the horizontal extents (left edge getMaxY, right edge getMinX) share more than a
	 * point.
	 */
	public static boolean overlaps(TextRegion<?> first, TextRegion<?> second) {
		return first.getMaxY() < second.getMinX() && second.getMaxY() < first.getMinX();
	}

	/**
	 * Merges two lists that are each in descending getCenterX order into one such list; on a tie
	 * the line of the first list goes first. Neither list is changed.
	 */
	public static List<TextLine> merge(List<TextLine> first, List<TextLine> second) {
		List<TextLine> result = new ArrayList<TextLine>(first.size() + second.size());
		Iterator<TextLine> i1 = first.iterator(), i2 = second.iterator();
		TextLine l1 = i1.hasNext() ? i1.next() : null, l2 = i2.hasNext() ? i2.next() : null;
		while (l1 != null && l2 != null) {
			if (l1.getCenterX() >= l2.getCenterX()) {
				result.add(l1);
				l1 = i1.hasNext() ? i1.next() : null;
			} else {
				result.add(l2);
				l2 = i2.hasNext() ? i2.next() : null;
			}
		}
		if (l1 != null)
			result.add(l1);
		if (l2 != null)
			result.add(l2);
		while (i1.hasNext())
			result.add(i1.next());
		while (i2.hasNext())
			result.add(i2.next());
		return result;
	}
}
