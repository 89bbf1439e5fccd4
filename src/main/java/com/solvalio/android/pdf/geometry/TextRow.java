/*
 * A row of rotated text spans kept in order of their left edge, with union bounds and
 * length-weighted statistics. canMerge decides whether two rows belong together from three equally
 * weighted scores: word spacing, vertical overlap and height ratio. mergeIfClose builds the merged
 * row on a copy through absorbRow, and mergeOrSwap picks which row is copied. The clip, subtract,
 * combine and overlay overloads dispatch to TextLine, BlockCluster or another TextRow depending on
 * the region type.
 */
package com.solvalio.android.pdf.geometry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class TextRow extends ContainerNode implements TextRegion {
    protected List<RotatedText> spans;
    protected BoundingBox xBounds;
    protected BoundingBox yBounds;
    /**
     * Length-weighted mean of span scales, used as the expected gap between words.
     */
    protected double avgGap;
    protected int spanCount;
    protected double avgHeight;

    private TextRow() {
        super();
        spans = new ArrayList<RotatedText>();
        avgGap = 0;
        spanCount = 0;
        avgHeight = 0;
    }

    /**
     * recomputeStats overwrites avgHeight with the mean getAngle of the spans, which for one span
     * is the same value.
     */
    public TextRow(RotatedText x0) {
        this();
        spans.add(x0);
        xBounds = x0.getXBounds();
        yBounds = x0.getYBounds();
        avgHeight = x0.getAngle();
        recomputeStats();
    }

    /**
     * Maps a gap, in units of the expected spacing, to a stepped score. For example, a gap of 6
     * with space 4 gives 1.5, which misses the first band and scores 0.9.
     */
    private double ratioScore(double distance, double space) {
        double rat = distance / space;

        if (rat > -0.25 && rat < 1.5)
            return 1;
        if (rat > -0.5 && rat < 2.5)
            return 0.9;
        if (rat > -2.0 && rat < 5.0)
            return 0.5;
        return 0;
    }

    /*
     * Calculate how well the individual words of the two rows are spaced
     */
    private double overlapScore(TextRow x0, double space1, BoundingBox xBounds) {
        // With bounds given and a positive space, a row pair whose shared extent clears those
        // bounds by more than one space on both sides scores 1 without walking the spans.
        if (xBounds != null) {
            double Q = Math.min(x0.getMaxY(), getMaxY());
            double R = Math.max(x0.getMinX(), getMinX());
            if (Q - xBounds.getLeft() > space1 && xBounds.getRight() - R > space1 && space1 > 0) {
                return 1;
            }
        }

        // Both rows must have at least one span, because next() is called without a hasNext check.
        Iterator<RotatedText> xs0Itr = spans.iterator();
        Iterator<RotatedText> xs1Itr = x0.spans.iterator();

        RotatedText left = xs0Itr.next(), right = xs1Itr.next();
        double s = 0, rat;
        int count = 0;

        // A merge-style walk by left edge. A gap is scored only where a span of one row is
        // directly followed by a span of the other. For example, a span 0–10 followed by the other
        // row's span at 14 scores a gap of 4. Every exit from the loop goes through a break that
        // counts one gap, so count is at least 1.
        while (left != null && right != null) {

            if (left.getYBounds().getLeft() < right.getYBounds().getLeft()) {
                if (xs0Itr.hasNext()) {
                    RotatedText next = xs0Itr.next();
                    if (next.getYBounds().getLeft() > right.getYBounds().getLeft()) {
                        s += ratioScore(right.getYBounds().getLeft() - left.getYBounds().getRight(), space1);
                        count++;
                    }
                    left = next;
                } else {
                    s += ratioScore(right.getYBounds().getLeft() - left.getYBounds().getRight(), space1);
                    count++;
                    break;
                }
            } else {
                if (xs1Itr.hasNext()) {
                    RotatedText next = xs1Itr.next();
                    if (next.getYBounds().getLeft() > left.getYBounds().getLeft()) {
                        s += ratioScore(left.getYBounds().getLeft() - right.getYBounds().getRight(), space1);
                        count++;
                    }
                    right = next;
                } else {
                    s += ratioScore(left.getYBounds().getLeft() - right.getYBounds().getRight(), space1);
                    count++;
                    break;
                }
            }
        }

        assert count > 0;

        rat = s / count;

        return rat;
    }

    /**
     * Compares the heights (getCenterX minus getMinY) of the two rows. For example, 10 and 4 give
     * 0.4, which scores 0.9; 10 and 2 give 0.2, which scores 0.9 × 0.2 / 0.3 = 0.6.
     */
    private double heightRatioScore(TextRow x0, TextRow x1) {
        double height0 = x0.getMinY(), hig0 = x0.getCenterX(), height1 = x1.getMinY(), hig1 = x1.getCenterX();
        hig0 -= height0;
        hig1 -= height1;
        double qq = Math.min(hig0, hig1) / Math.max(hig0, hig1);
        double score;
        if (qq > 0.5)
            score = 1.0;
        else if (qq > 0.3) {
            score = 0.9;
        } else
            score = 0.9 * (qq / 0.3);
        return score;
    }

    /**
     * Computes the fraction of y bounds overlap.
     * 
     * @param x0
     *            - first row to process
     * @param x1
     *            - second row to process
     * @return double - ratio of the overlap.
     */
    private double overlapRatioScore(TextRow x0, TextRow x1) {

        double height0 = x0.getMinY(), hig0 = x0.getCenterX(), height1 = x1.getMinY(), hig1 = x1.getCenterX();

        double p = Math.max(height0, height1);
        double q = Math.min(hig0, hig1);
        // Overlap length over the smaller height. For example, heights 10 and 8 overlapping by 3
        // give 0.375, which scores 0.9. Disjoint rows give a negative score.
        double r = (q - p) / Math.min(hig0 - height0, hig1 - height1);

        if (r >= 0.5)
            return 1.0;
        if (r >= 0.3)
            return 0.9;
        return 0.9 * (r / 0.3);
    }

    /**
     * The expected space is the smaller of the two rows' gaps, and the three scores must average
     * at least 0.9.
     */
    private boolean canMerge(TextRow x0, BoundingBox xBounds) {
        return x0 instanceof TextRow
                && overlapScore(x0, Math.min(getAvgGap(), x0.getAvgGap()), xBounds) / 3.0
                + overlapRatioScore(this, x0) / 3.0 + heightRatioScore(this, x0) / 3.0 >= 0.9;
    }

    /**
     * Neither input row is altered; the merge result is a new row.
     */
    private TextRow mergeIfClose(TextRow x0, BoundingBox xBounds) {
        if (!canMerge(x0, xBounds))
            return null;
        TextRow r = copyRow();
        r.absorbRow(x0);
        return r;
    }

    /**
     * For example, spans of length 2 and 6 with scales 5 and 3 give avgGap (10 + 18) / 8 = 3.5 and
     * spanCount 8.
     */
    private void recomputeStats() {
        RotatedText w;
        Iterator<RotatedText> it = spans.iterator();
        avgGap = spanCount = 0;
        avgHeight = 0;
        double scale = 0;
        while (it.hasNext()) {
            w = it.next();
            spanCount += w.getLength();
            scale += w.getScale() * w.getLength();
            avgHeight += w.getAngle();
        }
        avgHeight /= spans.size();
        avgGap = scale / spanCount;
    }

    private List<RotatedText> getSpanList() {
        return spans;
    }

    @Override
    public BoundingBox getXBounds() {
        return xBounds;
    }

    @Override
    public TextRegion clip(TextLine d) {
        return d.addItem(this, null) ? d : null;
    }

    @Override
    public TextRegion<?> clip(TextRow t) {
        return TextLine.tryJoin(t, this);
    }

    @Override
    public TextRegion<?> clip(BlockCluster t) {
        return t.addRow(this) ? t : null;
    }

    /**
     * Accepts only TextRow; any other region type makes the cast throw ClassCastException.
     */
    @Override
    public TextRegion mergeWith(TextRegion anotherRow, BoundingBox descriptor) {
        return mergeRowsInto((TextRow) anotherRow, descriptor);
    }

    /**
     * The row with the smaller or equal getMaxY is the one copied, and the other is absorbed into
     * it. For example, x0 at 5 and this row at 8 gives x0.mergeIfClose(this).
     */
    public TextRow mergeOrSwap(TextRow x0, BoundingBox descriptor) {
        return x0.getMaxY() <= getMaxY() ? x0.mergeIfClose(this, descriptor) : this.mergeIfClose(x0, descriptor);
    }

    @Override
    public void appendText(Appendable buf, TextNode n0) {
        try {
            if (n0.hasText()) {
                String NL = LINE_SEPARATOR;
                buf.append(NL + NL);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Adds one entry per row, the row's y-bounds height, rather than one per span.
     */
    @Override
    public void collectSizes(List dest) {
        dest.add((float) getBottom());
    }

    /**
     * Get stroke outline for the range Position objects identify the borders of
     * a section.
     * 
     * @param vec
     *            the vector where the outline must be written
     * @param start
     *            beginning of the region or {@code null}
     * @param end
     *            end of the region or {@code null}
     */
    @Override
    public void collectPoints(Vector vec, Position start, Position end) {

        List<? extends Bounds> children = getChildren();
        int startOffset, endOffset;
        Position start0, end0;

        start0 = end0 = null;
        startOffset = 0;
        endOffset = children.size() - 1;

        if (start != null) {
            startOffset = start.value;
            if (start instanceof ChildPosition)
                start0 = ((ChildPosition) start).child;
        }
        if (end != null) {
            endOffset = end.value;
            if (end instanceof ChildPosition)
                end0 = ((ChildPosition) end).child;
        }

        if (startOffset == endOffset) {
            // When start and end positions point at the same object,
            // try collecting points from that object only
            ((RotatedText) children.get(startOffset)).collectPoints(vec, start0, end0);

            return;
        }
        ((RotatedText) children.get(startOffset)).collectPoints(vec, start0, null);
        for (int i = startOffset + 1; i < endOffset; i++) {
            ((RotatedText) children.get(i)).collectPoints(vec, null, null);
        }
        ((RotatedText) children.get(endOffset)).collectPoints(vec, null, end0);

    }

    @Override
    public TextRegion<?> subtract(TextLine d) {
        return d.addItem(this, null) ? d : null;
    }

    @Override
    public TextRegion<?> subtract(BlockCluster t) {
        return t.addRow(this) ? t : null;
    }

    /**
     * Merges this row with another one if they are close enough.
     * 
     * @param x0
     *            The second row.
     * @param descriptor
     *            Boundaries for empty space calculation.
     * @return The merged row, or {@code null} if the rows are not merged.
     */
    public TextRow mergeRowsInto(TextRow x0, BoundingBox descriptor) {
        return mergeOrSwap(x0, descriptor);
    }

    /**
     * Passing null bounds turns off overlapScore's early return, so the word spacing is always
     * compared span by span.
     */
    @Override
    public TextRegion<?> subtract(TextRow m) {
        return m.mergeIfClose(this, null);
    }

    @Override
    public double getMaxY() {
        return yBounds.getLeft();
    }

    @Override
    public TextRegion combine(TextRegion other) {
        return other.clip(this);
    }

    /**
     * Two-way merge of span lists sorted by left edge. The span that loses a comparison is pushed
     * back with previous(). On equal left edges the span from x0 goes first. Leftover spans are
     * appended, bounds are unioned, and the stats are rebuilt. It always returns true.
     */
    public boolean absorbRow(TextRow x0) {
        List<RotatedText> lst = new ArrayList<RotatedText>();
        ListIterator<RotatedText> i0 = spans.listIterator();
        ListIterator<RotatedText> i1 = x0.getSpanList().listIterator();
        RotatedText s0, s1;
        while (i0.hasNext() && i1.hasNext()) {
            s0 = i0.next();
            s1 = i1.next();
            if (s0.getYBounds().getLeft() < s1.getYBounds().getLeft()) {
                lst.add(s0);
                i1.previous();
            } else {
                lst.add(s1);
                i0.previous();
            }
        }
        while (i0.hasNext())
            lst.add(i0.next());
        while (i1.hasNext())
            lst.add(i1.next());
        spans = lst;
        xBounds = xBounds.unionWith(x0.getLeftBounds());
        yBounds = yBounds.unionWith(x0.getYBounds());
        recomputeStats();
        return true;
    }

    /**
     * Merges this row with another one if they are close enough.
     * 
     * @param x0
     *            The second row.
     * @param descriptor
     *            Boundaries for empty space calculation.
     * @return The merged row, or {@code null} if the rows are not merged.
     */
    public TextRow mergeRows(TextRow x0, BoundingBox descriptor) {
        return mergeOrSwap(x0, descriptor);
    }

    @Override
    public double getRight() {
        return getYBounds().getWidth();
    }

    @Override
    public double getBottom() {
        return getYBounds().getHeight();
    }

    @Override
    public TextRegion overlay(TextRegion other) {
        return other.subtract(this);
    }

    /**
     * Counts whole line heights between this row's getMinY and the other's getCenterX, with 0 for
     * no gap. For example, a gap of 25 with line height 10 gives 2. A zero line height makes the
     * quotient infinite, and the int cast then gives Integer.MAX_VALUE.
     */
    @Override
    public int compareTo(TextRegion o) {
        double d = getMinY() - o.getCenterX();
        if (d <= 0)
            return 0;
        return (int) (d / getLineHeight());
    }

    @Override
    public BoundingBox getYBounds() {

        return yBounds;
    }

    @Override
    public int compareOrder(TextRegion anotherRegion2) {
        double d = anotherRegion2.getMinY() - getCenterX();
        if (d <= 0)
            return 0;
        return (int) (d / getLineHeight());
    }

    @Override
    public double getMinX() {
        return yBounds.getRight();
    }

    @Override
    public double getMinY() {
        return yBounds.getTop();
    }

    @Override
    public double getCenterX() {
        return yBounds.getBottom();
    }

    @Override
    public List<? extends Bounds> getChildren() {

        return spans;
    }

    public BoundingBox getLeftBounds() {
        return xBounds;
    }

    public double getAvgGap() {
        return avgGap;
    }

    public double getLineHeight() {
        return yBounds.getHeight();
    }

    /**
     * Returns the same value as getAvgGap.
     */
    public double getMeanGap() {
        return avgGap;
    }

    /**
     * The new row gets its own span list holding the same span objects, copies of both bounds, and
     * the stats carried over unchanged.
     */
    public TextRow copyRow() {
        TextRow t1 = new TextRow();
        t1.spans.addAll(spans);
        t1.xBounds = xBounds.copy();
        t1.yBounds = yBounds.copy();
        t1.avgGap = avgGap;
        t1.spanCount = spanCount;
        t1.avgHeight = avgHeight;
        return t1;
    }

    public TextLine toTextBlock() {
        return new TextLine(this);
    }

    @Override
    public String toString() {
        return "<<<T>>>" + super.toString() + "<<</T>>>\n";
    }
}
