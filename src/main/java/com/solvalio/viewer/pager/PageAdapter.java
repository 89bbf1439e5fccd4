/*
 * Feeds the pager's wrapper list to the ViewPager. Each position is the wrapper at that index, and
 * the wrapper itself serves as the item key, which is why isViewFromObject compares identity. No
 * state is saved or restored.
 */
package com.solvalio.viewer.pager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class PageAdapter extends PagerAdapter {
	final PagerLayout pagerLayout;

	PageAdapter(PagerLayout pagerLayout) {
		this.pagerLayout = pagerLayout;
	}

	@Override
	public int getCount() {
		return pagerLayout.wrappers.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inserted at index 0. The returned key is the same wrapper that destroyItem later
		// removes.
		container.addView(pagerLayout.wrappers.get(position), 0);
		return pagerLayout.wrappers.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}
}
