/*
 * Draws the wedge between two crumbs in the file browser's path bar. Layout params, the line
 * colour, the fill Paint and both wedge Paths live on FileBrowserActivity, so all separators share
 * them, and each new separator replaces the activity's Paint. A slanted separator fills its
 * upper-left triangle with the bar colour, and any other fills the whole view; PathCrumbView sets
 * pressedLeft or pressedRight so that the half beside a pressed crumb is highlighted, and a
 * diagonal line is drawn last.
 */
package com.solvalio.activities.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvalio.viewer.search.ViewUtils;

class PathSeparatorView extends View {
    boolean pressedLeft = false;
    boolean pressedRight = false;
    boolean slanted = false;
    final FileBrowserActivity activity;


    PathSeparatorView(FileBrowserActivity activity, Context context, boolean slanted) {
        super(context);
        this.activity=activity;
        if (FileBrowserActivity.dividerParams == null) {    // create only once, then reuse
            // The width is 30dp converted to pixels and the height fills the bar; this one params
            // object is shared by every separator.
            FileBrowserActivity.dividerParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(30, context), ViewGroup.LayoutParams.MATCH_PARENT);
            // This value is passed to setColor for the diagonal line drawn in onDraw.
            FileBrowserActivity.dividerWidth = -5592406;
        }
        setLayoutParams(FileBrowserActivity.dividerParams);
        activity.fillPaint = new Paint();
        this.slanted = slanted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (slanted) {
            // The path is built once from the size at the first draw and then reused by every
            // separator, so all separators are expected to share one size.
            if (activity.separatorPath == null) {
                activity.separatorPath = new Path();
                activity.separatorPath.moveTo(0, 0);
                activity.separatorPath.lineTo(getMeasuredWidth(), 0);
                activity.separatorPath.lineTo(0, getMeasuredHeight());
                activity.separatorPath.close();
            }
            activity.fillPaint.setStyle(Paint.Style.FILL);
            activity.fillPaint.setColor(getResources().getColor(R.color.filepathbar_color));
            canvas.drawPath(activity.separatorPath, activity.fillPaint);
        } else {
            canvas.drawColor(getResources().getColor(R.color.filepathbar_color));
        }

        if (pressedLeft) {
            if (activity.separatorPath == null) {
                activity.separatorPath = new Path();
                activity.separatorPath.moveTo(0, 0);
                activity.separatorPath.lineTo(getMeasuredWidth(), 0);
                activity.separatorPath.lineTo(0, getMeasuredHeight());
                activity.separatorPath.close();
            }
            activity.fillPaint.setStyle(Paint.Style.FILL);
            activity.fillPaint.setColor(Color.rgb(0x00, 0x99, 0xCC));
            canvas.drawPath(activity.separatorPath, activity.fillPaint);
        } else if (pressedRight) {
            // Lower-right triangle, the half that sits beside the crumb to the right.
            if (activity.separatorEdgePath == null) {
                activity.separatorEdgePath = new Path();
                activity.separatorEdgePath.moveTo(0, getMeasuredHeight());
                activity.separatorEdgePath.lineTo(getMeasuredWidth(), 0);
                activity.separatorEdgePath.lineTo(getMeasuredWidth(), getMeasuredHeight());
                activity.separatorEdgePath.close();
            }
            activity.fillPaint.setStyle(Paint.Style.FILL);
            activity.fillPaint.setColor(Color.rgb(0x00, 0x99, 0xCC));
            canvas.drawPath(activity.separatorEdgePath, activity.fillPaint);
        }

        // Drawn after any fill so the diagonal edge stays visible over the highlight.
        activity.fillPaint.setStrokeWidth(1.0f);
        activity.fillPaint.setColor(FileBrowserActivity.dividerWidth);
        activity.fillPaint.setAntiAlias(true);
        canvas.drawLine(0.0f, getMeasuredHeight(), getMeasuredWidth(), 0.0f, activity.fillPaint);

    }
}
