/*
 * Gathers TextRow objects into one line-like region, keeping the rows in order with two bounding
 * boxes and running sums whose averages feed the scores used to accept rows. addItem places a row
 * with findSlot and either merges it into an existing row or adds it at an edge once scores pass;
 * mergeWith interleaves two lines into a new TextLine built by the list constructor. combine and
 * overlay hand off to the argument's clip or subtract overload for TextLine, and when two lines
 * don't interleave, clip and subtract fall back to BlockCluster.tryCluster. applySpans writes the
 * rows into a SpannableStringBuilder with a space or separator between them.
 */
package com.solvalio.android.pdf.geometry;

import android.text.SpannableStringBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TextLine extends ContainerNode implements TextRegion<TextLine> {
	/**
	 * Rows in order; findSlot, mergeWith and insertAtSide read the first row, which the row and
	 * list constructors supply.
	 */
	protected LinkedList <TextRow> items;
	/**
	 * Unions of the rows' getXBounds and getYBounds boxes, widened as rows are added or replaced;
	 * the position getters read edges of endBounds.
	 */
	protected BoundingBox startBounds;
	protected BoundingBox endBounds;
	/**
	 * widthSum adds each row's getLineHeight, spacingSum its getMeanGap, heightSum its getAvgGap;
	 * averageCharWidth, averageSpacing and averageHeight divide them by the row count.
	 */
	protected double widthSum, spacingSum, heightSum;
    /**
     * Sum of the distances from the line's edge to each row added after the first, taken before
     * the bounds grow; averageGap divides it by the row count minus one.
     */
    protected double gapSum;
	
	private TextLine () {
		items = new LinkedList <TextRow> ();
	}
	
	/**
	 * Starts a line from one row; gapSum stays 0 as there is no second row yet.
	 */
	public TextLine (TextRow row) {
		items = new LinkedList <TextRow> ();
		items.add (row);
		startBounds = row.getXBounds().copy();
		endBounds = row.getYBounds().copy();
		widthSum += row.getLineHeight();
		spacingSum += row.getMeanGap();
		heightSum += row.getAvgGap();
	}

	/**
	 * Rebuilds a line from rows in the given order: the first seeds it, the rest go through
	 * appendItem without scoring. The list must be non-empty.
	 */
	private TextLine (List <TextRow> items) {
		this (items.get (0));
		Iterator <TextRow> iter = items.iterator();
		iter.next (); // skip first;
		while (iter.hasNext())
			appendItem (iter.next());
	}
	
    /**
     * Estimate a score between 0.0 and 1.0 indicating how much like a line of
     * text the contained items appear. Higher is more likely a line of text.
     * 
     * @param gap
     */
    private double spacingScore (double gap) {
        // Scores gap against the mean line height as 1 - 2*|mean - gap|/mean, clamped to [0, 1].
        // Example: mean 10 and gap 8 give 0.6; a gap 5 or more away gives 0.
        double diff = Math.abs(averageCharWidth() - gap);
        double prob = 1.0 -2*(diff)/(averageCharWidth());
        if (prob < 0.0)
            return 0.0;
        else if (prob > 1.0)
            return 1.0;
        return prob;
    }
    
    /**
     * 1.0 when the smaller value is at least 90% of the larger, else 0.9 times the ratio. Example:
     * 8 and 10 give 0.8, scored 0.72.
     */
    private static double ratioScore (double a, double b) {
        double maxdiff = 0.9;
        double ratio = Math.min(a, b)/Math.max(a, b);
        if (ratio >= maxdiff)
            return 1.0;
        return maxdiff*ratio;
    }
    
    /**
     * With positive, scores 1 - |dist1 - dist2|/height; otherwise 1 - dist1/(10*height), falling
     * as dist1 grows; both floor at 0. Example: height 10, dist1 12, dist2 10 gives 0.8 when
     * positive; height 10, dist1 20 gives 0.8 otherwise.
     */
    private double overlapScore (double height, double dist1, double dist2, boolean positive) {
        double result = 0.0;
        if (positive) {
            result = 1.0 - Math.abs(dist1 - dist2)/height;
            if (result < 0.0) result = 0.0;
        } else {
            double factor = -10;
            result = 1.0 + (dist1/height)/factor;                
            if (result < 0.0) 
                result = 0.0;                
        }
        return result;
    }
    
	/**
	 * The slot in larger for the first row of smaller.
	 */
	private int insertionIndex(TextLine larger, TextLine smaller) {
		TextRow row = smaller.items.get(0);
		return larger.findSlot(row);
	}

	/**
	 * Makes a two-row line when both rows have text, isSameLine passes with no limit and addItem
	 * accepts the second; otherwise null.
	 */
	public static TextRegion<?> tryJoin(TextRow first, TextRow second) {
    	if (first.hasText() && second.hasText() && isSameLine(first, second, null)) {
    		TextLine line = new TextLine(first);
    		if (line.addItem(second, null))
    			return line;
    	}
    	return null;
    }
    
    /**
     * Merges row into the row at mergeIndex, with this line's Y-bounds as limit. On success the
     * slot is replaced and the bounds widened; the running sums and row count stay as they were.
     */
    private boolean replaceAt(TextRow row, int mergeIndex) {
    	TextRow replacement = 
    		items.get(mergeIndex).mergeRows(row, getYBounds());
    	if (replacement != null) {
            items.set(mergeIndex, replacement);
            startBounds.union(replacement.getXBounds());
            endBounds.union(replacement.getYBounds());
            return true;
        }
    	return false;
	}

    /**
     * The side with the greater getCenterX goes first into isSameLine, the line's first row
     * standing for the line, because horizontalScore measures from the first argument's getMinY to
     * the second's getCenterX.
     */
    private boolean insertAtSide(TextRow row, int mergeIndex, BoundingBox space) {
        if (getCenterX() >= row.getCenterX()) {
            if (isSameLine(items.get(0), row, space)) {
                return insertAt(row, mergeIndex);
            }
        } else {
            if (isSameLine(row, items.get(0), space)) {
                return insertAt(row, mergeIndex);
            }
        }
        return false;
    }

	/**
	 * Averages three scores in [0, 1], accepting at 0.90. Example: heights 8 and 10 (0.72) with
	 * full vertical and horizontal scores give 0.24 + 0.333 + 0.333 = 0.907, accepted; equal
	 * heights and full overlap with horizontal 0.5 give 0.833, rejected.
	 */
	protected static boolean isSameLine (TextRow row1, TextRow row2, BoundingBox limit) {
    	double sizediff = ratioScore(row1.getLineHeight(), row2.getLineHeight())/3;
        double yscore = verticalOverlap(row1, row2, limit)/3;
        double xscore = horizontalScore(row1, row2)/3;
        return sizediff+yscore+xscore >= 0.90;
    }
    
    /**
     * Distance from row1.getMinY to row2.getCenterX in row1 line heights, scored in bands: (-1.5,
     * 0.5) 1.0, (-2, 1) 0.5, (-3, 2) 0.1, else 0. Example: height 10 and distance -12 give -1.2,
     * scored 1.0; distance 7 gives 0.7, scored 0.5.
     */
    private static double horizontalScore(TextRow row1, TextRow row2) {
    	double xdist = (row1.getMinY() - row2.getCenterX());
		double relxdist = xdist/row1.getLineHeight();
		if (relxdist > -1.5 && relxdist < 0.5)
			return 1.0;
		else if (relxdist > -2 && relxdist < 1)
        	return 0.5;
        else if (relxdist > -3 && relxdist < 2)
        	return 0.1;
        else
			return 0.0;
	}

    /**
     * With limit, the share of the rows' joint span, from the lesser getMaxY to the greater
     * getMinX, inside limit's left-right range, with shares under 0.75 scored 0. Example: span 0
     * to 20 and limit 5 to 30 give 15/20 = 0.75. Without limit, scores 1 when the getMaxY edges,
     * getMinX edges or midpoints differ by at most the smaller average gap; otherwise the shared
     * extent over the smaller row's extent, 0 when nothing is shared.
     */
    private static double verticalOverlap(TextRow row1, TextRow row2, BoundingBox limit) {
    	double yscore = 0.0;
        if (limit != null) {
        	double top = row1.getMaxY();
        	double bottom = row1.getMinX();
			if (row2.getMaxY() < top) top = row2.getMaxY();
			if (row2.getMinX() > bottom) bottom = row2.getMinX();
			double overlap = Math.min(limit.getRight(), bottom)- 
				Math.max(limit.getLeft(), top);
			overlap /= bottom-top;
			if (overlap <0.75)
				yscore = 0.0;
			else yscore = overlap;
        } else {
        	double miny = Math.abs(row1.getMaxY()-row2.getMaxY());
        	double minGap = Math.min(row1.getAvgGap(), row2.getAvgGap());
        	if (miny <= minGap) yscore = 1.0;
        	else {
        		double leftDist = Math.abs(row2.getMinX() - row1.getMinX());
        		if (leftDist <= minGap) yscore = 1.0;
        		else {
        			double lineswidth1 = row1.getMinX()-row1.getMaxY();
        			double lineswidth2 = row2.getMinX()-row2.getMaxY();
        			double dist1 = 
        				lineswidth1/2 + row1.getMaxY();
					double dist2 = 
						lineswidth2/2 + row2.getMaxY();
					double dist_diff = Math.abs(dist1-dist2);
					if (dist_diff <= minGap) yscore = 1.0;
					else {
						// use a percentage of overlap
	                    double height = 
	                    	Math.min(row1.getMinX(), row2.getMinX())-
	                    	Math.max(row1.getMaxY(), row2.getMaxY());
	                    if (height < 0) yscore = 0.0;
	                    else {
	                        double minheight = Math.min(lineswidth1, lineswidth2);
	                        if (minheight <= 0)
	                            yscore = 0.0;
	                        else {
	                            yscore = height/minheight;
	                        }
	                    }
					}
        		}
        	}                	
        }
		return yscore;
	}

	/**
	 * Accepts an edge row when spacingScore of its line height, proximityScore and gapScore
	 * average at least 0.80, then inserts it; false if the scores or insertAt refuse.
	 */
	private boolean tryAddAt(TextRow row, int insertIndex) {
    	double sizediff = spacingScore(row.getLineHeight())/3;
        double proximity = proximityScore(row)/3;
        double spacingscore = gapScore(row)/3.0; 
        boolean ret = (sizediff+proximity+spacingscore >= 0.80);
        if (ret) {
            if (!insertAt(row, insertIndex))
                ret = false;
        }
        return ret;
    }
    
    /**
     * Smaller averageWidth over the larger; mergeWith requires more than 0.75.
     */
    private double lengthRatio (TextLine other) {
        double thislen = averageWidth();
        double otherlen = other.averageWidth();
        return 
        	Math.min(thislen, otherlen)
	       / Math.max(thislen, otherlen);
    }
    
	/**
	 * Index -1 prepends and items.size() appends, each only for a row with text, updating sums and
	 * bounds; any index between hands the row to that row's absorbRow and leaves sums and bounds
	 * alone. Callers pass -1 through items.size(); items.get throws for others.
	 */
	private boolean insertAt(TextRow row, int insertIndex) {
		boolean ret = false;
		if (insertIndex == -1) {
			// add at start
			if (row.hasText()) {
				items.add(0, row);
				widthSum += row.getLineHeight();
				// Measured against the current getCenterX, before the unions below widen it.
				gapSum += row.getMinY() - getCenterX();
				spacingSum += row.getMeanGap();
				heightSum += row.getAvgGap();
				startBounds.union(row.getXBounds());
				endBounds.union(row.getYBounds());
				ret = true;
			}
		} else if (insertIndex == items.size()) {
			// add at end
			if (row.hasText()){
				items.add (row);
				widthSum += row.getLineHeight();
				gapSum += getMinY() - row.getCenterX();
				spacingSum += row.getMeanGap();
				heightSum += row.getAvgGap();
				startBounds.union(row.getXBounds());
				endBounds.union(row.getYBounds());
				ret = true;
			}
		} else {
			ret = items.get(insertIndex).absorbRow(row);
		}
		return ret;
	}

	/**
	 * Appends with no checks; gapSum is updated first so the distance is to the line before it
	 * grows.
	 */
	private void appendItem(TextRow item) {
		gapSum += getMinY() - item.getCenterX();
		items.add (item);
		startBounds.union(item.getXBounds());
		endBounds.union(item.getYBounds());
		widthSum += item.getLineHeight();
		spacingSum += item.getMeanGap();
		heightSum += item.getAvgGap();
	}

	/**
	 * Tries the gap on the leading side, then the trailing side; a row with neither gap
	 * non-negative overlaps the line and scores 1. Otherwise the gap is scored against
	 * averageCharWidth, compared with averageGap only when the line has two or more rows.
	 */
	private double gapScore(TextRow row) {
		double gapBefore = row.getMinY() - getCenterX();
    	// if gap with first is negative, we may have gap at the end
    	if (gapBefore < 0) gapBefore = getMinY() - row.getCenterX();
    	if (gapBefore < 0) return 1;
        return overlapScore(averageCharWidth(), gapBefore, averageGap(), items.size() > 1);
	}

	/**
	 * 0 for a single row, which has no gap to average.
	 */
	private double averageGap() {
		return items.size() > 1? gapSum / (items.size()-1) : 0.0;
	}

	/**
	 * 	@param other
	 * 	@param limit
     *	@return the merged line, or null if the lines cannot be merged
     */
    public TextLine mergeWith (TextLine other, BoundingBox limit) {
    	// order the two lines by position
    	TextLine larger, smaller;
    	if(this.getCenterX() < other.getCenterX()) {
    		smaller = this;
    		larger = other;
    	} else {
    		smaller = other;
    		larger = this;
    	}
    	
    	// Outside 0 through larger's row count the slot cannot be interleaved, and null is
    	// returned.
    	int insertIndex = insertionIndex(larger, smaller);
    	
    	if (insertIndex < 0 || insertIndex > larger.items.size())
    		return null;
    	// Intersecting Y-bounds count as full overlap; otherwise overlapRatio scores it, using
    	// limit when given.
    	double relOverlap;
    	if (other.getYBounds().intersects(this.getYBounds()))
    		relOverlap = 1.0;
    	else {
    		relOverlap = larger.overlapRatio(smaller, limit);
    	}
        // Average widths must be within 25% of each other.
        double ratio = larger.lengthRatio (smaller);
        if (ratio > 0.75) {
			// check if there is something odd
			double lastSpacing = 
				Math.min(larger.items.get(0).getAvgGap(), 
						smaller.items.get(0).getAvgGap());
			double totalHeight = 
				Math.max(larger.getMinX(), smaller.getMinX()) -
				Math.min(smaller.getMaxY(), larger.getMaxY());
			// Rejects lines whose joint span exceeds twice the smaller first-row average gap
			// unless overlap reaches 0.9. Example: span 25 and gap 10 need relOverlap of at least
			// 0.9.
			if (totalHeight > 2*lastSpacing && relOverlap < 0.9)
				return null;
			// New row order: larger's rows before the slot, then one-to-one merged pairs from both
			// lines, then what remains of larger, then what remains of smaller.
			List <TextRow> newRows = new ArrayList< TextRow> ();
            Iterator <TextRow> iter = larger.items.iterator();
            int i = 0;
            // copy up to insert point
            while (iter.hasNext() && i < insertIndex) {
                newRows.add (iter.next());
                i++;
            }
					
            Iterator <TextRow> iterOther = smaller.items.iterator();
            // merge the items
            while (iter.hasNext() && iterOther.hasNext() && i == insertIndex) {
            	TextRow ownRow = iter.next();
            	TextRow otherRow = iterOther.next();
            	TextRow largerRow, smallerRow;
            	// The row with the greater getMaxY merges the other within both lines' joint
            	// Y-bounds; one failed pair aborts the whole merge.
            	if (ownRow.getMaxY() >= otherRow.getMaxY()) {
                	largerRow = ownRow;
                	smallerRow = otherRow;
                } else {
                	largerRow = otherRow;
                	smallerRow = ownRow;                    		
                }
            	TextRow newRow = 
            		largerRow.mergeOrSwap
            			(smallerRow, larger.getYBounds().unionWith(smaller.getYBounds()));
            	if (newRow == null) return null;
            	// i and insertIndex rise together, so pairing goes on until either line runs out.
            	insertIndex++;
                newRows.add (newRow);
                i++;
            }
            
            // copy remaining elements
            while (iter.hasNext()) {
            	newRows.add(iter.next());
            }
            while (iterOther.hasNext()) {
            	newRows.add(iterOther.next());
            }
            // The list constructor recomputes sums and bounds for the merged rows.
            return new TextLine (newRows);
        }
        return null;
    }
	
	@Override
	public BoundingBox getXBounds() {
		return startBounds;
	}

	/**
	 * Interleaves the lines; if that fails, tries BlockCluster.tryCluster with the argument first.
	 */
	@Override
	public TextRegion<?> clip(TextLine line) {
		TextRegion<?>ret = mergeWith(line, null);
		if (ret == null) {
			ret = BlockCluster.tryCluster(line, this);
		}
		return ret;
	}

	/**
	 * The cast throws ClassCastException for anything but a TextLine.
	 */
	public TextRegion overlapWith(TextRegion region, BoundingBox limit) {
		return mergeWithLine((TextLine) region, limit);
	}

	/**
	 * Returns the cluster itself when canAddBlock accepts this line, else null.
	 */
	@Override
	public TextRegion<?> clip(BlockCluster cluster) {
		if (cluster.canAddBlock (this)) {
			return cluster;
		}
		return null;
	}

	/**
	 * This line when addItem accepts the row with no limit, else null.
	 */
	@Override
	public TextRegion<?> clip(TextRow row) {
		return addItem (row, null)? this : null;
	}


	/**
	 * Writes each row's spans in order. Between rows, the previous row's appendText runs when the
	 * row starts further along than its average gap or its gap to the previous row is at least 1.2
	 * times the gap before; else, for a row with text, a space is added unless its first text
	 * begins with whitespace, when appendText runs instead.
	 */
	@Override
	public void applySpans(SpannableStringBuilder ssb, float factor) {
		TextNode lastNode = null;
		// Float.MAX_VALUE times 1.2 overflows to infinity, so the growing-gap test cannot fire for
		// the second row. Example: gaps of 10 then 13 trigger it later, since 13 >= 12.
		float gap = Float.MAX_VALUE;
		for (TextRow row: (List <TextRow>) (List) this.getChildren()) {
			if (lastNode != null) {
				float rel_gap = (float) (lastNode.getYBounds().getBottom()-row.getYBounds().getBottom());
				if (row.getYBounds().getLeft()-lastNode.getYBounds().getLeft() > row.getAvgGap() || rel_gap >= (gap*1.2f)) {
					// large offset from the last row or a growing gap:
					// append a separator
					lastNode.appendText(ssb, row);
				} else if (row.hasText()) {
					// try to detect leading spaces
					List <? extends Bounds> children = 
						row.getChildren();
					assert !children.isEmpty();
					// check if this is a space
					if (((RotatedText)children.get(0)).getText().matches("\\s.*"))
						lastNode.appendText(ssb, row);
					else
						ssb.append(' ');
				}
				// Each gap is compared with the one just before it, not with a running average.
				gap = rel_gap;
			}
			row.applySpans(ssb, factor);
			lastNode = row;
		}		
	}

	/**
	 * Writes two LINE_SEPARATORs when lastNode, which must be non-null, has text; an IOException
	 * is ignored.
	 */
	@Override
	public void appendText(Appendable appendable, TextNode lastNode) {
		try {
			if (lastNode.hasText()) {
				appendable.append(LINE_SEPARATOR + LINE_SEPARATOR);
			}
		} catch (IOException e) {
			// swallow this exception
		}
	}

	/**
	 * Places row by findSlot. A one-row line clamps the slot to -1 through 1 and needs only
	 * isSameLine; with more rows an inner slot goes to replaceAt, an edge slot must pass tryAddAt,
	 * and a slot further out is refused. space is used only in the one-row case.
	 */
	public boolean addItem(TextRow row, BoundingBox space) {
		// find slot
    	int insertIndex = findSlot(row);
        if (items.size() < 2) {
            // not enough to determine insertion index
        	// force to edge item
        	if (insertIndex < -1) insertIndex = -1;
        	else if (insertIndex > 1) insertIndex = 1;
            return insertAtSide (row, insertIndex, space);
        } else if (insertIndex >= 0 && insertIndex < items.size()) {
        	// might be good for this kind of merge
        	return replaceAt(row, insertIndex);
        } else if (insertIndex == -1 || insertIndex == items.size()) {
        	return tryAddAt(row, insertIndex);
        }
		return false;
	}

	/**
	 * With space, line's Y-bounds width inside space over the smaller of the two widths. Without,
	 * heights run from getMaxY to getMinX; the smallest top, bottom or midpoint difference is
	 * taken against the smaller height and scaled by the height ratio, floored at 0. Example:
	 * heights 10 and 8 with tops 1 apart give (1 - 1/8) * 0.8 = 0.7.
	 */
	double overlapRatio (TextLine line, BoundingBox space) {
		double ret;
		if (space != null) {
			// we have a block
			BoundingBox other = line.getYBounds();
			ret = 
				other.intersectWith(space).getWidth()/Math.min(line.getYBounds().getWidth(), space.getWidth());
		} else {
			double myMaxY = getMaxY();
			double otherMaxY = line.getMaxY();
			double myMinX = getMinX();
			double otherMinX = line.getMinX();
			double myHeight = myMinX-myMaxY;
			double otherHeight = otherMinX-otherMaxY;
			
			double maxYDiff = Math.abs(otherMaxY-myMaxY);
			double minXDiff = Math.abs(otherMinX-myMinX);
			
			double heightDiff = 
				Math.abs((otherHeight/2+otherMaxY) - (myHeight/2+myMaxY));
			double diff = Math.min(maxYDiff, heightDiff);
			diff = Math.min(diff, minXDiff);
			
			double minGap = Math.min(myHeight, otherHeight);
			
			double sizediff = Math.min(myHeight, otherHeight)/Math.max(myHeight, otherHeight);
			
			ret = (1.0-diff/minGap)*sizediff;
			if (ret < 0) ret = 0.0;
		}
		return ret;
	}


	/**
	 * Tries interleaving first; failing that, clusters with the line of greater getCenterX first,
	 * whereas clip passes the argument first.
	 */
	@Override
	public TextRegion<?> subtract(TextLine line) {
		TextRegion<?> mergedLine = mergeWith(line, null);
		if (mergedLine != null) return mergedLine;
		TextLine larger, smaller;
    	if(this.getCenterX() < line.getCenterX()) {
    		smaller = this;
    		larger = line;
    	} else {
    		smaller = line;
    		larger = this;
    	}
		return BlockCluster.tryCluster(larger, smaller);
	}

	@Override
	public TextRegion<?> subtract(BlockCluster cluster) {
		if (cluster.canAddBlock (this)) {
			return cluster;
		}
		return null;
	}

	@Override
	public TextRegion<?> subtract(TextRow row) {
		return addItem (row, null)? this : null;
	}

	@Override
	public double getMaxY() {
		return endBounds.getLeft();
	}

	/**
	 * 1 when the vertical gap between row and line is at most 1.6 times the smaller of the row's
	 * average gap and averageHeight, else 0. Example: a base of 5 allows a gap of 8, so 7 scores 1
	 * and 9 scores 0.
	 */
	protected double proximityScore (TextRow row) {
        // must be close enough
        double avgHeight = 
        	Math.min(row.getAvgGap(), averageHeight()); // average height of existing block
        double relDist = 1.6*avgHeight +
        	(Math.min(row.getMinX(), getMinX())-
				Math.max(row.getMaxY(), getMaxY()));
        return relDist >= 0 ? 1 : 0;
    }

    public TextLine mergeWithLine (TextLine line, BoundingBox limit) {
    	return mergeWith(line, limit);
    }

	/**
	 * node's clip overload for TextLine decides the merge.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public TextRegion combine(TextRegion node) {
		return node.clip(this);
	}

	/**
	 * Counts steps of averageWidth, or getBottom()/row count when that is smaller than the first
	 * row's getBottom(), from the line's getCenterX to the row. Flooring the distances to the
	 * row's getCenterX and getMinY gives two candidates; a spread over one keeps one below the
	 * second, and a spread of one is settled by how far the row reaches past the step boundary.
	 * The result may lie below -1 or beyond the row count.
	 */
	protected int findSlot(TextRow row) {
		double avgWidth = averageWidth();
    	if (avgWidth < items.getFirst().getBottom())
   			avgWidth = getBottom()/items.size();
    	
    	// we have at least one item
    	// try to find the best gap to put it in
    	double dist1 = getCenterX() - row.getCenterX();
		int insertIndex = (int) Math.floor(dist1/avgWidth);
		
		
		double dist2 = getCenterX() - row.getMinY();		
		int insertIndex2 = (int) Math.floor(dist2/avgWidth);
		
		assert insertIndex <= insertIndex2;
		
		if (insertIndex2-insertIndex > 1)
			insertIndex = insertIndex2 -1;
		
		// Example: centre 100, step 10, row centre 85 and getMinY 78 give candidates 1 and 2; the
		// boundary is 80, overlap (80-78)/10 = 0.2 and reach (85-80)/10 = 0.5, so 1 is kept.
		if (insertIndex2 != insertIndex) {
			// we need to just give a hint on where this item goes
			double myDist = getCenterX() - insertIndex2*avgWidth;
			double topRowOverlap = (myDist - row.getMinY())/avgWidth;
			if (topRowOverlap > 0.75) {
				insertIndex = insertIndex2;
			} else {
				double rowTopDist = (row.getCenterX() - myDist)/avgWidth;
				// A NaN reach also picks the second candidate, as the negated comparison is then
				// true.
				if (!(rowTopDist > topRowOverlap))
					insertIndex = insertIndex2;
			}
		}
		return insertIndex;
	}

	double averageHeight() {
		return heightSum/items.size();
	}
	
	/**
	 * Mean line height plus mean gap between rows: the step findSlot, compareTo and compareOrder
	 * count in.
	 */
	public double averageWidth() {
		return averageCharWidth() + averageGap();
	}
	
	
	public double averageSpacing() {
		return spacingSum/items.size();
	}
	
	protected double averageCharWidth() {
		return widthSum/items.size();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public TextRegion overlay(TextRegion node) {
		return node.subtract(this);
	}

	/**
	 * Steps of averageWidth by which getMinY lies past arg0.getCenterX, truncated toward zero, and
	 * 0 when not past.
	 */
	@Override
	public int compareTo(TextRegion arg0) {
		double dist = this.getMinY() - arg0.getCenterX();
		if (dist <= 0)
			return 0;
		return (int) ((dist)/averageWidth());
	}
	
	@Override
	public BoundingBox getYBounds() {
		return endBounds;
	}

	@Override
	public int compareOrder(TextRegion arg0) {
		double dist = arg0.getMinY() - this.getCenterX();
		if (dist <= 0)
			return 0;
		return (int) ((dist)/averageWidth());
	}

	@Override
	public double getMinX() {
		return endBounds.getRight();
	}

	@Override
	public double getMinY() {
		return endBounds.getTop();
	}

	@Override
	public double getCenterX() {
		return endBounds.getBottom();
	}	
	
	/**
	 * Returns the live row list, not a copy.
	 */
	@Override
	public List< ? extends Bounds> getChildren() {
		return items;
	}

	@Override
	public String toString() {
		return "<<<P>>>\n"+items+"\n<<</P>>>\n";
	}
}
