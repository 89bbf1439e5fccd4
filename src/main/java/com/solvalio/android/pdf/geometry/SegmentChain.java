/*
 * A text region made of an ordered linked list of member regions, plus two boxes that are the
 * union of all members' X and Y boxes. combine, union, insert, overlay, clip and subtract try to
 * fold another region or chain into this one. They change the member list in place and return this
 * chain, its only remaining member once all have merged, a new chain, or null when the merge is
 * refused. mergeChain also removes the consumed items from the other chain's list. Neither box is
 * ever narrowed here, so the boxes can stay larger than the members after merges.
 */
package com.solvalio.android.pdf.geometry;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SegmentChain extends ContainerNode implements TextRegion<SegmentChain> {

	/**
	 * Ends of the list are where combine and union join new regions; addSegment keeps descending
	 * center-X order.
	 */
	protected List<TextRegion<?>> items = new LinkedList<TextRegion<?>>();
	/**
	 * Only widened through union calls in this class.
	 */
	protected BoundingBox start;
	protected BoundingBox end;
	
	public SegmentChain(TextRegion<?> seg1, TextRegion<?> seg2) {
		// Null arguments are rejected before any list or box is touched.
		if (seg1 == null || seg2 == null) {
			throw new IllegalArgumentException();
		}
		// A chain argument is flattened one level into its items, so chains given here are not
		// nested.
		if (seg1 instanceof SegmentChain) {
			items.addAll(((SegmentChain)seg1).items);
		} else {
			items.add(seg1);
		}
		
		if (seg2 instanceof SegmentChain) {
			items.addAll(((SegmentChain)seg2).items);
		} else {
			items.add(seg2);
		}
		
		start = seg1.getXBounds().copy();
		end = seg1.getYBounds().copy();
		start.union(seg2.getXBounds());
		end.union(seg2.getYBounds());
	}

	/**
	 * Unlike the two-region constructor, chains in the list stay single items. With an empty list,
	 * start and end stay null.
	 */
	public SegmentChain(List<TextRegion<?>> unionList) {
		for (TextRegion<?> r : unionList) {
			items.add(r);
			if (start == null) {
				start = r.getXBounds().copy();
				end = r.getYBounds().copy();
			} else {
				start.union(r.getXBounds());
				end.union(r.getYBounds());
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes made by a caller change this chain.
	 */
	public List<? extends TextNode> getChildren() {
		return items;
	}

	/*
	 * Merges this segment chain with another segment chain
	 */
	private TextRegion<?> mergeChain(SegmentChain seg) {
		// Only the seam between this chain's last item and the other chain's first item is tried.
		// If that pair refuses to combine, null is returned and both lists are left as they were.
		ListIterator<TextRegion<?>> localIt = items.listIterator(items.size());
		ListIterator<TextRegion<?>> remoteIt = seg.items.listIterator();
		
		TextRegion<?> merged;
		TextRegion<?> candidate = remoteIt.next();
		merged = localIt.previous();
		merged = merged.combine(candidate);
		if (merged != null) {
			remoteIt.remove();
			localIt.remove();
			
			// Folds earlier local items into the merged region from the right. On the first
			// refusal, next() steps back past the refused item so the later add lands after it.
			while (localIt.hasPrevious()) {
				candidate = localIt.previous();
				TextRegion<?> merged2 = candidate.combine(merged);
				if (merged2 == null) {
					localIt.next();
					break;
				} else {
					localIt.remove();
					merged = merged2;
				}
			}
			
			// Folds later remote items in from the left. On refusal, previous() rewinds so the
			// refused item is copied over in the loop below.
			while (remoteIt.hasNext()) {
				candidate = remoteIt.next();
				TextRegion<?> merged2 = merged.combine(candidate);
				if (merged2 == null) {
					remoteIt.previous();
					break;
				} else {
					remoteIt.remove();
					merged = merged2;
				}
			}
			
			localIt.add(merged);
			start.union(merged.getXBounds());
			end.union(merged.getYBounds());
			
			// Example: local [A,B] and remote [C,D], where only B and C combine. The result is
			// local [A,BC,D], and the other chain's list is left as [D].
			while (remoteIt.hasNext()) {
				candidate = remoteIt.next();
				localIt.add(candidate);
				start.union(candidate.getXBounds());
				end.union(candidate.getYBounds());
			}
			
			// Returns the lone item when every member collapsed into one region.
			return simplify();
		} else {
			return null;
		}
	}

	/*
	 * Merges this segment chain with another while resolving any overlapping elements. 
	 */
	private TextRegion<?> unionChain(SegmentChain seg) {
		// Merges two chains like two sorted lists keyed on getMaxY. An overlapping pair becomes
		// its overlay, or a ChainSegment of both when overlay returns null. Neither source list is
		// changed, and a new chain is returned only if at least one overlay succeeded, otherwise
		// null.
		List<TextRegion<?>> union = new LinkedList<TextRegion<?>>();
		Iterator<TextRegion<?>> localIt = items.listIterator();
		Iterator<TextRegion<?>> remoteIt = seg.items.listIterator();
		// Both chains must be non-empty; with assertions off, an empty one makes next() throw
		// NoSuchElementException.
		assert(localIt.hasNext() && remoteIt.hasNext());
		
		TextRegion<?> local = localIt.next();
		TextRegion<?> remote = remoteIt.next();
		
		// Set only by a successful overlay; pairing two items into a ChainSegment does not count.
		boolean changed = false;
		while (local != null && remote != null) {
			if (BlockListUtil.overlaps(local, remote)) {
				TextRegion<?> intersect = local.overlay(remote);
				if (intersect == null) {
					intersect = new ChainSegment(local, remote);
				} else {
					changed = true;
				}
				
				union.add(intersect);
				local = null;
				remote = null;
			} else if (local.getMaxY() < remote.getMaxY()) {
				union.add(local);
				local = null;
			} else  {
				union.add(remote);
				remote = null;
			}
			
			if (local == null && localIt.hasNext()) {
				local = localIt.next();
			}
			if (remote == null && remoteIt.hasNext()) {
				remote = remoteIt.next();
			}
		}

		assert(local != null || !localIt.hasNext());
		assert(remote != null || !remoteIt.hasNext());
		assert(local == null || remote == null);
		
		Iterator<TextRegion<?>> restIt = null;		
		// At most one side still holds a current item, and it is flushed through the remote
		// variable.
		if (local != null) {
			remote = local;
		} 
		if (remote != null) {
			union.add(remote);			
		}
		// The loop ends only when a side is used up, so at most one iterator still has items.
		if (localIt.hasNext()) {
			restIt = localIt;
		} else {
			restIt = remoteIt;
		}
		while (restIt.hasNext()) {
			union.add(restIt.next());
		}
		
		return changed ? new SegmentChain(union) : null;
	}

	/*
	 * Adds the given segment at the start of this chain 
	 */
	private TextRegion<?> prependSegment(TextRegion<?> seg) {
		// Merges seg onto the front. The chain must be non-empty, since next() below would throw
		// otherwise.
		ListIterator<TextRegion<?>> localIt = items.listIterator();
		TextRegion<?> merged;
		TextRegion<?> candidate;
		
		candidate = localIt.next();

		if (localIt.hasNext()) {
			// Refuse the merge when the new segment orders beyond the first two segments of the chain
			int order1 = candidate.compareTo(localIt.next());
			int order2 = candidate.compareOrder(seg);
			if (order2 > order1) {
				return null;
			} else {
				// Moves the cursor back to just past the first item, so that remove() below
				// deletes that item.
				localIt.previous();
				localIt.previous();
				localIt.next();
			}
		}
		
		// seg is the left operand, so it must sit before the first item.
		merged = seg.combine(candidate);
		if (merged != null) {
			localIt.remove();
			
			// Folds following items into the merged region; on refusal, previous() puts the add
			// before the refused item.
			while (localIt.hasNext()) {
				candidate = localIt.next();
				TextRegion<?> merged2 = merged.combine(candidate);
				if (merged2 == null) {
					localIt.previous();
					break;
				} else {
					localIt.remove();
					merged = merged2;
				}
			}
						
			localIt.add(merged);
			start.union(merged.getXBounds());
			end.union(merged.getYBounds());
			
			return simplify();
		} else {
			return null;
		}
	}

	/*
	 * Adds the given segment at the end of this chain 
	 */
	private TextRegion<?> appendSegment(TextRegion<?> r) {
		// Mirror of prependSegment at the tail: the last item must combine with r, and earlier
		// items are then folded in from the right.
		ListIterator<TextRegion<?>> localIt = items.listIterator(items.size());
		TextRegion<?> merged;
		TextRegion<?> candidate;
		
		candidate = localIt.previous();
		merged = candidate.combine(r);
		if (merged != null) {
			localIt.remove();
			
			while (localIt.hasPrevious()) {
				candidate = localIt.previous();
				TextRegion<?> merged2 = candidate.combine(merged);
				if (merged2 == null) {
					localIt.next();
					break;
				} else {
					localIt.remove();
					merged = merged2;
				}
			}
			
			localIt.add(merged);
			start.union(merged.getXBounds());
			end.union(merged.getYBounds());
			
			return simplify();
		} else {
			return null;
		}
	}

	/*
	 * Simplify this segment chain into a single segment if possible
	 */
	private TextRegion<?> simplify() {
		// Collapses to the only item; an empty or multi-item chain returns itself.
		return items.size() == 1 ? items.get(0) : this;
	}

	public SegmentChain mergeWith(SegmentChain seg, BoundingBox rightBounds) {
		return null;
	}

	public BoundingBox getXBounds() {
		return start;
	}

	/**
	 * Each clip overload forwards to union.
	 */
	public TextRegion<?> clip(TextLine line) {
		return union(line);
	}

	public TextRegion<?> clip(BlockCluster block) {
		return union(block);
	}

	public TextRegion<?> clip(TextRow row) {
		return union(row);
	}

	/*
	 * Adds the given segment to the chain maintaining the ordering of the chain
	 */
	protected void addSegment(TextRegion<?> seg) {
		// Inserts before the first item with a smaller center X, or at the end if there is none.
		// Example: centers [30,20,10] with seg 25 give [30,25,20,10]. Equal centers go after
		// existing items.
		ListIterator<TextRegion<?>> it = items.listIterator();
		while (it.hasNext()) {
			TextRegion<?> next = it.next();
			if (seg.getCenterX() > next.getCenterX()) {
				it.previous();
				break;
			}
		}
		it.add(seg);
		start.union(seg.getXBounds());
		end.union(seg.getYBounds());
	}

	/**
	 * Adds a blank line after a child that has text. lastChild must be non-null, and an
	 * IOException from the Appendable is dropped.
	 */
	public void appendText(Appendable sb, TextNode lastChild) {		
		try {
			if (lastChild.hasText()) {
				sb.append(LINE_SEPARATOR + LINE_SEPARATOR);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * The subtract overloads forward to insert.
	 */
	public TextRegion<?> subtract(TextLine line) {
		return insert(line);
	}

	public TextRegion<?> union(TextRegion<?> seg) {
		// For a chain argument, that chain calls mergeChain with this chain as the remote side.
		// The argument's items come first, and items consumed from this chain are removed from its
		// list.
		return seg instanceof SegmentChain ? ((SegmentChain)seg).mergeChain(this) : prependSegment(seg);
	}

	public TextRegion<?> subtract(BlockCluster block) {
		return insert(block);
	}

	public TextRegion<?> subtract(TextRow next) {
		return insert(next);
	}

	/**
	 * These coordinate getters read fields of the end box.
	 */
	public double getMaxY() {
		return end.getLeft();
	}

	public TextRegion<?> combine(TextRegion<?> r) {
		// This chain is the left operand, and a chain argument has its consumed items removed.
		return r instanceof SegmentChain ? mergeChain((SegmentChain)r) : appendSegment(r);
	}

	/**
	 * For a single region, the first member that overlaps seg and accepts seg.overlay is replaced
	 * by the result. Neighbours are then folded in forward, then backward. If something overlapped
	 * but no overlay succeeded, null is returned and only the boxes may have changed. If nothing
	 * overlapped, seg is added by center X and this chain is returned.
	 */
	public TextRegion<?> insert(TextRegion<?> seg) {
		TextRegion<?> insertion = this;
		if (!(seg instanceof SegmentChain)) {
			ListIterator<TextRegion<?>> it = items.listIterator();
			boolean overlapping = false;
			while (it.hasNext()) {
				TextRegion<?> next = it.next();
				if (BlockListUtil.overlaps(next, seg)) {
					overlapping = true;
					
					TextRegion<?> intersect = seg.overlay(next);
					if (intersect != null) {
						// The overlapped member is taken out first, so the folds and the add work
						// around the gap it leaves.
						it.remove();
						start.union(intersect.getXBounds());
						end.union(intersect.getYBounds());
						
						while (it.hasNext()) {
							next = intersect.combine(it.next());
							if (next == null) {
								it.previous();
								break;
							} else {
								it.remove();
								intersect = next;
							}
						}
						
						while (it.hasPrevious()) {
							next = it.previous();
							next = next.combine(intersect);
							if (next == null) {
								it.next();
								break;
							} else {
								it.remove();
								intersect = next;
							}
						}
						
						it.add(intersect);
						return simplify();
					}
				}
			}
			
			if (overlapping) {
				insertion = null;
			} else{
				addSegment(seg);
			}
		} else {
			// A chain argument is union-merged with that chain as the local side, which yields a
			// new chain or null.
			insertion = ((SegmentChain)seg).unionChain(this);
		}
		
		return insertion;
	}

	/**
	 * Same flow as insert, but the member is the overlay receiver, and a chain argument is merged
	 * with this chain as the local side.
	 */
	public TextRegion<?> overlay(TextRegion<?> seg) {
		TextRegion<?> overlay = this;
		if (!(seg instanceof SegmentChain)) {
			ListIterator<TextRegion<?>> it = items.listIterator();
			boolean overlapping = false;
			while (it.hasNext()) {
				TextRegion<?> next = it.next();
				if (BlockListUtil.overlaps(next, seg)) {
					overlapping = true;
					
					TextRegion<?> intersect = next.overlay(seg);
					if (intersect != null) {
						it.remove();
						start.union(intersect.getXBounds());
						end.union(intersect.getYBounds());
						
						while (it.hasNext()) {
							next = intersect.combine(it.next());
							if (next == null) {
								it.previous();
								break;
							} else {
								it.remove();
								intersect = next;
							}
						}
						
						while (it.hasPrevious()) {
							next = it.previous();
							next = next.combine(intersect);
							if (next == null) {
								it.next();
								break;
							} else {
								it.remove();
								intersect = next;
							}
						}
						
						it.add(intersect);
						return simplify();
					}
				}
			}
			
			if (overlapping) {
				return null;
			}else{
				addSegment(seg);
			}
		} else {
			overlay = unionChain((SegmentChain)seg);
		}
		
		return overlay;
	}

	public int compareTo(TextRegion<?> r) {
		// Order comparisons use the last member, while compareOrder below uses the first.
		return items.get(items.size() - 1).compareTo(r);
	}

	public BoundingBox getYBounds() {
		return end;
	}

	public int compareOrder(TextRegion<?> r) {
		return items.get(0).compareOrder(r);
	}

	public double getMinX() {
		return end.getRight();
	}

	public double getMinY() {
		return end.getTop();
	}

	public double getCenterX() {
		return end.getBottom();
	}	
}
