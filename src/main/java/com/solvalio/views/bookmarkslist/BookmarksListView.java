/*
 * Shows the bookmarks of the document open in a PdfViewerController, using a BookmarksListAdapter
 * whose Vector this class edits in place. The constructor calls loadBookmarks, which reads the
 * stored list for the document's file path through LocationTrackingViewer, or starts with an empty
 * list. Each add, rename and remove changes that Vector, calls notifyDataSetChanged so the rows
 * redraw, and then writes the whole list back through saveBookmarks. The edit methods dereference
 * adapter, so they need a loaded, non-null document.
 */
package com.solvalio.views.bookmarkslist;

import android.app.Activity;
import android.content.Context;

import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.pager.LocationTrackingViewer;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.ScrollableListView;

import java.util.Vector;

/**
 * Widget for displaying a list of PDF bookmarks.
 */
public class BookmarksListView extends ScrollableListView {

    /**
     * Null when loadBookmarks was given no document.
     */
    private BookmarksListAdapter adapter;
    private PdfViewerController document;

    /**
     * Creates a new bookmark list view for a Solvalio View.
     *
     * @param context
     * @param viewer
     */
    public BookmarksListView(Context context, PdfViewerController viewer) {
        super(context);

        document = viewer;
        setDrawSelectorOnTop(false);

        loadBookmarks(viewer.getDocument());
    }

    /**
     * Saves the list of current bookmarks to file.
     */
    private void saveBookmarks() {
        // Only documents backed by a FileSource have a path to save under; any other source leaves
        // path null, and nothing is written.
        String path = null;
        if (document.getDocument().getSource() instanceof FileSource)
            path = ((FileSource)document.getDocument().getSource()).getLocation();
        if (path != null)
            LocationTrackingViewer.saveBookmarks(path, adapter.getBookmarks(), getContext());
    }

    /**
     * Renames an existing bookmark at the specified list position.
     *
     * @param position Bookmark list position to rename
     * @param title New bookmark title
     */
    public void renameBookmark(int position, String title) {
        // Edits the shared PageInfo in place; an out-of-range position throws from Vector.get.
        PageInfo p = adapter.getBookmarks().get(position);
        p.setTitle(title);

        adapter.notifyDataSetChanged();
        saveBookmarks();
    }

    public void loadBookmarks(PdfDocument document) {
        if (document == null)
            adapter = null;
        else {
            // An empty path counts as blank, so documents that are not backed by a FileSource skip
            // the stored lookup.
            String path = "";
            if (document.getSource() instanceof FileSource)
                path = ((FileSource)document.getSource()).getLocation();
            Vector<PageInfo> bookmarks = null;
            if (!ViewUtils.isBlank(path))
                bookmarks = LocationTrackingViewer.getBookmarks(path, getContext());
            // When storage returns null, or no lookup ran, a fresh empty list is used so later
            // addBookmark calls have something to grow.
            if (bookmarks == null)
                bookmarks = new Vector<PageInfo>();
            adapter = new BookmarksListAdapter(bookmarks, getContext(), this);
        }
        // Also runs with a null adapter, which empties the list view.
        setAdapter(adapter);
    }

    public void addBookmark(PageInfo pageInfo) {
        // Caps the list at 100 entries; at 100 the new bookmark is dropped and a toast is shown
        // instead.
        if (adapter.getBookmarks().size() >= 100) {
            ViewUtils.showShortToast((Activity)getContext(),
                                     getContext().getString(R.string.bookmarklimit));
        } else {
            adapter.getBookmarks().add(pageInfo);
            adapter.notifyDataSetChanged();
            // Selects and scrolls to the new last row, which the adapter then draws with the
            // highlight background.
            setSelectedPosition(adapter.getCount() - 1);
            scrollToPosition(getSelectedPosition());
            saveBookmarks();
        }
    }

    public void removeBookmark(int position) {
        // Positions outside the list are ignored.
        if (position > -1 && position < adapter.getBookmarks().size()) {
            // Keeps the selection on the same bookmark: removing the selected one clears it to -1,
            // and removing one above shifts it down, e.g. selected 3, remove 1, selected becomes
            // 2.
            if (position == selectedPosition)
                selectedPosition = -1;
            else if (position < selectedPosition)
                selectedPosition--;
            adapter.getBookmarks().remove(position);
            adapter.notifyDataSetChanged();
            saveBookmarks();
        }
    }

    public PageInfo getBookmark(int position) {
        return (PageInfo)adapter.getItem(position);
    }
}
