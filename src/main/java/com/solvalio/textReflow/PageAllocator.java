/*
 * Tracks which of pageCount page slots are taken and hands out free ones outward from a seek
 * point, with nextIndex scanning up and lastIndex scanning down. Acquire, release, seek and the
 * full check are synchronized, so calls from different threads see one consistent state. Acquiring
 * when full throws IllegalAccessError.
 */
package com.solvalio.textReflow;

class PageAllocator {
	
	final TextReflowHost controller;
	

	/**
	 * @param reflowController
	 * @param pageCount
	 */
	PageAllocator(TextReflowHost reflowController, int pageCount) {
		controller = reflowController;
		nextIndex = 0;
		lastIndex = -1;
		usedCount = 0;
		this.pageCount = pageCount;
		pageInUse = new boolean[pageCount];
	}
	
	private boolean pageInUse[];
	private int nextIndex;
	private int lastIndex;
	private int usedCount;
	private final int pageCount;

	/**
	 * After seekTo(2) with 5 pages, successive acquires return 2, 1, 3, 0, 4: when nextIndex is
	 * taken, a free lastIndex is used instead, and when both are taken both move one step outward.
	 */
	private void advanceCursor() {
		
		assert !isFull();
		
		if (nextIndex < pageCount) {
			if (pageInUse[nextIndex]) {
				if (lastIndex < 0) {
					while ((nextIndex < pageCount) && pageInUse[nextIndex]) {
						nextIndex += 1;
					}
				} else if (!pageInUse[lastIndex]) {
					return;
				} else {
					// Both at ends of available pages non-null.  Advance both until
					// we find at least one available page
					do {
						if (nextIndex < pageCount && pageInUse[nextIndex]) {
							nextIndex += 1;
						}
						if (lastIndex >= 0 && pageInUse[lastIndex]) {
							lastIndex -= 1;
						}
					} while ((nextIndex >= pageCount || pageInUse[nextIndex])
						 && (lastIndex < 0 || pageInUse[lastIndex]));
				}
			}
		} else {
			while (lastIndex >= 0 && pageInUse[lastIndex]) {
				lastIndex -= 1;
			}
		}
		
		assert ((lastIndex < nextIndex) && 
				(((lastIndex >= 0) && (lastIndex < pageCount) && !pageInUse[lastIndex])
				  || ((nextIndex >= 0) && (nextIndex < pageCount) && !pageInUse[nextIndex])));
	}
	
	synchronized int acquirePage() {
		
		if (isFull()) {
			throw new IllegalAccessError("no more pages");
		}
		
		advanceCursor();
		
		++usedCount;
		
		if (nextIndex < pageCount && !pageInUse[nextIndex]) {
			pageInUse[nextIndex] = true;
			return nextIndex;
		}
		
		pageInUse[lastIndex] = true;
		
		return lastIndex;

	}
	
	synchronized void releasePage(int index) {
		pageInUse[index] = false;
		--usedCount;
	}
	
	synchronized void seekTo(int pageNo) {
		// Page numbers outside 0..pageCount-1 are ignored and leave both cursors where they are.
		if ((pageNo < pageCount) && (pageNo >= 0)) {
			nextIndex = pageNo;
			lastIndex = nextIndex - 1;
		}
	}
	
	synchronized boolean isFull() {
		return usedCount >= pageInUse.length;
	}
}
