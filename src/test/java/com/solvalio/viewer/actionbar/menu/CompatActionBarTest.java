/*
 * Checks the compat title bar and the file browser's compat controllers by wiring them up by hand.
 * One test builds the delegate on a started ViewerActivity, inflates the options menu through it
 * and installs the bar view itself. It then clicks a bar button and picks from its popup. The
 * other two tests use FileBrowserActivity subclasses that install CompatController or
 * TabletCompatController. They check that picking Favorites from the spinner popup or from the
 * side tab changes the mode, the list's adapter and the shown selection.
 */
package com.solvalio.viewer.actionbar.menu;

import static com.solvalio.activities.viewer.ViewerHarness.acceptEula;
import static com.solvalio.activities.viewer.ViewerHarness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.views.LegacySpinner;
import com.solvalio.views.filebrowser.CompatController;
import com.solvalio.views.filebrowser.FavoritesAdapter;
import com.solvalio.views.filebrowser.FileSourceType;
import com.solvalio.views.filebrowser.TabletCompatController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The title bar used below API 11. Robolectric runs a later API, so the compat delegate and the
 * file browser's compat controller are built directly on an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CompatActionBarTest {

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static ListView latestPopupList() {
		// Drains the main looper first so that a popup posted by a click is showing. The newest
		// popup comes from the application shadow, and its content view is expected to be a
		// ListView.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		return (ListView) popup.getContentView();
	}

	@Test
	public void delegateBuildsButtonsAndPassesPopupPicks() {
		acceptEula();
		ViewerActivity a = start(null).get();
		CompatActionBarDelegate d = new CompatActionBarDelegate(a);

		// The delegate's inflater fills its own menu and marks the bar items.
		CompatMenu menu = new CompatMenu(a);
		// Five top-level items are expected, the first being the file menu with open in its
		// submenu.
		d.wrapMenuInflater(new MenuInflater(a)).inflate(R.menu.optionsmenu, menu);
		assertEquals(5, menu.size());
		assertEquals(R.id.optionsmenufile, menu.getItem(0).getItemId());
		assertNotNull(menu.getItem(0).getSubMenu().findItem(R.id.optionsmenuopen));

		// The title bar the custom-title window feature would install.
		a.addContentView(a.getLayoutInflater().inflate(R.layout.actionbar_compat, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Fills the installed bar with buttons: file and view options are on it, and about is not.
		d.onPostCreate(null);
		ViewGroup bar = a.findViewById(R.id.actionbar_compat);
		View file = bar.findViewById(R.id.optionsmenufile);
		assertNotNull(file);
		assertNotNull(bar.findViewById(R.id.optionsmenuviewoptions));
		assertNull(bar.findViewById(R.id.optionsmenuabout));
		d.onTitleChanged("Doc", 0);
		assertEquals("Doc", text(bar.findViewById(R.id.actionbar_compat_title)));

		// The file button pops up its submenu; with no document the send item is left out.
		file.performClick();
		ListView list = latestPopupList();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(a.getString(R.string.menuopen), text(list.getAdapter().getView(0, null, list)));

		// A pick reaches onOptionsItemSelected: open starts the file browser.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		// The pick goes by position 0 with the adapter's own id and leads to an intent for
		// FileBrowserActivity.
		assertEquals(FileBrowserActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The phone file browser with the compat controller, on a theme without an action bar. */
	public static class CompatBrowser extends FileBrowserActivity {
		@Override
		public void onCreate(Bundle state) {
			// The theme is set before super.onCreate runs, so it is in place before
			// FileBrowserActivity builds its views.
			setTheme(android.R.style.Theme_Light);
			super.onCreate(state);
		}

		@Override
		protected void createBrowserHelper() {
			// Installs CompatController as the browser helper, built on the activity's available
			// modes.
			mBrowserHelper = new CompatController(this, getAvailableModes());
		}
	}

	@Test
	public void compatControllerSwitchesSourceFromSpinner() {
		CompatBrowser b = Robolectric.buildActivity(CompatBrowser.class).setup().get();
		LegacySpinner spinner = b.findViewById(R.id.spinner);
		assertEquals(b.getString(R.string.browse), spinner.getText().toString());

		spinner.performClick();
		ListView list = latestPopupList();
		// Favorites is the third entry in the popup, and the item click passes its position as the
		// id as well.
		int favorites = 2;
		assertEquals(b.getString(R.string.favorites), text(list.getAdapter().getView(favorites, null, list)));
		list.performItemClick(null, favorites, favorites);

		assertEquals(FileSourceType.Favorites, b.getCurrentMode());
		assertTrue(b.getFileList().getAdapter() instanceof FavoritesAdapter);
		// The single pick changes the mode, swaps in FavoritesAdapter and relabels the spinner.
		assertEquals(b.getString(R.string.favorites), spinner.getText().toString());
	}

	/** The tablet file browser with the compat controller and its side panel of source tabs. */
	public static class CompatTabletBrowser extends CompatBrowser {
		@Override
		protected void createBrowserHelper() {
			mBrowserHelper = new TabletCompatController(this, getAvailableModes());
		}

		@Override
		protected int getLayoutResId(boolean isTablet) {
			// Ignores isTablet and always uses the legacy tablet layout.
			return R.layout.filebrowser_tablet_legacy;
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletCompatControllerSwitchesSourceFromItsTabs() {
		// The xlarge-land qualifiers give a tablet-sized landscape configuration for this layout.
		CompatTabletBrowser b = Robolectric.buildActivity(CompatTabletBrowser.class).setup().get();
		View browse = b.findViewById(R.id.textBrowse), favorites = b.findViewById(R.id.textFavorites);
		// The selected tab is marked by a ColorDrawable background and an unselected one has none,
		// so clicking favorites moves the background from browse to favorites.
		assertTrue(browse.getBackground() instanceof ColorDrawable);

		favorites.performClick();
		assertEquals(FileSourceType.Favorites, b.getCurrentMode());
		assertTrue(b.getFileList().getAdapter() instanceof FavoritesAdapter);
		assertTrue(favorites.getBackground() instanceof ColorDrawable);
		assertNull(browse.getBackground());
	}
}
