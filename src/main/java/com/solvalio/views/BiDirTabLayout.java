/*
 * Holds the row or column of tab icons for BiDirTabHost and keeps one content factory per tab, in
 * the same order as the child views. It draws a thin divider along one edge of the strip and a
 * thicker indicator at the selected tab on that same edge. Changing orientation reloads both
 * drawables and restyles every tab. The divider's bounds follow each measure pass. The indicator's
 * bounds are set by setSelectedIndex and refreshIndicators, and onLayout fills them in while they
 * are still empty. Child index, tag and factory index stay aligned only while tabs are added
 * solely through addTab.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Vector;

public class BiDirTabLayout extends LinearLayout {

    private Drawable selectedIndicator;
    private Drawable dividerDrawable;

    /**
     * Indexed like the child views: getTabFactory(i) returns the factory for the i-th tab.
     */
    private Vector<TabHost.TabContentFactory> tabFactories;

    /**
     * -1 means no tab is selected; the indicator's bounds are then left unchanged.
     */
    private int selectedIndex = -1;

    /**
     * Created on first use and shared by every tab of one orientation. Weight 1 makes the tabs
     * split the strip evenly.
     */
    private LinearLayout.LayoutParams horizontalTabParams;
    private LinearLayout.LayoutParams verticalTabParams;

    /**
     * Divider 1dp and indicator 5dp thick, both in pixels.
     */
    private int dividerThickness;
    private int indicatorThickness;

    public BiDirTabLayout(Context context, int orientation) {
        super(context);
        // Runs before the factory list exists. The override only loads drawables and restyles
        // children, and there are no children yet.
        setOrientation(orientation);

        tabFactories = new Vector<TabHost.TabContentFactory>();

        dividerThickness = ViewUtils.dpToPx(1, context);
        indicatorThickness = ViewUtils.dpToPx(5, context);
    }


    private void styleTab(View tab) {
        tab.setBackgroundResource(R.drawable.tabbackground);

        if (getOrientation() == LinearLayout.HORIZONTAL) {
            tab.setLayoutParams(getHorizontalTabParams());
        } else {
            tab.setLayoutParams(getVerticalTabParams());
        }
    }

    /**
     * Places the indicator along the bottom edge under the selected child of a horizontal strip,
     * or along the right edge beside it in a vertical strip. For example, if 5dp is 10px and a
     * horizontal strip is 120px tall, the indicator spans the child's left to right at y 110 to
     * 120. It uses child positions, so it is only correct after layout.
     */
    private void updateIndicatorBounds() {
        if (selectedIndex > -1 && selectedIndex < getChildCount()) {
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                selectedIndicator.setBounds(getChildAt(selectedIndex).getLeft(), getMeasuredHeight() - indicatorThickness, getChildAt(selectedIndex).getRight(), getMeasuredHeight());
            } else {
                selectedIndicator.setBounds(getMeasuredWidth() - indicatorThickness, getChildAt(selectedIndex).getTop(), getMeasuredWidth(), getChildAt(selectedIndex).getBottom());
            }
        }
    }

    /**
     * Spans the full length of the strip on the same edge as the indicator. It depends only on the
     * measured size, which is why onMeasure calls it.
     */
    private void updateDividerBounds() {
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            dividerDrawable.setBounds(0, getMeasuredHeight() - dividerThickness, getMeasuredWidth(), getMeasuredHeight());
        } else {
            dividerDrawable.setBounds(getMeasuredWidth() - dividerThickness, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private LayoutParams getHorizontalTabParams() {
        if (horizontalTabParams == null) {
            horizontalTabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            horizontalTabParams.weight = 1;
        }
        return horizontalTabParams;
    }

    private LayoutParams getVerticalTabParams() {
        if (verticalTabParams == null) {
            verticalTabParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            verticalTabParams.weight = 1;
        }
        return verticalTabParams;
    }

    public TabHost.TabContentFactory getTabFactory(int index) {
        return tabFactories.get(index);
    }


    public void refreshIndicators() {
        updateIndicatorBounds();
        invalidate();
    }


    public void addTab(int iconId, TabHost.TabContentFactory factory, BiDirTabHost host) {
        ImageView tabIcon = new ImageView(getContext());
        tabIcon.setScaleType(ImageView.ScaleType.CENTER);
        tabIcon.setImageResource(iconId);
        tabIcon.setOnClickListener(host);
        // The index equals the child count before this icon is added. BiDirTabHost.onClick reads
        // it back to select the tab.
        tabIcon.setTag(getChildCount());

        styleTab(tabIcon);

        // The view and its factory are appended together so their indices stay equal.
        addView(tabIcon);
        tabFactories.add(factory);
    }


    public void setSelectedIndex(int index) {
        selectedIndex = index;
        refreshIndicators();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn after the children so both lines sit over the tab backgrounds; the indicator is
        // drawn last, over the divider.
        super.dispatchDraw(canvas);
        dividerDrawable.draw(canvas);
        selectedIndicator.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Fills in the indicator only while its bounds are still empty, for example after an
        // orientation change has reloaded it. Later moves go through setSelectedIndex or
        // refreshIndicators.
        if (selectedIndicator.getBounds().width() == 0 || selectedIndicator.getBounds().height() == 0) {
            updateIndicatorBounds();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateDividerBounds();
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        // New drawables are loaded on every call, so earlier bounds are dropped until onMeasure
        // and onLayout set them again.
        selectedIndicator = getResources().getDrawable(R.drawable.list_longpressed_holo);
        dividerDrawable = getResources().getDrawable(R.drawable.list_longpressed_holo);

        for (int i = 0; i < getChildCount(); i++) {
            //  Reapply the tab background and the layout params for the new orientation.
            styleTab(getChildAt(i));
        }
    }
}
