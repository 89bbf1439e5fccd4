/*
 * Groups text lines into a cluster and tracks the cluster's combined bounds and running size and
 * spacing totals. A line joins through canAddBlock, which checks isNear and then calls
 * insertBlock. insertBlock and addRow first try to fuse the newcomer into an adjacent line.
 * mergeNeighbours then collapses any run of lines that now fuse, and recomputeStats rebuilds the
 * totals. Two clusters combine through the three-way score in isMergeable into a new cluster. The
 * clip, subtract, combine and overlay overloads form a double dispatch with other TextRegion
 * types.
 */
package com.solvalio.android.pdf.geometry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class BlockCluster extends ContainerNode implements TextRegion<BlockCluster> {
	/**
	 * Member lines in insertion order. getChildren returns this same list object, so callers see
	 * later changes to it.
	 */
	protected List<TextLine> blocks = new ArrayList<TextLine>();
	/**
	 * Union of the members' bounds. yBounds also feeds getMaxY, getMinX, getMinY and getCenterX.
	 */
	protected BoundingBox xBounds;
	protected BoundingBox yBounds;
	/**
	 * Running sum of member sizes; averageSize divides it by the line count.
	 */
	protected double sizeSum;
	/**
	 * Extremes of member sizes; sizeSimilarity compares clusters by the midpoint of this range.
	 */
	protected double minSize;
	protected double maxSize;
	protected double weightSum;
	
	private BlockCluster() {
        super();
    }
	
	/**
	 * Bounds are taken through copy() because appendBlock and the other add methods union into
	 * them in place.
	 */
	public BlockCluster(TextLine x0) {
	    blocks.add(x0);
	    xBounds = x0.getXBounds().copy();
	    yBounds = x0.getYBounds().copy();
	    sizeSum += x0.averageCharWidth();
	    minSize = maxSize = x0.averageCharWidth();
	    weightSum += x0.averageSpacing();
    }
	
	/**
	 * Needs a non-empty list. The first line seeds the stats through the public constructor, and
	 * the rest are appended in list order with no fusing.
	 */
	private BlockCluster(List<TextLine> blk) {
	    this(blk.get(0));
	    Iterator<TextLine> it = blk.iterator();
	    // The first block was already added by the other constructor
	    it.next();
	    while (it.hasNext()) {
	        appendBlock(it.next());
        }
	}
	
	/**
	 * Builds a two-line cluster only when the lines are close relative to the smaller character
	 * width and overlap strongly. For example, getMinY 100, getCenterX 90 and scale 10 give 1,
	 * which is under 2. The new cluster is discarded when canAddBlock refuses the second line.
	 */
	public static TextRegion<?> tryCluster(TextLine y0, TextLine x1) {
	    double overlap = y0.overlapRatio(x1, null), scale = Math.min(y0.averageCharWidth(), x1.averageCharWidth());
		if ((y0.getMinY() - x1.getCenterX()) / scale < 2 && overlap > 0.8) {
		    BlockCluster bc = new BlockCluster(y0);
		    if (bc.canAddBlock(x1)) return bc;
		}
		return null;
	}
	
	/**
	 * Inserts at the iterator's cursor, which is ahead of the element next() would return, and
	 * updates the totals incrementally.
	 */
	private void addBlockAt(TextLine x0, ListIterator<TextLine> x1) {
		x1.add(x0);
		xBounds.union(x0.getXBounds());
		yBounds.union(x0.getYBounds());
		sizeSum += x0.averageCharWidth();
		maxSize = Math.max(maxSize, x0.averageCharWidth());
		minSize = Math.min(minSize, x0.averageCharWidth());
		weightSum += x0.averageSpacing();
	}
	
	/**
	 * Expects the cursor just before the line that has just been changed. The forward pass fuses
	 * each following line into it, removing the follower and writing the result back. The backward
	 * pass does the same with the preceding lines. In both passes the later list element is the
	 * receiver of mergeWith. The totals are not updated here, so callers run recomputeStats
	 * afterwards.
	 */
	private void mergeNeighbours(ListIterator<TextLine> x0) {
    	TextLine last, but = x0.next();
        last = but;
        while (x0.hasNext()) {
            but = x0.next();
            TextLine blk = but.mergeWith(last, yBounds);
            if (blk == null) {
                x0.previous();
                break;
            }
            x0.remove();
            x0.previous();
            x0.set(last = blk);
            x0.next();
        }
        // Whether the loop broke or ran out, this leaves the cursor just before the fused line.
        x0.previous();
        while (x0.hasPrevious()) {
            TextLine blk = last.mergeWith(x0.previous(), yBounds);
            if (blk == null) break;
            x0.remove();
            x0.next();
            x0.set(last = blk);
            x0.previous();
        }
	}

	/**
	 * Ratio of the two size midpoints, smaller over larger. For example, sizes 8–12 give 10 and
	 * sizes 4–6 give 5, so the result is 0.5.
	 */
	private double sizeSimilarity(BlockCluster x0) {
		double a, b, x, y;
		a = minSize + (maxSize - minSize) / 2;
		b = x0.minSize + (x0.maxSize - x0.minSize) / 2;
		x = Math.min(a, b);
		y = Math.max(a, b);
		x /= y;
		return x;
	}

	/**
	 * Returns 1 when the getMinY–getCenterX spans overlap. Otherwise the gap is taken against the
	 * shorter span and clamped at 0: spans of 10 with a gap of 2 give 0.8, and a gap of 10 or more
	 * gives 0.
	 */
	private double overlapRatio(BlockCluster x0) {
		double c, w;
		c = Math.max(getMinY() - x0.getCenterX(), x0.getMinY() - getCenterX());
		if (c <= 0) return 1;
		w = Math.min(getCenterX() - getMinY(), x0.getCenterX() - x0.getMinY());
		c = 1.0 - (c / w);
		if (c < 0) c = 0;
		return c;
	}

	private void appendBlock(TextLine x1) {
		blocks.add(x1);
		xBounds.union(x1.getXBounds());
		yBounds.union(x1.getYBounds());
		sizeSum += x1.averageCharWidth();
		maxSize = Math.max(maxSize, x1.averageCharWidth());
		minSize = Math.min(minSize, x1.averageCharWidth());
		weightSum += x1.averageSpacing();
	}

	/**
	 * Takes the closest of the start, end and middle offsets, scales it by the narrower extent,
	 * and multiplies by the width ratio. For example, widths 100 and 80 with equal starts give
	 * 0.8.
	 */
	private double alignScore(BlockCluster x1) {
		double c, mch, ych, mchuth, ychuth, h, w;
		mch = getMaxY();
		ych = x1.getMaxY();
	    mchuth = getMinX();
	    ychuth = x1.getMinX();
		w = mchuth - mch;
		h = ychuth - ych;
		c = Math.min(Math.min(Math.abs(ych - mch), Math.abs(ychuth - mchuth)), 
				Math.abs((h / 2 + ych) - (w / 2 + mch)));
		c = (1.0 - c / Math.min(w, h)) * (Math.min(w, h) / Math.max(w, h));
		if (c < 0) c = 0;
		return c;
	}
	
	private void prependBlock(TextLine x0) {
		blocks.add(0, x0);
		xBounds.union(x0.getXBounds());
		yBounds.union(x0.getYBounds());
		sizeSum += x0.averageCharWidth();
		maxSize = Math.max(maxSize, x0.averageCharWidth());
		minSize = Math.min(minSize, x0.averageCharWidth());
		weightSum += x0.averageSpacing();
	}
	
	/**
	 * Returns a new cluster and leaves both inputs unchanged, or null when the score is too low.
	 */
	private BlockCluster mergeWith(BlockCluster x1) {
		if (!isMergeable(x1)) return null;
		List<TextLine> lst = BlockListUtil.merge(x1.blocks, blocks);
		return new BlockCluster(lst);
	}

	/**
	 * Scans for the first line whose getCenterX is not above the newcomer's and parks the cursor
	 * before it. It then tries to fuse with the line before the cursor, then with the line after
	 * it. Only if both fail is the line inserted as a separate entry. It always returns true, so
	 * canAddBlock's result depends only on isNear.
	 */
	private boolean insertBlock(TextLine x1) {
		ListIterator<TextLine> it = blocks.listIterator();
	    while (it.hasNext()) {
	        TextLine x0 = it.next();
	        if (x1.getCenterX() >= x0.getCenterX()) {
	            it.previous();
	            break;
	        }
	    }
	    // it.set replaces the element returned by previous(), so the fused line takes the old
	    // neighbour's place and the cursor sits right before it, as mergeNeighbours needs.
	    if (it.hasPrevious()) {
	        TextLine x0 = it.previous();
	        TextLine blk = x1.mergeWith(x0, yBounds);
	        if (blk != null) {
	            it.set(blk);
	            mergeNeighbours(it);
	            recomputeStats();
	            return true;
	        } else it.next();
	    }
	    if (it.hasNext()) {
	        TextLine x0 = it.next();
	        TextLine blk = x0.mergeWith(x1, yBounds);
	        if (blk != null) {
	            it.set(blk);
	            it.previous();
	            mergeNeighbours(it);
	            recomputeStats();
	            return true;
	        } else it.previous();
	    }
	    // At the end of the list this appends, at the start it prepends, and anywhere else it
	    // inserts at the cursor.
	    if (!it.hasNext())  {
	        appendBlock(x1);
	    } else if (!it.hasPrevious()) {
	        prependBlock(x1);
	    } else {
	        addBlockAt(x1, it);
	    }
	    return true;
	}
	
	/**
	 * Requires a strong alignment score and a gap of under 4 size units. The gap is measured from
	 * whichever region has the larger getCenterX. For example, a gap of 30 with scale 10 gives 3,
	 * which passes.
	 */
	private boolean isNear(TextLine x1) {
		double scale, d, m, q;
		m = blockScore(x1);
		scale = Math.min(averageSize(), x1.averageCharWidth());
		if (getCenterX() > x1.getCenterX()) d = getMinY() - x1.getCenterX();
		else d = x1.getMinY() - getCenterX();
		q = d / scale;
		return q < 4 && m > 0.8;
	}
	
	/**
	 * Rebuilds every total from scratch, because fusing replaces and removes lines and so cannot
	 * be undone incrementally. minSize is seeded from the first line so the minimum does not stay
	 * at the reset value 0.
	 */
	private void recomputeStats() {
	    TextLine blk;
	    Iterator<TextLine> it = blocks.iterator();
	    xBounds = null;
	    sizeSum = minSize = maxSize = weightSum = 0;
	    while (it.hasNext()) {
	        blk = it.next();
	        if (xBounds == null) {
	            xBounds = blk.getXBounds().copy();
	            yBounds = blk.getYBounds().copy();
	            minSize = blk.averageWidth();
	        } else {
	            xBounds.union(blk.getXBounds());
	            yBounds.union(blk.getYBounds());
	        }
	        sizeSum += blk.averageWidth();
	        maxSize = Math.max(maxSize, blk.averageWidth());
	        minSize = Math.min(minSize, blk.averageWidth());
	        weightSum += blk.averageSpacing();
	    }
	}

	private double averageSize() {
	    return sizeSum / blocks.size();
	}

    @Override
    public BoundingBox getXBounds() {
        return xBounds;
    }

    /**
     * Adding a line changes this cluster in place and returns it on success.
     */
    @Override
    public TextRegion<?> clip(TextLine d) {
        return canAddBlock(d) ? this : null;
    }

    /**
     * Produces a new cluster rather than changing this one.
     */
    @Override
    public TextRegion<?> clip(BlockCluster t) {
        return mergeWith(t);
    }

    @Override
    public TextRegion<?> clip(TextRow m) {
        return addRow(m) ? this : null;
    }

    @Override
    public BlockCluster mergeWith(BlockCluster t, BoundingBox r) {
        return mergeWith(t);
    }

    /**
     * Puts a blank line between this cluster and the next node when that node has text. A failed
     * append is ignored.
     */
    @Override
    public void appendText(Appendable buf, TextNode n0) {
        try {
            if (n0 != null && n0.hasText()) {
                String NL = LINE_SEPARATOR;
                buf.append(NL + NL);
            }
        } catch (IOException e) {
            //ignore
        }
    }

    @Override
    public TextRegion<?> subtract(TextLine d) {
        return canAddBlock(d) ? this : null;
    }

    /**
     * Cluster-to-cluster subtraction never yields a region.
     */
    @Override
    public TextRegion<?> subtract(BlockCluster t) {
        return null;
    }

    @Override
    public TextRegion<?> subtract(TextRow m) {
        return clip(m);
    }

    @Override
    public double getMaxY() {
        return yBounds.getLeft();
    }

    /**
     * Double dispatch: the other region's clip overload for BlockCluster decides the result.
     * overlay does the same through subtract.
     */
    @Override
    public TextRegion<?> combine(TextRegion<?> other) {
        return other.clip(this);
    }

	public boolean canAddBlock(TextLine x0) {
	    return isNear(x0) && insertBlock(x0);
	}

    /**
     * Plain average of three scores, each between 0 and 1. For example, 1, 0.9 and 0.8 average to
     * exactly 0.9 and pass.
     */
    protected boolean isMergeable(BlockCluster t) {
	    double os, pos, sim, qual;
	    os = overlapRatio(t);
	    pos = alignScore(t);
	    sim = sizeSimilarity(t);
	    qual = pos / 3 + os / 3 + sim / 3;
	    return qual >= 0.9;
	}

    /**
     * Finds the same insertion point as insertBlock. It first offers the row to the line before
     * the cursor, then to the line after it, and fuses neighbours when one accepts. Otherwise it
     * wraps the row in a new TextLine and sends it through canAddBlock, so only that fallback can
     * return false.
     */
    public boolean addRow(TextRow m) {
        ListIterator<TextLine> it;
        TextLine t;
        t = null;
	    it = blocks.listIterator();
	    while (it.hasNext()) {
	        t = it.next();
	        if (m.getCenterX() >= t.getCenterX()) {
	            it.previous();
	            break;
	        }
	    }
	    if (it.hasPrevious()) {
	    	t = it.previous();
	    	if (t.addItem(m, yBounds)) {
	    		mergeNeighbours(it);	
	    		recomputeStats();
	    		return true;
	    	} else {
	    		it.next();
	    	}
	    }
	    if (it.hasNext()) {
	        t = it.next();
	        if (t.addItem(m, yBounds)) {
	            it.previous();
	            mergeNeighbours(it);
	            recomputeStats();
	            return true;
	        }
	    }
	    return canAddBlock(m.toTextBlock());
    }

    double blockScore(TextLine x0) {
        // Compute the y bounds intersection with the progenitor's
        BoundingBox intersection = getYBounds().intersectWith(
                x0.getYBounds());
        // If the x0's y bounds are narrower and lie almost entirely within that of the progenitor's,
        // a high score is assigned
        if (x0.getYBounds().getWidth() < getYBounds().getWidth()) {
            if (intersection.getWidth()
                    / Math.min(x0.getYBounds().getWidth(), getYBounds().getWidth()) > 0.9)
                return 1;
        } else {
            // Otherwise the intersection is compared with the wider of the two
            if (intersection.getWidth()
                    / Math.max(x0.getYBounds().getWidth(), getYBounds()
                            .getWidth()) > 0.95)
                return 1;
        }

        // Same alignment formula as alignScore, applied to a single line when its y bounds are not
        // largely contained.
        double c, mch, ych, mchuth, ychuth, h, w;

        mch = getMaxY();
        ych = x0.getMaxY();
        mchuth = getMinX();
        ychuth = x0.getMinX();

        w = mchuth - mch;
        h = ychuth - ych;

        c = Math
                .min(Math.min(Math.abs(ych - mch), Math.abs(ychuth - mchuth)),
                        Math
                                .abs((h / 2 + ych)
                                        - (w / 2 + mch)));

        c = (1.0 - c / Math.min(w, h)) * (Math.min(w, h) / Math.max(w, h));

        if (c < 0)
            c = 0;

        return c;
    }

    @Override
    public TextRegion<?> overlay(TextRegion<?> other) {
        return other.subtract(this);
    }

    /**
     * Ordering follows the last member line, while compareOrder follows the first.
     */
    @Override
    public int compareTo(TextRegion<?> anotherRegion2) {
        return blocks.get(blocks.size() - 1).compareTo(anotherRegion2);
    }

    @Override
    public BoundingBox getYBounds() {
        return yBounds;
    }

	@Override
	public int compareOrder(TextRegion<?> anotherRegion2) {
		return blocks.get(0).compareOrder(anotherRegion2);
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
		return blocks;
	}
	
	@Override
	public String toString() {
	    return "<<<C>>>\n" + blocks + "\n<<</C>>>\n";
	}
}
