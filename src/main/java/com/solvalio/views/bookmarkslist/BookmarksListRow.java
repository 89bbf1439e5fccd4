package com.solvalio.views.bookmarkslist;

import android.content.Context;

import com.solvalio.views.IconTextListRow;

/**
 * A row in the bookmarks list, displaying the bookmark title.
 */
public class BookmarksListRow extends IconTextListRow {
    public BookmarksListRow(Context context) {
        super(context);
    }

    /**
     * Returns -1 in place of a drawable resource id for every bookmark row.
     */
    @Override
    protected int getIconResId() {
        return -1;
    }
}
