package com.solvalio.viewer.search;

import com.solvalio.android.render.PdfDocument;

/**
 * Recently used tiles, whose entries hold rendered cache slots.
 */
public class RecycledTileBuffer extends RecentItemCache {

	public RecycledTileBuffer(int capacity) {
		super(capacity);
	}

	public synchronized void removeDocumentTiles(PdfDocument doc) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] instanceof TileRequest) {
				// if we are a tile and our page is from the given doc then we
				// need to be removed

				if (((TileRequest) slots[i]).getPage().getDocument() == doc)
					slots[i] = null;
			}
		}
	}

	/**
	 * Frees the first occupied entry and returns its cache slot, or -1 if every entry is empty.
	 * The tile's slot is reset to -1 so it no longer claims it.
	 */
	public synchronized int evictOne() {

		synchronized (slots) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					int slotIndex = ((TileRequest) slots[i]).getCacheSlot();

					((TileRequest) slots[i]).setCacheSlot(-1);

					slots[i] = null;

					return slotIndex;
				}
			}

			return -1;
		}
	}

}
