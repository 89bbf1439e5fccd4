/*
 * Supplies an activity base that routes menu and lifecycle callbacks through one delegate, picked
 * once by the platform version: a default options bar from Ice Cream Sandwich, an options bar on
 * Honeycomb, and a compat delegate below that. The delegate is created lazily on first use, so the
 * first of getMenuInflater and onCreate to run builds it. Every menu inflation goes through the
 * delegate's wrapped inflater, and options-menu creation, preparation, menu opening, title changes
 * and post-create all hand the delegate its turn before or after the platform behaviour.
 */
package com.solvalio.viewer.actionbar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.actionbar.menu.CompatActionBarDelegate;
import com.solvalio.viewer.actionbar.options.DefaultOptionsActionBar;
import com.solvalio.viewer.actionbar.options.OptionsActionBar;

public abstract class ActionBarActivity extends Activity {
	private ActionBarDelegate delegate;
	
	/**
	 * Lazy getter: the first caller creates the delegate and every later call returns the same
	 * instance.
	 */
	public ActionBarDelegate getDelegate() {
		if (delegate == null)
			delegate = createDelegate();
		
		return delegate;
	}
	
	/**
	 * Checks from newest to oldest, so a device on API 14 or above takes the first branch even
	 * though it also meets the Honeycomb test.
	 */
	protected ActionBarDelegate createDelegate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return new DefaultOptionsActionBar(this);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return new OptionsActionBar(this);
		else
			return new CompatActionBarDelegate(this);
	}
	
	@Override
	public MenuInflater getMenuInflater() {
		// The delegate may replace the inflater; the compat delegate wraps it so that inflating a
		// menu also records which items need their own title-bar button.
		return getDelegate().wrapMenuInflater(super.getMenuInflater());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDelegate().onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// The menu resource is inflated before the delegate sees the menu, so the delegate's hooks
		// can look items up by id.
		getMenuInflater().inflate(R.menu.optionsmenu, menu);		
		boolean b = getDelegate().onCreateOptionsMenu(menu);
		// The compound OR still calls super, and the menu counts as created if either the delegate
		// or the platform reports true.
		b |= super.onCreateOptionsMenu(menu);
		
		// On API 14 and above the home button of the native action bar is turned off after every
		// menu creation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setHomeButtonEnabled(false);
		
		return b;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Menu contents are refreshed only when a menu is actually passed in.
		if (menu != null)
			getDelegate().updateMenu(menu);

		return super.onMenuOpened(featureId, menu);		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		getDelegate().onPrepareOptionsMenu(menu);		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// The delegate updates its own title view before the platform handles the change.
		getDelegate().onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
