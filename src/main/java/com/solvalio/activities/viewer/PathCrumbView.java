/*
 * One clickable segment of the file browser's path bar, shown as centred text, with "..." for an
 * entry whose name is blank. It expects the bar to alternate crumbs and PathSeparatorView
 * children, so that the views on either side of its own index are separators; when its pressed
 * state changes it sets their pressed flags and redraws them. When measured, it widens itself to
 * the activity's minimum row height if it is narrower.
 */
package com.solvalio.activities.viewer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.viewer.search.ViewUtils;

class PathCrumbView extends TextView {
    private int position;

    BrowserEntry entry;
    final FileBrowserActivity activity;

    public PathCrumbView(FileBrowserActivity activity, Context context, BrowserEntry entry, int position) {
        super(context);
        this.activity=activity;
        this.position = position;
        this.entry = entry;
        setGravity(Gravity.CENTER);

        if (ViewUtils.isBlank(this.entry.getName())) {
            setText("...");
        } else {
            setText(this.entry.getName());
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Only touch the neighbouring separators once this view is part of the path bar
        super.drawableStateChanged();

        // Grab the aligning separator we want to change state on.
        if ((getParent() == activity.pathLayout) && (activity.pathLayout.getChildAt(position) == this)) {
            if (position > 0) {
                ((PathSeparatorView) activity.pathLayout.getChildAt(position - 1)).pressedRight = isPressed();
                ((PathSeparatorView) activity.pathLayout.getChildAt(position - 1)).invalidate();
            }

            // The last child has no separator after it, so the right neighbour is only touched
            // when one exists.
            if (position < activity.pathLayout.getChildCount() - 1) {
                ((PathSeparatorView) activity.pathLayout.getChildAt(position + 1)).pressedLeft = isPressed();
                ((PathSeparatorView) activity.pathLayout.getChildAt(position + 1)).invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() < activity.minRowHeight) {
            // Example: a minimum of 48 and a measured width of 30 give 18 of padding, 9 on each
            // side, and a reported width of 48.
            int padding = (activity.minRowHeight - getMeasuredWidth());
            setPadding(padding / 2, 0, padding / 2, 0);
            setMeasuredDimension(activity.minRowHeight, getMeasuredHeight());
        }
    }
}
