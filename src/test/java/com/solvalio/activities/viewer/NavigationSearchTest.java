/*
 * Robolectric tests that drive ViewerActivity through its options menu and side pane against a PDF
 * built by writeDocument: two pages of text padded with filler, a two-level outline, and a sticky
 * note on the second page. open accepts the EULA, writes the document on first use into the pdf
 * field, starts the activity on a view intent and calls settleOpen. The menu, tab, rowText and
 * click helpers are the steps each test combines. After each UI action the main looper is idled or
 * settle is called, so assertions run after the work that action queued. The send test serves the
 * same document through a content URI instead and reloads the shared attachment with PDFBox.
 */
package com.solvalio.activities.viewer;

import static com.solvalio.activities.viewer.ViewerHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.android.util.PageInfo;
import com.solvalio.textReflow.TextReflowLayout;
import com.solvalio.views.AnnotationsListView;
import com.solvalio.views.BookmarksPane;
import com.solvalio.views.NavigationTab;
import com.solvalio.views.SearchListView;
import com.solvalio.views.treelist.TreeListRow;
import com.solvalio.views.treelist.TreeListView;

import java.io.File;
import java.io.FileInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The side pane (search, outline, bookmarks, comments), reflow and send, from
 * the app's start with the harness PDF given text, an outline and a sticky note.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationSearchTest {
	/**
	 * JUnit creates this directory before each test and deletes it afterwards, so every written
	 * PDF lasts only for one test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Page texts; "beta" is on both pages. */
	private static final String[] TEXT = { "alpha beta delta", "beta gamma" };

	/**
	 * Set on the first open call and reused by later calls in the same test, so the bookmark
	 * test's three activities all open the same file; JUnit makes a new instance per test, so each
	 * test writes its own copy.
	 */
	private File pdf;

	/**
	 * The harness PDF plus a text line per page, a closed outline entry "Chapter" (page 1) holding
	 * "Section" (page 2), and a sticky note on page 2.
	 */
	private File writeDocument() throws Exception {
		// The harness PDF is the starting point, and its pages 0 and 1 receive the text lines, so
		// it must have at least TEXT.length pages.
		File base = writePdf(tmp.newFile("base.pdf"), null);
		File out = tmp.newFile("doc.pdf");
		try (PDDocument doc = Loader.loadPDF(base)) {
			for (int i = 0; i < TEXT.length; i++) {
				// AppendMode.APPEND keeps the page's existing content and adds a new stream after
				// it; the false argument leaves that stream uncompressed.
				try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(i),
						PDPageContentStream.AppendMode.APPEND, false)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 8);
					cs.setNonStrokingColor(0f, 0f, 0f);
					// The first line starts at (72,700) in PDF units from the bottom left; each
					// filler line moves 10 units down, so the 40th filler line sits at y = 700 -
					// 400 = 300.
					cs.newLineAtOffset(72, 700);
					cs.showText(TEXT[i]);
					// Filler, so that each page's reflowed text is taller than the screen.
					for (int line = 0; line < 40; line++) {
						cs.newLineAtOffset(0, -10);
						cs.showText("filler words to make the page long, line " + line);
					}
					cs.endText();
				}
			}
			PDDocumentOutline outline = new PDDocumentOutline();
			// Chapter targets the first page and its child Section the second; closeNode stores
			// the chapter collapsed, which is why the outline test sees one row until it expands
			// it.
			PDOutlineItem chapter = item("Chapter", doc.getPage(0));
			chapter.addLast(item("Section", doc.getPage(1)));
			chapter.closeNode();
			outline.addLast(chapter);
			doc.getDocumentCatalog().setDocumentOutline(outline);
			// A 20 by 20 note at (300,300) on the second page, the only annotation the comments
			// test expects.
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(300, 300, 20, 20));
			note.setContents("check this");
			// GregorianCalendar months count from zero, and hour 15 is the afternoon hour the
			// comments test reads back with PM on the 12-hour clock.
			note.setModifiedDate(new java.util.GregorianCalendar(2024, 2, 7, 15, 4, 5));
			doc.getPage(1).getAnnotations().add(note);
			doc.save(out, CompressParameters.NO_COMPRESSION);
		}
		return out;
	}

	/**
	 * Each entry gets a fit-page destination, so selecting it targets a whole page rather than a
	 * spot on it.
	 */
	private static PDOutlineItem item(String title, PDPage page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		PDPageFitDestination dest = new PDPageFitDestination();
		dest.setPage(page);
		item.setDestination(dest);
		return item;
	}

	/**
	 * The EULA is accepted before every start, while the document is written only on the first
	 * call in a test.
	 */
	private ViewerActivity open() throws Exception {
		acceptEula();
		if (pdf == null)
			pdf = writeDocument();
		ViewerActivity a = start(viewIntent(pdf)).get();
		settleOpen(a);
		return a;
	}

	/**
	 * Calls the activity's menu handler directly with an item that carries only the id, then idles
	 * the main looper so that work posted by the selection runs before the caller continues.
	 */
	private void menu(ViewerActivity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side pane on the given tab (0 outline, 1 bookmarks, 2 comments, 3 search). */
	private NavigationTab tab(ViewerActivity a, int index) {
		// The menu item is selected only while the pane is hidden, so a second call in the same
		// activity does not select it again.
		if (!a.isNavPaneVisible())
			menu(a, R.id.optionsmenubookmarks);
		NavigationTab tab = a.getSidePane().getTab();
		tab.selectTab(index);
		settle(300);
		return tab;
	}

	/**
	 * Asks the adapter for a new row instead of reading a laid-out child, so positions that are
	 * not on screen work too; a row that is not a TextView is searched for one.
	 */
	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView text = row instanceof TextView ? (TextView) row : find(row, TextView.class);
		return text.getText().toString();
	}

	private static void click(ListView list, int position) {
		// The row passed is a new one from the adapter, not the view on screen, and the position
		// also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle(500);
	}

	@Test
	public void searchPaneListsMatchesWithContextAndShowsOne() throws Exception {
		ViewerActivity a = open();
		menu(a, R.id.optionsmenusearchsub);
		settle(200);

		EditText query = (EditText) a.findViewById(R.id.edittext);
		query.setText("beta");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchListView list = (SearchListView) a.findViewById(R.id.list);
		View progress = a.findViewById(R.id.progress);
		// The end of the search is marked by the progress view no longer being visible, with 10000
		// ms as the limit.
		settle(200, 10000, () -> progress.getVisibility() != View.VISIBLE);

		// "beta" is on both pages, so there is one row per page, each holding the page label and
		// then that page's line.
		assertEquals(2, list.getCount());
		assertEquals("P1 alpha beta delta", rowText(list, 0));
		assertEquals("P2 beta gamma", rowText(list, 1));

		// Clicking the second match shows the second page; getCurrentPage counts from 1 here.
		click(list, 1);
		assertEquals(2, a.getViewer().getCurrentPage());
	}

	@Test
	public void searchWithoutMatchSaysSo() throws Exception {
		ViewerActivity a = open();
		menu(a, R.id.optionsmenusearchsub);
		EditText query = (EditText) a.findViewById(R.id.edittext);
		query.setText("omega");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View progress = a.findViewById(R.id.progress);
		settle(200, 10000, () -> progress.getVisibility() != View.VISIBLE);

		assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
		// "omega" is on neither page, so the list stays empty and a toast reports the lack of
		// matches.
		assertEquals("No matches found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outlineExpandsAndJumps() throws Exception {
		ViewerActivity a = open();
		NavigationTab tab = tab(a, 0);
		TreeListView tree = find(tab, TreeListView.class);
		// The chapter is stored closed, so it is the only row until its icon is clicked.
		assertEquals(1, tree.getCount());
		assertEquals("Chapter", rowText(tree, 0));

		TreeListRow chapter = (TreeListRow) tree.getAdapter().getView(0, null, tree);
		// Clicking the row's icon expands the node; clicking the row itself, as done below, jumps
		// to its page.
		chapter.icon.performClick();
		settle(100);
		assertEquals(2, tree.getCount());
		assertEquals("Section", rowText(tree, 1));

		click(tree, 1);
		assertEquals(2, a.getViewer().getCurrentPage());
	}

	@Test
	public void bookmarkAddedRenamedDeletedAndKeptAfterReopening() throws Exception {
		ViewerActivity a = open();
		// The bookmark is added while page 2 is shown.
		a.getViewer().selectPage(2);
		settle(500);
		BookmarksPane pane = find(tab(a, 1), BookmarksPane.class);
		// The bar's children are used by position: the first adds, the second renames through a
		// dialog, the third deletes.
		ViewGroup buttons = (ViewGroup) pane.findViewById(5349);
		buttons.getChildAt(0).performClick();
		settle(100);
		assertEquals(1, pane.getBookmarksList().getCount());

		buttons.getChildAt(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("Second page");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		// The activity is finished before reopening, so the name must have been kept for the next
		// activity to read it.
		a.finish();

		ViewerActivity b = open();
		pane = find(tab(b, 1), BookmarksPane.class);
		assertEquals(1, pane.getBookmarksList().getCount());
		PageInfo kept = pane.getBookmarksList().getBookmark(0);
		assertEquals("Second page", kept.toString());
		// Page 1 is shown first so that clicking the bookmark visibly moves to its page 2.
		b.getViewer().selectPage(1);
		settle(300);
		click(pane.getBookmarksList(), 0);
		assertEquals(2, b.getViewer().getCurrentPage());

		((ViewGroup) pane.findViewById(5349)).getChildAt(2).performClick();
		// Deletion is checked at once and once more after a third open, to show it was kept as
		// well.
		assertEquals(0, pane.getBookmarksList().getCount());
		b.finish();

		ViewerActivity c = open();
		pane = find(tab(c, 1), BookmarksPane.class);
		assertEquals(0, pane.getBookmarksList().getCount());
	}

	@Test
	public void commentsListShowsAnnotationsByPageAndJumps() throws Exception {
		ViewerActivity a = open();
		NavigationTab tab = tab(a, 2);
		AnnotationsListView list = find(tab, AnnotationsListView.class);
		// The condition is that the list has an adapter with at least one group, since the
		// comments are listed after the pane is shown.
		settle(200, 10000, () -> list.getExpandableListAdapter() != null && list.getGroupCount() > 0);
		// One group for the one page that has a note, holding one child.
		assertEquals(1, list.getGroupCount());
		list.expandGroup(0);
		settle(100);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		// performItemClick on an ExpandableListView takes a flat position, so the packed position
		// of group 0, child 0 is converted first.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// the label's afternoon modification time is on the 12-hour clock
		String label = find(row, TextView.class).getText().toString();
		// startsWith, because the label may hold more text after the time.
		assertTrue(label, label.startsWith("03/07/24 03:04:05 PM"));
		list.performItemClick(row, flat, list.getExpandableListAdapter().getChildId(0, 0));
		settle(500);
		assertEquals(2, a.getViewer().getCurrentPage());
	}

	@Test
	public void reflowShowsPageTextAndPagesThroughIt() throws Exception {
		ViewerActivity a = open();
		menu(a, R.id.optionsmenureflow);
		TextReflowLayout reflow = find(a.getWindow().getDecorView(), TextReflowLayout.class);
		assertNotNull(reflow);
		// The condition uses the second page's text; the first page's text is then checked once
		// the second has appeared.
		settle(200, 10000, () -> allText(reflow).contains(TEXT[1]));
		assertTrue(allText(reflow).contains(TEXT[0]));
		TextView pages = (TextView) a.findViewById(R.id.reflowOverlayPages);
		// The overlay shows the current page over the page count, starting on page 1 of 2.
		assertEquals("1/2", pages.getText().toString());

		a.findViewById(R.id.reflowOverlayNext).performClick();
		settle(500);
		assertEquals("2/2", pages.getText().toString());

		// back to the page view, on the page paged to in reflow
		menu(a, R.id.optionsmenucontinuous);
		settle(500);
		assertEquals(2, a.getViewer().getCurrentPage());
	}

	/**
	 * Depth first: a view's own text when it is a TextView, then its children's when it is a
	 * group, each text followed by a newline.
	 */
	private static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(allText(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void sendOffersAReadableCopyOfAStreamedDocument() throws Exception {
		acceptEula();
		File doc = writeDocument();
		// A content URI instead of a file path, so the activity must read the document through the
		// content resolver, whose shadow serves the written file's bytes for it.
		Uri uri = Uri.parse("content://test.provider/doc.pdf");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new FileInputStream(doc));
		Intent view = new Intent(Intent.ACTION_VIEW, uri);
		view.setClassName(RuntimeEnvironment.getApplication(), ViewerActivity.class.getName());
		ViewerActivity a = start(view).get();
		settleOpen(a);

		menu(a, R.id.optionsmenusend);
		// The condition is that a started activity is queued on the activity's shadow, with 10000
		// ms as the limit.
		settle(200, 10000, () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the SEND intent in EXTRA_INTENT, and that intent carries the
		// attachment in EXTRA_STREAM.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment URI's path is opened as a local file; its two pages and its first outline
		// title show it is a copy of the streamed document.
		try (PDDocument copy = Loader.loadPDF(new File(attachment.getPath()))) {
			assertEquals(2, copy.getNumberOfPages());
			assertEquals("Chapter", copy.getDocumentCatalog().getDocumentOutline().getFirstChild().getTitle());
		}
	}
}
