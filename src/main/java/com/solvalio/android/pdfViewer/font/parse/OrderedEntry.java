/*
 * Mutable key and value pair that sorts by key in ascending order and ignores value.
 */
package com.solvalio.android.pdfViewer.font.parse;

public class OrderedEntry implements Comparable {
    public int key, value;

    public OrderedEntry() {
    }

    @Override
    public int compareTo(Object o) {
        return (key < ((OrderedEntry) o).key ? -1 : (key > ((OrderedEntry) o).key ? 1 : 0));
    }
}
