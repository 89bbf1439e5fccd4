package com.solvalio.viewer.search;

import java.util.Vector;

/**
 * Keeps track of recently used items ordered from oldest to newest. 
 * New items will replace the oldest items in the cache as they are added
 *
 */
public class RecentItemCache {
	/**
	 * Index 0 holds the oldest item and the last index the newest; null marks a free slot. Items
	 * are matched by identity, not equals.
	 */
	protected Object[] slots;

	public RecentItemCache(int cacheSize) {
		slots = new Object[cacheSize];
	}

	/**
	 * Remove everything in the given vector from the cache.
	 * 
	 * @param vector
	 *            a collection of arbitrary objects to remove
	 */
	public synchronized void releaseAll(Vector<Object> vector) {
		for (Object element : vector) {
			for (int j = 0; j < slots.length; j++) {
				// Only the first matching slot is cleared for each element. Later slots are not
				// shifted, so gaps are left behind.
				if (slots[j] == element) {
					slots[j] = null;
					break;
				}
			}
		}
	}

	/**
	 * Determine whether the cache has no free slots.
	 * 
	 * @return <code>true</code> if the cache is fully committed.
	 */
	public synchronized boolean isFull() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Move the given object to the end of the list if it exists in the cache
	 * 
	 * @param obj
	 *            an object to move to the end
	 * @return true if the object existed and was moved false if it did not
	 *         exist
	 */
	public synchronized boolean moveToEnd(Object obj) {
		synchronized (slots) {
			int current = -1;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null
						&& slots[i] == obj) {
					current = i;
					break;
				}
			}

			if (current > -1) {
				// we found this item, push the rest of the stack forward
				for (int i = current + 1; i < slots.length; i++) {
					slots[i - 1] = slots[i];
				}

				// and place this item at the end of the stack
				slots[slots.length - 1] = obj;
			}

			return current > -1;
		}
	}

	/**
	 * Adds an object to the end of the list even if we don't have free room
	 * available. The head of the list is old.
	 * 
	 * @param item
	 *            the object to add to the list
	 * @return the object that this object has removed
	 */
	public synchronized Object addEvicting(Object item) {
		synchronized (slots) {
			// An item already present is only moved to the end; nothing is evicted and null is
			// returned.
			if (!moveToEnd(item)) {
				int freeSlot = 1;

				// When no slot from index 2 up is empty, everything shifts down one place and this
				// oldest item is dropped.
				Object evicted = slots[0];

				//find a free slot 
				for (int i = slots.length - 1; i >= 2; i--) {
					if (slots[i] == null) {
						freeSlot = i + 1;
						evicted = null;
						break;
					}
				}

				//evict items 
				for (int i = freeSlot; i < slots.length; i++) {
					slots[i - 1] = slots[i];
				}

				//place the item at the end of the stack
				slots[slots.length - 1] = item;
				return evicted;

			} else {
				return null;
			}
		}
	}

	/**
	 * Returns a snapshot of the current state of this buffer
	 * 
	 * @return a clone of the underlying array
	 */
	public synchronized Object[] snapshot() {
		// A shallow copy: the array is new but the elements are shared.
		return slots.clone();
	}
}
