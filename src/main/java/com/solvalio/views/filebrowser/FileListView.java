package com.solvalio.views.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Subclass of ListView with additional option to scroll to top after layout is finished.
 */
public class FileListView extends ListView {
    /**
     * Set before the list contents change; consumed by the next layout pass.
     */
    private boolean pendingScrollToTop;

    public FileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPendingScrollToTop(boolean b) {
        pendingScrollToTop = b;
    }

    @Override
    protected void layoutChildren() {
        // Scroll to top after layout has finished:
        if(pendingScrollToTop) {
            // The flag is reset so the scroll to the top happens on one layout only.
            setSelection(0);
            pendingScrollToTop = false;
        }
        super.layoutChildren();
    }
}
