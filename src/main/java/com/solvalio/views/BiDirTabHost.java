/*
 * Lays out a strip of icon tabs next to a content frame, and fills the frame with the view built
 * by the chosen tab's factory. The strip always runs across the host's orientation. A vertical
 * host gets a horizontal strip 60dp high before the content, and a horizontal host gets a vertical
 * strip 60dp wide. Each tab icon carries its index as a tag and sends clicks back here, so a click
 * and a direct selectTab call take the same path. The factory is asked for content again on every
 * selection.
 */
package com.solvalio.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.solvalio.viewer.search.ViewUtils;

public class BiDirTabHost extends LinearLayout implements View.OnClickListener {

    private BiDirTabLayout tabLayout;   //The buttons area

    private FrameLayout contentFrame;

    private View selectedContent;

    /**
     * Thickness of the tab strip across the host's orientation: 60dp, converted to pixels once in
     * the constructor.
     */
    private int tabSize;

    public BiDirTabHost(Context context, int orientation) {
        super(context);

        int tabOrientation = ( orientation == LinearLayout.VERTICAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        // tabSize and tabLayout must both be set before the setOrientation call below, because the
        // override sizes tabLayout using tabSize.
        tabSize = ViewUtils.dpToPx(60, getContext());
        tabLayout = new BiDirTabLayout(getContext(), tabOrientation);
        contentFrame = new FrameLayout(getContext());
        contentFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setOrientation(orientation);

        addView(tabLayout);
        addView(contentFrame);
    }

    public void refreshTabs() {

        tabLayout.refreshIndicators();
    }

    public void setTabOrientation(int orientation) {
        int tabOrientation = orientation == LinearLayout.VERTICAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        tabLayout.setOrientation(tabOrientation);
        setOrientation(orientation);
    }

    public void addTab(int iconId, TabHost.TabContentFactory factory) {
        tabLayout.addTab(iconId, factory, this);
    }

    /**
     * Out-of-range indices are ignored. The old content is removed before the factory's view is
     * added, so the frame holds a single child. createTabContent is always passed an empty tag.
     */
    public void selectTab(int index) {
        if (index >= 0 && index < tabLayout.getChildCount()) {
            tabLayout.setSelectedIndex(index);

            if (selectedContent != null) {
                contentFrame.removeAllViews();
            }

            selectedContent = tabLayout.getTabFactory(index).createTabContent("");
            contentFrame.addView(selectedContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index that BiDirTabLayout.addTab stored on the icon, so the tag
        // and the tab's child index match.
        selectTab((Integer)v.getTag());
    }

    @Override
    public void setOrientation(int orientation) {
        // A vertical host stacks a full-width strip of tabSize height with the content. A
        // horizontal host puts a tabSize-wide, full-height strip beside the content.
        if (orientation == LinearLayout.VERTICAL) {
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabSize));
        } else {
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(tabSize, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        super.setOrientation(orientation);
    }
}
