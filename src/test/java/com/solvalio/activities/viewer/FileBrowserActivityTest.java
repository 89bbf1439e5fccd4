/*
 * Exercises FileBrowserActivity against a temporary docs folder. setUp fills it with a subfolder
 * holding inner.pdf, two PDFs and a text file, and records it as the last directory so that Browse
 * opens there. Helpers build the activity, pick a source, click and check rows, run menu items and
 * confirm dialogs. Each helper ends with a wait or a main-looper idle so the list shows the change
 * before assertions read adapter names. Tests follow a pick from the viewer's open menu into
 * Recent, and cover the All scan, Browse navigation, Favorites, renaming and deleting together
 * with their effect on the recent and favourite lists, failure cases, and the side lists on a
 * large landscape screen.
 */
package com.solvalio.activities.viewer;

import static com.solvalio.activities.viewer.ViewerHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.settings.AppSettings;
import com.solvalio.views.filebrowser.DirectoryAdapter;
import com.solvalio.views.filebrowser.FavoritesAdapter;
import com.solvalio.views.filebrowser.FileSourceType;
import com.solvalio.views.filebrowser.entries.BrowserEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The file browser as ViewerActivity starts it: the sources All, Browse, Favorites and Recent,
 * picking a file, renaming, deleting and clearing, and the tablet side lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
	/**
	 * Each test gets a fresh docs tree, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** root holds folder "sub" (with inner.pdf) and a.pdf, b.pdf, notes.txt. */
	private File root;

	@Before
	public void setUp() throws Exception {
		// As on a device, the action bar's navigation list reports its selection at layout, not
		// from within setSelectedNavigationItem (Robolectric's default).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// AppSettings lives in static fields, which outlast one test in the same class loader.
		AppSettings.getRecentFiles().clear();
		// Favourites are cleared too, because tests here star and seed files and the next test
		// expects none.
		AppSettings.getFavoriteFiles().clear();
		AppSettings.fileBrowserMode = FileSourceType.Browse;
		// The path is made canonical so that the File and path equality checks below are not
		// thrown off by a symlinked temp dir.
		root = tmp.newFolder("docs").getCanonicalFile();
		// Browse opens in the last directory, so every listing in these tests starts at root.
		AppSettings.setLastDir(root.getPath());
		new File(root, "sub").mkdir();
		writePdf(new File(root, "sub/inner.pdf"), null);
		writePdf(new File(root, "a.pdf"), null);
		writePdf(new File(root, "b.pdf"), null);
		// The listings below leave notes.txt out: the browser shows only folders and PDFs here.
		new File(root, "notes.txt").createNewFile();
	}

	@After
	public void tearDown() {
		// Clears the spinner property that setUp sets.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * setup() takes the activity through create, start and resume; the wait lets the listing fill
	 * before tests read it.
	 */
	private static FileBrowserActivity browser(Intent intent) {
		FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
		settle(100);
		return b;
	}

	/**
	 * A plain intent without anything the viewer adds, for tests that start the browser directly.
	 */
	private static FileBrowserActivity browser() {
		return browser(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class));
	}

	/** Picks the source as the action bar's navigation list does. */
	private static void source(FileBrowserActivity b, FileSourceType type) {
		((ActionBar.OnNavigationListener) b.mBrowserHelper).onNavigationItemSelected(b.getAvailableModes().indexOf(type), 0);
		settle(100);
	}

	/**
	 * Idling the main looper lets dialogs and list updates posted by the item finish first.
	 */
	private static void menu(FileBrowserActivity b, int id) {
		b.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike its counterpart in CloudSourcesTest, this expects an adapter to be set already.
	 */
	private static List<String> names(FileBrowserActivity b) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < b.getAdapter().getCount(); i++)
			names.add(((BrowserEntry) b.getAdapter().getItem(i)).getName());
		return names;
	}

	/** The row of the named entry, as the list shows it. */
	private static View row(FileBrowserActivity b, String name) {
		// The named entry must be listed, or this fails with its name.
		int pos = names(b).indexOf(name);
		assertTrue(name + " listed", pos >= 0);
		ListView list = b.getFileList();
		// The child index is offset by the first visible position. When the row is off screen, a
		// detached row is built from the adapter so that clicks on its buttons still reach the
		// adapter's listeners.
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		return v != null ? v : b.getAdapter().getView(pos, null, list);
	}

	private static void click(FileBrowserActivity b, String name) {
		int pos = names(b).indexOf(name);
		// performItemClick calls the list's item listener with the row, as a tap would.
		b.getFileList().performItemClick(row(b, name), pos, pos);
		settle(100);
	}

	private static void check(FileBrowserActivity b, String name) {
		// Ticking the row's checkbox view adds the entry to the checked set and starts selection
		// mode.
		row(b, name).findViewById(R.id.fileBrowserChecked).performClick();
		settle(50);
	}

	private static void confirm() {
		// Presses OK on whichever dialog was shown last.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
	}

	private static void rename(FileBrowserActivity b, String name, String newName) {
		check(b, name);
		menu(b, R.id.filebrowsermenu_rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Types into the first EditText found in the dialog's view tree.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(newName);
		confirm();
	}

	@Test
	public void openMenuPicksFileIntoViewerAndRecent() throws Exception {
		acceptEula();
		// the browser opens in the folder saved by an earlier run
		RuntimeEnvironment.getApplication().getSharedPreferences("ViewerActivity", Context.MODE_PRIVATE).edit()
				.putString("lastDir", root.getPath()).commit();
		// Launched as from the home screen, so the viewer picks up the lastDir saved above.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClassName(RuntimeEnvironment.getApplication(), ViewerActivity.class.getName());
		ActivityController<ViewerActivity> run = start(launch);
		ViewerActivity viewer = run.get();
		settle(300);
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.optionsmenuopen));
		ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		// The open menu item starts the browser for a result.
		assertEquals(FileBrowserActivity.class.getName(), started.intent.getComponent().getClassName());

		FileBrowserActivity b = browser(started.intent);
		// The saved folder is listed with the folder first and notes.txt left out.
		assertEquals("sub, a.pdf, b.pdf", String.join(", ", names(b)));
		click(b, "a.pdf");

		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		Intent result = shadowOf(b).getResultIntent();
		// The result carries the picked file's path as the intent action, not as data.
		assertEquals(new File(root, "a.pdf").getPath(), result.getAction());
		// The result is handed straight to onActivityResult along with the request code the viewer
		// used.
		viewer.onActivityResult(started.requestCode, shadowOf(b).getResultCode(), result);
		settleOpen(viewer);
		// Once the document is open, the title becomes the file name.
		assertEquals("a.pdf", viewer.getTitle().toString());

		// after the viewer is closed and started again, its next browser lists it under Recent
		run.pause().stop().destroy();
		// With the in-memory list emptied, the entry seen under Recent below has to come back
		// through the viewer's restart.
		AppSettings.getRecentFiles().clear();
		viewer = start(launch).get();
		settle(300);
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.optionsmenuopen));
		FileBrowserActivity b2 = browser(shadowOf(viewer).getNextStartedActivityForResult().intent);
		source(b2, FileSourceType.Recent);
		assertEquals("[a.pdf]", names(b2).toString());

		// clear recent empties the list and the setting
		menu(b2, R.id.filebrowsermenu_clear);
		confirm();
		// Confirming the clear empties both the shown list and the stored setting.
		assertEquals(0, b2.getAdapter().getCount());
		assertTrue(AppSettings.getRecentFiles().isEmpty());
	}

	@Test
	public void allListsPdfsOfTreeGroupedByFolder() throws Exception {
		// The scan tree lies under external storage, where the All source looks.
		File top = new File(Environment.getExternalStorageDirectory(), "scan").getCanonicalFile();
		new File(top, "one/two").mkdirs();
		// empty holds no PDFs and must not appear; y.PDF checks that the extension match ignores
		// case.
		new File(top, "empty").mkdirs();
		writePdf(new File(top, "one/y.PDF"), null);
		writePdf(new File(top, "one/x.pdf"), null);
		new File(top, "one/skip.txt").createNewFile();
		writePdf(new File(top, "one/two/z.pdf"), null);
		AppSettings.fileBrowserMode = FileSourceType.All;

		FileBrowserActivity b = browser();
		// Waits until the deepest file is listed, since the scan may still be running.
		settle(200, 10000, () -> names(b).contains("z.pdf"));

		List<String> names = names(b);
		int one = names.indexOf("one");
		assertTrue(one >= 0);
		// A folder header carries the folder's full path.
		assertEquals(new File(top, "one").getPath(), ((BrowserEntry) b.getAdapter().getItem(one)).getPath());
		// Files follow their folder's header sorted by name, so x.pdf comes before y.PDF even
		// though it was written second.
		assertEquals("[one, x.pdf, y.PDF]", names.subList(one, one + 3).toString());
		int two = names.indexOf("two");
		// A nested folder gets its own header directly above its files.
		assertEquals("[two, z.pdf]", names.subList(two, two + 2).toString());
		assertFalse(names.contains("skip.txt"));
		assertFalse(names.contains("empty"));
		// folder headers are plain text rows, files are full rows
		assertTrue(b.getAdapter().getView(one, null, b.getFileList()) instanceof TextView);
		assertNotNull(b.getAdapter().getView(one + 1, null, b.getFileList()).findViewById(R.id.fileBrowserRowFavorites));
	}

	@Test
	public void browseGoesInUpAndHome() throws Exception {
		FileBrowserActivity b = browser();
		// The cast holds because setUp left the mode on Browse.
		DirectoryAdapter dirs = (DirectoryAdapter) b.getAdapter();

		click(b, "sub");
		// Clicking a folder row enters it instead of returning a result.
		assertEquals(new File(root, "sub"), dirs.currentFile());
		assertEquals("[inner.pdf]", names(b).toString());
		// the path bar ends with the folder's crumb
		LinearLayout path = b.pathLayout;
		// The folder's crumb is read at the second-to-last child, so one view follows it in the
		// bar.
		assertEquals("sub", ((TextView) path.getChildAt(path.getChildCount() - 2)).getText().toString());

		menu(b, R.id.filebrowsermenu_up);
		assertEquals(root, dirs.currentFile());
		assertEquals("[sub, a.pdf, b.pdf]", names(b).toString());

		// a crumb goes back to its folder
		click(b, "sub");
		// Crumbs sit two children apart, so while in sub the child four from the end is the root's
		// crumb; clicking it goes back to root.
		path.getChildAt(path.getChildCount() - 4).performClick();
		assertEquals(root, dirs.currentFile());

		menu(b, R.id.filebrowsermenu_home);
		// Both sides go through getDisplayPath, so the check compares paths the same way the
		// browser shows them.
		assertEquals(FileBrowserActivity.getDisplayPath(com.solvalio.viewer.search.ViewUtils.getExternalDir()),
				FileBrowserActivity.getDisplayPath(dirs.currentFile()));
	}

	@Test
	public void starredFileShowsUnderFavoritesUntilCleared() throws Exception {
		FileBrowserActivity b = browser();
		// The row's star adds the file's path to favourites at once, without a dialog.
		row(b, "b.pdf").findViewById(R.id.fileBrowserRowFavorites).performClick();
		assertTrue(AppSettings.isFavorite(new File(root, "b.pdf").getPath()));

		source(b, FileSourceType.Favorites);
		// Switching source swaps the adapter, here to a FavoritesAdapter.
		assertTrue(b.getAdapter() instanceof FavoritesAdapter);
		assertEquals("[b.pdf]", names(b).toString());

		menu(b, R.id.filebrowsermenu_clear);
		confirm();
		assertEquals(0, b.getAdapter().getCount());
		assertTrue(AppSettings.getFavoriteFiles().isEmpty());
	}

	@Test
	public void checkedFilesAreRenamedAndDeleted() throws Exception {
		// a.pdf is made recent and b.pdf a favourite, so the rename and delete below can be
		// checked against those lists.
		File a = new File(root, "a.pdf"), b2 = new File(root, "b.pdf");
		AppSettings.addRecentFile(a.getPath());
		AppSettings.addFavoriteFile(b2.getPath());
		FileBrowserActivity b = browser();

		check(b, "a.pdf");
		assertEquals(1, b.getAdapter().getCheckedCount());
		View bar = b.getActionBar().getCustomView();
		// Checking a row shows a custom action bar with the count, and its Done button unchecks
		// everything.
		assertEquals("1 selected", ((TextView) bar.findViewById(android.R.id.text1)).getText().toString());
		bar.findViewById(R.id.done).performClick();
		assertEquals(0, b.getAdapter().getCheckedCount());

		// rename checks the row again, since Done cleared the earlier check.
		rename(b, "a.pdf", "c.pdf");
		assertFalse(a.exists());
		assertTrue(new File(root, "c.pdf").exists());
		// The renamed file sorts after b.pdf.
		assertEquals("[sub, b.pdf, c.pdf]", names(b).toString());
		// The recent entry follows the rename to the new path.
		assertEquals("[" + new File(root, "c.pdf").getPath() + "]", AppSettings.getRecentFiles().toString());

		check(b, "b.pdf");
		menu(b, R.id.filebrowsermenu_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The delete dialog lists the checked file names before anything is removed.
		LinearLayout listed = (LinearLayout) dialog.findViewById(R.id.list);
		assertEquals("b.pdf", ((TextView) listed.getChildAt(0)).getText().toString());
		confirm();
		assertFalse(b2.exists());
		assertEquals("[sub, c.pdf]", names(b).toString());
		// Deleting the file also drops it from the favourites.
		assertTrue(AppSettings.getFavoriteFiles().isEmpty());
	}

	@Test
	public void emptyRenameLeavesFile() throws Exception {
		// An empty new name is ignored: the file stays and the listing is unchanged.
		FileBrowserActivity b = browser();
		rename(b, "a.pdf", "");
		assertTrue(new File(root, "a.pdf").exists());
		assertEquals("[sub, a.pdf, b.pdf]", names(b).toString());
	}

	@Test
	public void failedDeleteOrRenameKeepsTheEntryAndItsLists() throws Exception {
		File a = new File(root, "a.pdf");
		AppSettings.addRecentFile(a.getPath());
		FileBrowserActivity b = browser();

		// a folder that still holds a file is not deleted
		check(b, "sub");
		menu(b, R.id.filebrowsermenu_delete);
		confirm();
		// The folder and the whole listing survive the confirmed delete.
		assertTrue(new File(root, "sub").exists());
		assertEquals("[sub, a.pdf, b.pdf]", names(b).toString());

		// a rename into a folder that does not exist fails
		b.getAdapter().uncheckAll();
		// The new name holds a path separator, so the target lies in a folder that is not there.
		rename(b, "a.pdf", "none/c.pdf");
		assertTrue(a.exists());
		// The recent entry keeps the old path because the rename failed.
		assertEquals("[" + a.getPath() + "]", AppSettings.getRecentFiles().toString());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsSideListsAndFavoriteFolderOpensInBrowse() throws Exception {
		// A folder rather than a file is favourited, for the Browse hand-off below.
		AppSettings.addFavoriteFile(new File(root, "sub").getPath());
		FileBrowserActivity b = browser();
		ListView local = (ListView) b.findViewById(R.id.listReg);
		ListView cloud = (ListView) b.findViewById(R.id.listCloud);
		// The local side list shows four rows, with Browse checked, and the cloud list takes the
		// rest of getAvailableModes. For example, six modes leave two cloud rows.
		assertEquals(4, local.getCount());
		assertEquals(b.getString(R.string.browse), local.getItemAtPosition(local.getCheckedItemPosition()));
		assertEquals(b.getAvailableModes().size() - 4, cloud.getCount());

		// the side list switches the source
		int favorites = b.getAvailableModes().indexOf(FileSourceType.Favorites);
		// The mode's index is used as the row position because the local list follows the order of
		// getAvailableModes.
		local.performItemClick(local.getChildAt(favorites), favorites, favorites);
		settle(100);
		assertTrue(b.getAdapter() instanceof FavoritesAdapter);
		assertEquals(favorites, local.getCheckedItemPosition());

		// a favourite folder opens in Browse, which the side list then marks
		click(b, "sub");
		assertTrue(b.getAdapter() instanceof DirectoryAdapter);
		assertEquals(FileSourceType.Browse, b.getCurrentMode());
		assertEquals("[inner.pdf]", names(b).toString());
		assertEquals(b.getAvailableModes().indexOf(FileSourceType.Browse), local.getCheckedItemPosition());

		// a turn of the device rebuilds the side lists and keeps the mark
		b.onConfigurationChanged(b.getResources().getConfiguration());
		// The checked row is still Browse after onConfigurationChanged rebuilds the lists.
		assertEquals(b.getAvailableModes().indexOf(FileSourceType.Browse), local.getCheckedItemPosition());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void sourcesDialogTurnsCloudSourceOff() throws Exception {
		// Dropbox starts on so the dialog has a row to turn off.
		AppSettings.dropboxEnabled = true;
		FileBrowserActivity b = browser();
		ListView cloud = (ListView) b.findViewById(R.id.listCloud);
		int before = cloud.getCount();
		assertTrue(b.getAvailableModes().contains(FileSourceType.Dropbox));

		// The edit button beside the side lists opens the sources dialog.
		b.findViewById(R.id.edit).performClick();
		settle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		// Rows are matched by enum name, so the row order does not matter; clicking the Dropbox
		// row unticks it.
		for (int i = 0; i < items.getCount(); i++)
			if (FileSourceType.Dropbox.name().equals(items.getItemAtPosition(i).toString()))
				shadowOf(dialog).clickOnItem(i);
		confirm();

		assertFalse(AppSettings.dropboxEnabled);
		assertFalse(b.getAvailableModes().contains(FileSourceType.Dropbox));
		// The cloud list loses exactly one row, and the current mode is still Browse.
		assertEquals(before - 1, cloud.getCount());
		assertEquals(FileSourceType.Browse, b.getCurrentMode());
	}
}
