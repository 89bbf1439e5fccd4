package com.solvalio.views.bookmarkslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.util.PageInfo;

import java.util.Vector;

/**
 * Adapter for displaying a list of bookmarks as a single-column table.
 */
public class BookmarksListAdapter extends BaseAdapter {
    /** List of bookmark objects that are displayed in this table */
    private Vector<PageInfo> bookmarks;
    /** Context of the current view */
    private Context context;
    /**
     * Queried in getView so the selected bookmark's row can be highlighted.
     */
    private BookmarksListView listView;

    /**
     * Creates a new bookmarks list adapter
     *
     * @param bookmarks
     * @param context
     */
    public BookmarksListAdapter(Vector<PageInfo> bookmarks, Context context, BookmarksListView listView) {
        super();
        this.bookmarks = bookmarks;
        this.context = context;
        this.listView = listView;
    }

    /**
     * Provides direct access to the bookmarks list
     */
    public Vector<PageInfo> getBookmarks() {
        return bookmarks;
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when an earlier bookmark is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarksListRow row;
        // A recycled view is cast back, so this adapter must only ever get BookmarksListRow views.
        if (convertView == null)
            row = new BookmarksListRow(context);
        else
            row = (BookmarksListRow) convertView;

        row.label.setText(bookmarks.get(position).toString().trim());

        // The selected row takes background resource 2; other rows alternate colors 0 and 1 by
        // even or odd position.
        if (position == listView.getSelectedPosition())
            row.setBackgroundResource(ViewerActivity.highlightColors[2]);
        else if (position % 2 == 0)
            row.setBackgroundColor(ViewerActivity.highlightColors[0]);
        else
            row.setBackgroundColor(ViewerActivity.highlightColors[1]);

        return row;
    }
}
