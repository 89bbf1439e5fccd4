/*
 * Drives ViewerActivity's file browser through its Dropbox and Drive sources. Each test points a
 * system property at a temporary folder (dropbox.root) or at a local DriveServer's URL
 * (drive.rootUrl), then opens a FileBrowserActivity from the viewer, waits for listings and walks
 * folders. It then picks a PDF, and expectOpened hands the browser's result back to the viewer and
 * compares the bytes of the opened copy with the source. setUp resets the static AppSettings that
 * outlive a test, and tearDown stops the server and clears both properties.
 */
package com.solvalio.activities.viewer;

import static com.solvalio.activities.viewer.ViewerHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.solvalio.cloud.DriveServer;
import com.solvalio.settings.AppSettings;
import com.solvalio.views.filebrowser.BrowserEntryAdapter;
import com.solvalio.views.filebrowser.FileSourceType;
import com.solvalio.views.filebrowser.entries.BrowserEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The cloud sources from ViewerActivity's file browser, on the stand-ins: Dropbox over a folder
 * named by "dropbox.root", Drive over the loopback DriveServer named by "drive.rootUrl".
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesTest {
	/**
	 * Each test gets a fresh folder tree, which JUnit deletes afterwards; the Dropbox and Drive
	 * roots are built inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by tests that serve a Drive folder and null otherwise, which is why tearDown checks
	 * it before stopping.
	 */
	private DriveServer drive;

	@Before
	public void setUp() {
		// As on a device, the action bar's navigation list reports its selection at layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Every test starts in Browse mode with no recent files and no remembered Dropbox or Drive
		// folder, because these static fields would otherwise carry over from the previous test.
		// lastDriveDirIds is reset together with lastDriveDir.
		acceptEula();
		AppSettings.fileBrowserMode = FileSourceType.Browse;
		AppSettings.getRecentFiles().clear();
		AppSettings.lastDropboxDir = "";
		AppSettings.lastDriveDir = "";
		AppSettings.lastDriveDirIds = "";
	}

	@After
	public void tearDown() {
		// drive stays null in tests that never start a server, such as
		// sourcesDialogTurnsDropboxAndDriveOn.
		if (drive != null)
			drive.stop();
		// The sources read their roots from these properties, so leaving them set would point the
		// next test at a deleted temp folder or a stopped server.
		System.clearProperty("dropbox.root");
		System.clearProperty("drive.rootUrl");
	}

	/** ViewerActivity started from the launcher; it opens the file browsers. */
	private ViewerActivity viewer;

	/**
	 * Starts the viewer only on the first call of a test and reuses it afterwards. Later calls
	 * therefore open another browser from the same viewer, which is how
	 * lastCloudFolderIsRemembered and cloudFilesReopenFromRecent see state left by an earlier
	 * pick.
	 */
	private FileBrowserActivity openBrowser(FileSourceType mode) {
		if (viewer == null)
			viewer = start(new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)).get();
		viewer.openFileBrowser();
		// peek leaves the started intent queued; expectOpened takes it with
		// getNextStartedActivityForResult when it delivers the browser's result.
		Intent started = shadowOf(viewer).peekNextStartedActivityForResult().intent;
		FileBrowserActivity fb = Robolectric.buildActivity(FileBrowserActivity.class, started).setup().get();
		settle(100);
		// picks the source as the action bar's navigation list does
		((ActionBar.OnNavigationListener) fb.mBrowserHelper).onNavigationItemSelected(fb.getAvailableModes().indexOf(mode), 0);
		return fb;
	}

	/**
	 * Reads entry names in adapter order. A null adapter, before any source has produced one,
	 * yields an empty list, so the polling in expectListing keeps waiting instead of throwing.
	 */
	private static List<String> names(FileBrowserActivity fb) {
		List<String> names = new ArrayList<String>();
		BrowserEntryAdapter a = fb.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			names.add(((BrowserEntry) a.getItem(i)).getName());
		return names;
	}

	/** Waits for the listing to show exactly these names, and checks it does. */
	private static void expectListing(FileBrowserActivity fb, String... expected) {
		// The listing may not be ready yet, so this waits until it matches. The assertEquals
		// afterwards turns a wait that ran out into a failure that shows both lists.
		List<String> want = Arrays.asList(expected);
		settle(50, 10000, () -> names(fb).equals(want));
		assertEquals(want, names(fb));
	}

	/**
	 * Opens by position in the current listing, so the name must be listed: indexOf would give -1
	 * otherwise.
	 */
	private static void open(FileBrowserActivity fb, String name) {
		fb.getAdapter().openItem(names(fb).indexOf(name));
	}

	/**
	 * Keeps only the TextView children of the path bar, so other views between crumbs are skipped;
	 * the Drive tests expect "..." before the folder's own crumb.
	 */
	private static List<String> crumbs(FileBrowserActivity fb) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < fb.pathLayout.getChildCount(); i++)
			if (fb.pathLayout.getChildAt(i) instanceof TextView)
				texts.add(((TextView) fb.pathLayout.getChildAt(i)).getText().toString());
		return texts;
	}

	/**
	 * Waits for the browser to finish with a download, hands its result to the viewer as Android
	 * does, and checks the viewer opened a copy of the source file.
	 */
	private void expectOpened(FileBrowserActivity fb, File source) throws Exception {
		// The browser finishes once the picked file is local, and its result carries that copy's
		// path as the intent action.
		settle(50, 10000, fb::isFinishing);
		ShadowActivity shadow = shadowOf(fb);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		File local = new File(result.getAction());
		// Comparing bytes shows the copy really holds the source's content, not just that a file
		// of that name exists.
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(local.toPath()));
		// This removes the intent openBrowser only peeked, so the next openBrowser call finds the
		// intent for its own browser.
		shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, result);
		// Canonical paths are compared so that different spellings of the same file still match.
		String path = local.getCanonicalPath();
		settle(300, 20000, () -> viewer.getViewer().getDocument() != null
				&& path.equals(viewer.getViewer().getDocument().getSource().getCanonicalPath()));
		assertEquals(path, viewer.getViewer().getDocument().getSource().getCanonicalPath());
		// The local copy keeps the source's file name.
		assertEquals(source.getName(), viewer.getViewer().getDocument().getSource().getName());
	}

	@Test
	public void sourcesDialogTurnsDropboxAndDriveOn() {
		FileBrowserActivity fb = openBrowser(FileSourceType.Recent);
		// The sources are switched off after the browser is built, so the dialog opens with both
		// unchecked.
		AppSettings.dropboxEnabled = false;
		AppSettings.driveEnabled = false;
		assertFalse(fb.getAvailableModes().contains(FileSourceType.Dropbox));
		fb.onOptionsItemSelected(new RoboMenuItem(R.id.filebrowsermenu_config));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		// Clicks the first two rows, which the assertion below requires to turn both Drive and
		// Dropbox on once OK is pressed.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		assertTrue(fb.getAvailableModes().containsAll(Arrays.asList(FileSourceType.Drive, FileSourceType.Dropbox)));
	}

	@Test
	public void dropboxListsGoesInAndUpAndOpensPickedPdf() throws Exception {
		// The root holds a PDF, a text file and a subfolder with another PDF; the text file must
		// not be listed.
		File box = tmp.newFolder("box");
		File a = writePdf(new File(box, "a.pdf"), null);
		Files.write(new File(box, "notes.txt").toPath(), new byte[] { 1 });
		File sub = new File(box, "sub");
		sub.mkdir();
		writePdf(new File(sub, "b.pdf"), null);
		System.setProperty("dropbox.root", box.getPath());

		FileBrowserActivity fb = openBrowser(FileSourceType.Dropbox);
		// The folder comes before the file and notes.txt is left out.
		expectListing(fb, "sub", "a.pdf");
		open(fb, "sub");
		expectListing(fb, "b.pdf");
		assertTrue(crumbs(fb).toString(), crumbs(fb).contains("sub"));
		fb.getAdapter().goUp();
		expectListing(fb, "sub", "a.pdf");
		open(fb, "a.pdf");
		expectOpened(fb, a);
		// A Dropbox recent entry is its path from the root behind a dropbox: prefix, here
		// dropbox:/a.pdf.
		assertEquals("dropbox:/a.pdf", AppSettings.getRecentFiles().get(0));
	}

	@Test
	public void driveListsAllPagesGoesInAndOpensPickedPdf() throws Exception {
		File root = tmp.newFolder("drive");
		File c = writePdf(new File(root, "c.pdf"), null);
		writePdf(new File(root, "a.pdf"), null);
		writePdf(new File(root, "b.pdf"), null);
		Files.write(new File(root, "d.txt").toPath(), new byte[] { 1 });
		File sub = new File(root, "sub");
		sub.mkdir();
		writePdf(new File(sub, "in.pdf"), null);
		drive = new DriveServer(root, 0, 2);
		drive.start();
		System.setProperty("drive.rootUrl", drive.getRootUrl());

		FileBrowserActivity fb = openBrowser(FileSourceType.Drive);
		// The three PDFs come back sorted by name even though c.pdf was written first, the folder
		// leads, and d.txt is dropped.
		expectListing(fb, "sub", "a.pdf", "b.pdf", "c.pdf");
		open(fb, "sub");
		expectListing(fb, "in.pdf");
		// Drive's path bar shows "..." before the crumb of the folder that was entered.
		assertEquals(Arrays.asList("...", "sub"), crumbs(fb));
		fb.getAdapter().goUp();
		expectListing(fb, "sub", "a.pdf", "b.pdf", "c.pdf");
		open(fb, "c.pdf");
		expectOpened(fb, c);
		// A Drive recent entry records the server's id for the file as well as its name, in the
		// form drive:<id>:c.pdf.
		assertEquals("drive:" + drive.idOf(c.getCanonicalFile()) + ":c.pdf", AppSettings.getRecentFiles().get(0));
	}

	@Test
	public void lastCloudFolderIsRemembered() throws Exception {
		File box = tmp.newFolder("box");
		new File(box, "sub").mkdir();
		File b = writePdf(new File(box, "sub/b.pdf"), null);
		System.setProperty("dropbox.root", box.getPath());
		File root = tmp.newFolder("drive");
		new File(root, "sub").mkdir();
		File in = writePdf(new File(root, "sub/in.pdf"), null);
		drive = new DriveServer(root, 0, 100);
		drive.start();
		System.setProperty("drive.rootUrl", drive.getRootUrl());

		// After a file is opened from a subfolder, a new browser on the same source must start in
		// that subfolder. This is checked for Dropbox first and then for Drive, whose reopened
		// path bar must also show the crumbs.
		FileBrowserActivity fb = openBrowser(FileSourceType.Dropbox);
		expectListing(fb, "sub");
		open(fb, "sub");
		expectListing(fb, "b.pdf");
		open(fb, "b.pdf");
		expectOpened(fb, b);
		expectListing(openBrowser(FileSourceType.Dropbox), "b.pdf");

		fb = openBrowser(FileSourceType.Drive);
		expectListing(fb, "sub");
		open(fb, "sub");
		expectListing(fb, "in.pdf");
		open(fb, "in.pdf");
		expectOpened(fb, in);
		fb = openBrowser(FileSourceType.Drive);
		expectListing(fb, "in.pdf");
		assertEquals(Arrays.asList("...", "sub"), crumbs(fb));
	}

	@Test
	public void cloudFilesReopenFromRecent() throws Exception {
		File box = tmp.newFolder("box");
		File a = writePdf(new File(box, "a.pdf"), null);
		System.setProperty("dropbox.root", box.getPath());
		File root = tmp.newFolder("drive");
		File c = writePdf(new File(root, "c.pdf"), null);
		drive = new DriveServer(root, 0, 100);
		drive.start();
		System.setProperty("drive.rootUrl", drive.getRootUrl());
		// Dropbox is added first, yet the listing below shows the Drive entry first: the latest
		// addition leads, and each name is shown behind its source.
		AppSettings.addRecentFile("dropbox:/a.pdf");
		AppSettings.addRecentFile("drive:" + drive.idOf(c.getCanonicalFile()) + ":c.pdf");

		FileBrowserActivity fb = openBrowser(FileSourceType.Recent);
		expectListing(fb, "drive: c.pdf", "dropbox: a.pdf");
		open(fb, "drive: c.pdf");
		expectOpened(fb, c);

		// Each pick consumes the viewer's pending start, so a fresh browser is opened for the
		// second file.
		fb = openBrowser(FileSourceType.Recent);
		open(fb, "dropbox: a.pdf");
		expectOpened(fb, a);
	}

	@Test
	public void driveOpenIntentOpensFileById() throws Exception {
		File root = tmp.newFolder("drive");
		File c = writePdf(new File(root, "c.pdf"), null);
		drive = new DriveServer(root, 0, 100);
		drive.start();
		System.setProperty("drive.rootUrl", drive.getRootUrl());

		// Drive hands the file over by action and type; the manifest's filter picks the viewer
		Intent intent = new Intent("com.google.android.apps.drive.DRIVE_OPEN").setType("application/pdf");
		// Resolving through the package manager tests the manifest's intent filter rather than
		// naming the class directly.
		ResolveInfo viewer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(ViewerActivity.class.getName(), viewer.activityInfo.name);
		intent.setClassName(viewer.activityInfo.packageName, viewer.activityInfo.name);
		// Only the file's server id is passed, so the viewer has to fetch the file itself and open
		// it under its own name.
		intent.putExtra("resourceId", drive.idOf(c.getCanonicalFile()));
		ViewerActivity a = start(intent).get();
		settleOpen(a);
		File local = new File(a.getViewer().getDocument().getSource().getCanonicalPath());
		assertEquals("c.pdf", a.getViewer().getDocument().getSource().getName());
		assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(local.toPath()));
	}
}
