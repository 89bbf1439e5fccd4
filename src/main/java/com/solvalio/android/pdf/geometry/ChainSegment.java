/*
 * Holds an ordered list of text regions that could not be fused into one, with two boxes covering
 * them, and folds incoming regions into it. combine, and clip through combineReversed, fuse a
 * region with the first member it can chain with, then let the result absorb neighbouring members
 * whose overlay succeeds; a region no member can chain with is inserted by getMaxY. overlay and
 * subtract (through prepend) join only at the last or first member. Two chains meet in
 * mergeChains, a lockstep walk that builds a new result, or mergeChainsAtEnd, which splices one
 * chain's start onto the other's end. Merges return simplify(), so a single member stands alone.
 */
package com.solvalio.android.pdf.geometry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ChainSegment extends ContainerNode implements TextRegion <ChainSegment> {
	
	/**
	 * Members in chain order; getChildren hands out this same list, so callers see later edits.
	 */
	protected List <TextRegion<?>> items = new LinkedList<TextRegion<?>>();
	/**
	 * Union of every member's getXBounds box, widened in place as members are added; getXBounds
	 * returns this object itself.
	 */
	protected BoundingBox startBounds;
	/**
	 * Union of every member's getYBounds box; getMaxY, getMinX, getMinY, getCenterX and unitSize
	 * all read edges of this box.
	 */
	protected BoundingBox endBounds;
	
	/**
	 * Builds a two-region chain and rejects null. A ChainSegment argument contributes its members
	 * rather than itself, so joining a 3-member chain with one region yields a flat 4-member list.
	 */
	public ChainSegment(TextRegion<?> first, TextRegion<?> second) {
		if (first == null || second == null) throw new IllegalArgumentException();
		if (first instanceof ChainSegment) { items.addAll(((ChainSegment)first).items); }
		else items.add(first);
		if (second instanceof ChainSegment) { items.addAll(((ChainSegment)second).items); }
		else items.add(second);
		// The bounds start from the first region's boxes and are then widened by the second's.
		startBounds = first.getXBounds().copy();
		endBounds = first.getYBounds().copy();
		startBounds.union(second.getXBounds());
		endBounds.union(second.getYBounds());
	}
	
	/**
	 * Builds a chain from regions in the given order. With an empty list both boxes stay null, and
	 * any later union or position getter would throw NullPointerException, so callers pass at
	 * least one region.
	 */
	ChainSegment (List <TextRegion<?>> regions) {
		for (TextRegion<?> region: regions) {
			items.add(region);
			// The first region seeds both boxes; later regions only widen them.
			if (startBounds == null) {
				startBounds = region.getXBounds().copy();
				endBounds = region.getYBounds().copy();
			} else {
				startBounds.union(region.getXBounds());
				endBounds.union(region.getYBounds());
			}
		}
	}
	
	/**
	 * Pairs the current member of each chain. When a pair can chain and combine, everything set
	 * aside since the last merge is written out ahead of the merged member; otherwise one member
	 * of the pair is set aside and replaced by the next from its list. Neither chain's list is
	 * changed, only read. Returns null when no pair combined, else the result as one region or a
	 * new ChainSegment.
	 */
	private TextRegion<?> mergeChains(ChainSegment other) {
		LinkedList <TextRegion<?>> result = new LinkedList< TextRegion<?> > ();
		boolean changed = false;
		// Members set aside on each side since the last flush. A flush wraps a group of two or
		// more in a ChainSegment and, when both sides have some, pairs the groups in a
		// SegmentChain; a single side's group is appended as is.
		List <TextRegion<?>> myDisplaced = new LinkedList<TextRegion<?>>();
		List <TextRegion<?>> otherDisplaced = new LinkedList<TextRegion<?>>();
		
		ListIterator < TextRegion<?> > myIter = items.listIterator();
		ListIterator < TextRegion<?> > otherIter = other.items.listIterator();
		// Both chains must be non-empty, or next() below throws NoSuchElementException.
		assert (myIter.hasNext() && otherIter.hasNext());
		TextRegion<?> myItem = myIter.next();
		TextRegion<?> otherItem = otherIter.next();
		// Each pass clears at least one side, and a side is refilled only if its list has more, so
		// the loop ends once either list is used up.
		while (myItem != null && otherItem != null) {
			if (BlockListUtil.canChain(myItem, otherItem)) {
				TextRegion<?> merged = myItem.combine(otherItem);
				if (merged != null) {				
					changed = true;
					// flush displaced
					if (!otherDisplaced.isEmpty() && !myDisplaced.isEmpty()) {
						TextRegion<?> otherNode;
						if (otherDisplaced.size() > 1) {
							ChainSegment otherChain = new ChainSegment(otherDisplaced);
							otherNode = otherChain;
						} else
							otherNode = (TextRegion<?>) otherDisplaced.get(0);
						otherDisplaced.clear();
						TextRegion<?> myNode;
						if (myDisplaced.size() > 1) {
							ChainSegment myChain = new ChainSegment(myDisplaced);
							myNode = myChain;
						} else
							myNode = (TextRegion<?>) myDisplaced.get(0);
						myDisplaced.clear();
						SegmentChain sc = new SegmentChain(myNode, otherNode);
						result.add(sc);
					} else if (!otherDisplaced.isEmpty()) {
						// flush other displaced
						result.addAll(otherDisplaced);
						otherDisplaced.clear();
					} else if (!myDisplaced.isEmpty()) {
						// flush my displaced
						result.addAll(myDisplaced);
						myDisplaced.clear();						
					}
					result.add(merged);
					// After a merge both sides advance.
					myItem = otherItem = null;					
				} else {
					// no merge: displace the item that ends first
					if (myItem.getMinX() < otherItem.getMinX()) {
						myDisplaced.add(myItem);
						myItem = null;
					} else {
						// Equal getMinX values set aside the other chain's member.
						otherDisplaced.add(otherItem);
						otherItem = null;
					}
				}
			} else { // !canChain
				// displace the item that starts first
				if (myItem.getMaxY() < otherItem.getMaxY()) {
					// myItem goes first
					myDisplaced.add(myItem);
					myItem = null;
				} else {
					// Equal getMaxY values set aside the other chain's member.
					otherDisplaced.add(otherItem);
					otherItem = null;
				}
				// flush displaced
				if (!otherDisplaced.isEmpty() && !myDisplaced.isEmpty()) {
					TextRegion<?> otherNode;
					if (otherDisplaced.size() > 1) {
						ChainSegment otherChain = new ChainSegment(otherDisplaced);
						otherNode = otherChain;
					} else
						otherNode = (TextRegion<?>) otherDisplaced.get(0);
					otherDisplaced.clear();
					TextRegion<?> myNode;
					if (myDisplaced.size() > 1) {
						ChainSegment myChain = new ChainSegment(myDisplaced);
						myNode = myChain;
					} else
						myNode = (TextRegion<?>) myDisplaced.get(0);
					myDisplaced.clear();
					SegmentChain sc = new SegmentChain(myNode, otherNode);
					result.add(sc);
				} else if (!otherDisplaced.isEmpty()) {
					// flush other displaced
					result.addAll(otherDisplaced);
					otherDisplaced.clear();
				} else if (!myDisplaced.isEmpty()) {
					// flush my displaced
					result.addAll(myDisplaced);
					myDisplaced.clear();
				}
			} // else !canChain
			// Refill whichever side was consumed; a side stays null once its list is exhausted.
			if (myItem == null && myIter.hasNext()) myItem = (TextRegion<?>) myIter.next();
			if (otherItem == null && otherIter.hasNext()) otherItem = (TextRegion<?>) otherIter.next();
		} // while
		// On exit at most one side still holds an unplaced member, and a null side has nothing
		// left to read.
		assert (myItem != null || !myIter.hasNext());
		assert (otherItem != null || !otherIter.hasNext());
		assert (myItem == null || otherItem == null);
		// Only after a merge: the leftover current member joins its side's group, the groups are
		// flushed, and unread members follow, this chain's before the other's.
		if (changed) {
			if (myItem != null)
				myDisplaced.add(myItem);
			else if (otherItem != null)
				otherDisplaced.add(otherItem);
			// flush displaced
			if (!otherDisplaced.isEmpty() && !myDisplaced.isEmpty()) {
				TextRegion<?> otherNode;
				if (otherDisplaced.size() > 1) {
					ChainSegment otherChain = new ChainSegment(otherDisplaced);
					otherNode = otherChain;
				} else
					otherNode = (TextRegion<?>) otherDisplaced.get(0);
				otherDisplaced.clear();
				TextRegion<?> myNode;
				if (myDisplaced.size() > 1) {
					ChainSegment myChain = new ChainSegment(myDisplaced);
					myNode = myChain;
				} else
					myNode = (TextRegion<?>) myDisplaced.get(0);
				myDisplaced.clear();
				SegmentChain sc = new SegmentChain(myNode, otherNode);
				result.add(sc);
			} else if (!otherDisplaced.isEmpty()) {
				// flush other displaced
				result.addAll(otherDisplaced);
				otherDisplaced.clear();
			} else if (!myDisplaced.isEmpty()) {
				// flush my displaced
				result.addAll(myDisplaced);
				myDisplaced.clear();
			}
			while (myIter.hasNext())
				result.add(myIter.next());
			while (otherIter.hasNext())
				result.add(otherIter.next());
			// A one-region result is returned bare instead of as a one-member chain.
			if (result.size() == 1)
				return result.get(0);
			else
				return new ChainSegment(result);
		} else
			return null;
	}
	
	
	
	/**
	 * Overlays this chain's last member with other's first. On success both are removed, so
	 * other's list loses its consumed members too; the result absorbs further earlier members here
	 * and later ones of other while overlay succeeds, then it and the rest of other are appended
	 * here, widening the bounds. Returns simplify(), or null with nothing changed. Both chains
	 * must be non-empty.
	 */
	private TextRegion<?> mergeChainsAtEnd(ChainSegment other) {
		// we start on opposite ends
		ListIterator<TextRegion<?>> topIter, bottomIter;
		topIter = items.listIterator(items.size());
		bottomIter = other.items.listIterator();
		TextRegion<?> bottom = bottomIter.next();
		TextRegion<?> top = topIter.previous();
		TextRegion<?> merged = top.overlay(bottom);
		if (merged != null) {
			// remove old elements
			bottomIter.remove();
			topIter.remove();
			// keep merging up to eliminate overlaps
			while (topIter.hasPrevious()) {
				TextRegion<?> next = (TextRegion<?>)topIter.previous();
				// try to merge
				TextRegion<?> newMerged = next.overlay(merged);
				if (newMerged != null) {
					topIter.remove();
					merged = newMerged;
				} else {
					// Step back over the member that refused, so the merged region is inserted
					// after it.
					topIter.next();
					break;
				}
			}
			while (bottomIter.hasNext()) {
				TextRegion<?> prev = (TextRegion<?>) bottomIter.next();
				// try to merge
				TextRegion<?> newMerged = merged.overlay(prev);
				if (newMerged != null) {
					bottomIter.remove();
					merged = newMerged;
				} else {
					// Step back so the refused member is copied below, after the merged region.
					bottomIter.previous();
					break;
				}
			}
			// Placed after this chain's surviving members; the adds below keep other's remaining
			// members in order behind it.
			topIter.add(merged);
			startBounds.union(merged.getXBounds());
			endBounds.union(merged.getYBounds());
			while (bottomIter.hasNext()) {
				TextRegion<?> node = (TextRegion<?>) bottomIter.next();
				topIter.add(node);
				startBounds.union(node.getXBounds());
				endBounds.union(node.getYBounds());
			}
			return simplify();
		}
		return null;
	}

	/**
	 * If chain contains only one element return it. Otherwise, return this chain.
	 */
	private TextRegion<?> simplify() {
		if (items.size() == 1)
			return items.get(0);
		return this;
	}

	/**
	 * Always returns null; no chain-to-chain merge with a limit box is done here.
	 */
	@Override
	public ChainSegment mergeWith(ChainSegment other, BoundingBox block) {
		return null;
	}

	@Override
	public BoundingBox getXBounds() {
		return startBounds;
	}

	/**
	 * Each clip overload goes through combineReversed, where the argument's own combine runs with
	 * a member as its argument.
	 */
	@Override
	public TextRegion<?> clip(TextLine line) {
		return combineReversed(line);
	}

	@Override
	public TextRegion<?> clip(BlockCluster cluster) {
		return combineReversed(cluster);
	}

	@Override
	public TextRegion<?> clip(TextRow row) {
		return combineReversed(row);
	}

	/**
	 * Inserts node before the first member with a larger getMaxY, else at the end; equal values go
	 * after existing ones. Example: members at 10 and 30 and a node at 20 give 10, 20, 30. The
	 * bounds must already exist.
	 */
	@SuppressWarnings("unchecked")
	protected void insertSorted (TextRegion<?> node) {
		ListIterator <TextRegion<?>>iter = items.listIterator();
		// insert sorted from top to bottom
		while (iter.hasNext()) {
			TextRegion<?> item = (TextRegion<?>)iter.next();
			// ordering is based on position of tops
			if (node.getMaxY() < item.getMaxY()) {
				// we should be here
				iter.previous();
				break; // insert here
			}
		}
		iter.add(node);
		startBounds.union(node.getXBounds());
		endBounds.union(node.getYBounds());
	}

	/**
	 * Writes two LINE_SEPARATORs when lastNode, which must be non-null, has text; an IOException
	 * from the appendable is ignored.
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
	 * Each subtract overload goes through prepend, joining the argument ahead of this chain's
	 * first member.
	 */
	@Override
	public TextRegion<?> subtract(TextLine line) {
		return prepend(line);
	}

	@Override
	public TextRegion<?> subtract(BlockCluster cluster) {
		return prepend(cluster);
	}

	@Override
	public TextRegion<?> subtract(TextRow row) {
		return prepend(row);
	}

	@Override
	public double getMaxY() {
		return endBounds.getLeft();
	}

	/**
	 * Fuses node with the first member that can chain with it, as node.combine(member), so node
	 * leads. The result replaces that member, then absorbs later members while
	 * merged.overlay(next) succeeds and earlier ones while previous.overlay(merged) succeeds. If a
	 * member could chain but no combine succeeded, returns null and changes nothing; if none could
	 * chain, node is inserted by getMaxY. A ChainSegment node instead runs node.mergeChains(this),
	 * which reads both lists without changing them.
	 */
	public TextRegion<?> combineReversed(TextRegion<?> node) {
		if (node instanceof ChainSegment) {
			return ((ChainSegment)node).mergeChains(this);
		}
		// we must have otherNode start after us
		ListIterator<TextRegion<?>> iter = items.listIterator();
		// try to merge with any one item
		boolean canchain = false;
		while (iter.hasNext()) {
			TextRegion<?> own = iter.next();
			if (BlockListUtil.canChain(own, node)) {
				canchain = true;
				TextRegion<?> merged = node.combine(own);
				if (merged != null) {
					iter.remove();
					// Only the merged region widens the bounds; members it absorbs were already
					// inside them.
					startBounds.union(merged.getXBounds());
					endBounds.union(merged.getYBounds());
					// try to merge
					while (iter.hasNext()) {
						TextRegion<?> newMerged = merged.overlay((TextRegion<?>)iter.next());
						if (newMerged != null) {
							iter.remove();
							merged = newMerged;
						} else {
							// Step back so the refused member stays, and the backward scan starts
							// just before it.
							iter.previous();
							break;
						}
					}
					// try to merge in front
					while (iter.hasPrevious()) {
						TextRegion<?> newMerged = iter.previous().overlay(merged);
						if (newMerged != null) {
							iter.remove();
							merged = newMerged;
						} else {
							// Step forward past the refused member so merged is added after it.
							iter.next();
							break;
						}
					}
					iter.add(merged);
					return simplify();
				}
			}
		}
		// Null here means some member could chain but no combine succeeded.
		if (canchain) {
			return null;
		}
		insertSorted(node);
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public TextRegion<?> combine(TextRegion<?> region) {
		if (region instanceof ChainSegment) {
			return mergeChains((ChainSegment) region);
		}
		// we must have otherNode start after us
		ListIterator<TextRegion<?>> iter = items.listIterator();
		// try to merge with any one item
		boolean canchain = false;
		while (iter.hasNext()) {
			TextRegion<?> own = iter.next();
			if (BlockListUtil.canChain(own, region)) {
				canchain = true;
				TextRegion<?> merged = own.combine(region);
				if (merged != null) {
					iter.remove();
					startBounds.union(merged.getXBounds());
					endBounds.union(merged.getYBounds());
					// try to merge
					while (iter.hasNext()) {
						TextRegion<?> newMerged = merged.overlay((TextRegion<?>)iter.next());
						if (newMerged != null) {
							iter.remove();
							merged = newMerged;
						} else {
							iter.previous();
							break;
						}
					}
					// try to merge in front
					while (iter.hasPrevious()) {
						TextRegion<?> newMerged = iter.previous().overlay(merged);
						if (newMerged != null) {
							iter.remove();
							merged = newMerged;
						} else {
							iter.next();
							break;
						}
					}
					iter.add(merged);
					return simplify();
				}
			}
		}
		if (canchain) {
			return null;
		}
		insertSorted(region);
		return this;
	}

	/**
	 * Overlays node onto the first member, as node.overlay(first); on success the result replaces
	 * it and absorbs later members while merged.overlay(next) succeeds. Returns simplify(), or
	 * null with nothing changed. A ChainSegment node runs node.mergeChainsAtEnd(this), which
	 * changes both lists. This chain must be non-empty.
	 */
	public TextRegion<?> prepend(TextRegion<?> node) {
		if (node instanceof ChainSegment) { 
			return ((ChainSegment)node).mergeChainsAtEnd(this);
		}
		// we must have otherNode start before us
		ListIterator<TextRegion<?>> iter = items.listIterator();
		TextRegion<?> top = iter.next();
		
		TextRegion<?> merged = node.overlay(top);
		if (merged == null) return null;
		iter.remove();
		// try to merge with following
		while (iter.hasNext()) {
			top = (TextRegion<?>)iter.next();
			TextRegion<?> newMerged = merged.overlay(top);
			if (newMerged != null) {
				iter.remove();
				merged = newMerged;
			} else {
				// newMerged can't be merged with anyone else
				iter.previous();
				break;
			}
		}
		// The cursor sits before the first member that refused, or at the end, so merged goes
		// ahead of it.
		iter.add(merged);
		startBounds.union(merged.getXBounds());
		endBounds.union(merged.getYBounds());
		return simplify();
	}

	/**
	 * Mirror of prepend at the other end: last.overlay(node), then earlier members are absorbed
	 * while previous.overlay(merged) succeeds. A ChainSegment node runs
	 * this.mergeChainsAtEnd(node).
	 */
	@Override
	public TextRegion<?> overlay(TextRegion<?> node) {
		if (node instanceof ChainSegment) { 
			return mergeChainsAtEnd((ChainSegment)node);
		}
		// we must have otherNode start after us
		ListIterator<TextRegion<?>> iter = items.listIterator(items.size());
		TextRegion<?> top = iter.previous();
		
		TextRegion<?> merged = top.overlay(node);
		if (merged == null) return null;
		iter.remove();
		// try to merge with previous items
		while (iter.hasPrevious()) {
			top = (TextRegion<?>)iter.previous();
			TextRegion<?> newMerged = top.overlay(merged);
			if (newMerged != null) {
				iter.remove();
				merged = newMerged;
			} else {
				// merged can't be merged with anyone else
				iter.next();
				break;
			}
		}
		iter.add(merged);
		startBounds.union(merged.getXBounds());
		endBounds.union(merged.getYBounds());
		return simplify();		
	}

	/**
	 * Counts the unitSize steps by which getMinY lies past arg0.getCenterX, truncated toward zero,
	 * and 0 when not past. Example: getMinY 50, arg0 centre 20 and height 10 give 3. A zero height
	 * with a positive distance gives infinity, which the int cast turns into Integer.MAX_VALUE.
	 */
	@Override
	public int compareTo(TextRegion<?> arg0) {
		double dist = this.getMinY() - arg0.getCenterX();
		if (dist <= 0)
			return 0;
		return (int) ((dist)/unitSize());
	}

	@Override
	public BoundingBox getYBounds() {
		return endBounds;
	}

	/**
	 * The step compareTo and compareOrder count in: the height of the chain's flattened box, as
	 * TextRow uses its line height.
	 */
	private double unitSize() {
		return endBounds.getHeight();
	}

	/**
	 * Same count the other way: how far arg0.getMinY lies past this chain's getCenterX.
	 */
	@Override
	public int compareOrder(TextRegion<?> arg0) {
		double dist = arg0.getMinY() - this.getCenterX();
		if (dist <= 0)
			return 0;
		return (int) ((dist)/unitSize());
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
	 * Returns the live member list, not a copy.
	 */
	@Override
	public List< ? extends TextNode> getChildren() {
		return items;
	}


}
