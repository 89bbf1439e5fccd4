/*
 * Robolectric tests of TempActivity's NotesView. Each test writes a PDF into
 * ViewUtils.getExternalDir, opens it by clicking the toolbar's folder button and picking the file
 * in the FileBrowserDialog list, then drives tools, dialogs and form widgets with made-up touch
 * events. It checks the page model's annotations, the form field values or the saved file. Touches
 * are given in screen pixels, and page units are those pixels divided by notes.getZoom(), which is
 * how every expected size and offset is worked out. openThroughFolder sets the activity and notes
 * fields that every other helper reads, so it has to run first in each test. Documents are built
 * with PDFBox, keys with the JDK and Bouncy Castle, and saved files are reloaded with PDFBox to
 * check what was written.
 */
package com.solvalio.activities.viewer;

import static com.solvalio.activities.viewer.ViewerHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.content.DialogInterface;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.solvalio.TempActivity;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.TrustedCertificates;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.ChoiceField;
import com.solvalio.android.pdf.forms.RadioGroupField;
import com.solvalio.android.pdf.forms.RadioField;
import com.solvalio.android.pdf.upload.FormValueField;
import com.solvalio.android.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TypewriterAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.NotesView;
import com.solvalio.notes.javascript.ScriptPdf;
import com.solvalio.notes.defaults.FreeTextDefaults;
import com.solvalio.notes.defaults.TextDefaults;
import com.solvalio.viewer.dialogs.TextInputDialog;
import com.solvalio.viewer.dialogs.files.SaveFileDialog;
import com.solvalio.notes.dialog.ColorPickerDialog;
import com.solvalio.notes.dialog.KeyStoreDialog;
import com.solvalio.notes.dialog.SignatureStatusDialog;
import com.solvalio.notes.options.AnnotationOptionsDialog;
import com.solvalio.notes.options.BasePropertiesDialog;
import com.solvalio.notes.views.priv.ColorButton;
import com.solvalio.notes.views.ToolbarNotes;
import com.solvalio.viewer.dialogs.files.FileBrowserDialog;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.time.Duration;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * TempActivity, the notes host: a PDF opened through the toolbar's folder button, annotations
 * made with the tools, edited through their dialogs, form fields, signing and saving.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

	/**
	 * Both fields are replaced on each openThroughFolder call, so a test that opens a second file
	 * goes on with a new activity and view.
	 */
	private TempActivity activity;
	private NotesView notes;

	/** Starts TempActivity and opens the file through the folder button's file chooser. */
	private void openThroughFolder(File pdf) throws Exception {
		activity = Robolectric.buildActivity(TempActivity.class).setup().get();
		notes = activity.notesView;
		settle(300);
		// The folder button shows the file chooser; the cast fails the test when the latest dialog
		// is of another kind.
		notes.getToolbar().getFolderButton().performClick();
		settle(100);
		FileBrowserDialog chooser = (FileBrowserDialog) latestDialog();
		ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
		// The search starts at row 1, so row 0 is never picked, and when names repeat the last
		// matching row wins.
		int row = -1;
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (((File) list.getAdapter().getItem(i)).getName().equals(pdf.getName()))
				row = i;
		assertTrue("file listed", row > 0);
		// A null view is passed, and the position doubles as the id.
		list.performItemClick(null, row, row);
		// The open is finished when a document is set and a page is current, with 20000 ms as the
		// limit, and a further pause follows.
		settle(300, 20000, () -> notes.getDocument() != null && notes.getCurrentPage() > 0);
		settle(500);
	}

	private File writeTestPdf(String name) throws Exception {
		// The file is written into the same directory the chooser is expected to list in
		// openThroughFolder.
		File dir = ViewUtils.getExternalDir();
		dir.mkdirs();
		return writePdf(new File(dir, name), null);
	}

	private static MotionEvent ev(long down, long at, int action, float x, float y) {
		// Metastate 0; callers give every event of one gesture the same down time.
		return MotionEvent.obtain(down, at, action, x, y, 0);
	}

	/** A drag on the page from (x0,y0) to (x1,y1). */
	private void drag(PageView page, float x0, float y0, float x1, float y1) {
		// One down, a move to the midpoint and a move to the end 30 ms apart, then an up at the
		// end, so each tool receives a path rather than a single tap.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, x0, y0));
		page.dispatchTouchEvent(ev(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2));
		page.dispatchTouchEvent(ev(t, t + 60, MotionEvent.ACTION_MOVE, x1, y1));
		page.dispatchTouchEvent(ev(t, t + 90, MotionEvent.ACTION_UP, x1, y1));
		settle(200);
	}

	private PageView page1() {
		// getPageViewAt takes an index from 0, while getCurrentPage reports pages from 1.
		return notes.getPageViewAt(0);
	}

	private Vector<AnnotationBase> annotations() {
		// The first page model's annotation list; tests compare its size and last element before
		// and after each action.
		return page1().getPage().getAnnotations();
	}

	/** Letter pages, white, each with its line of text near the top (for the text markup tools). */
	private File writeTextPdf(String name, String... texts) throws Exception {
		// Each string gets its own letter page, 612 by 792 units; 36 pt Helvetica at (72,700) puts
		// the line near the top, where the markup tools' drags are aimed.
		File file = new File(ViewUtils.getExternalDir(), name);
		file.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			for (String text : texts) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 36);
					cs.newLineAtOffset(72, 700);
					cs.showText(text);
					cs.endText();
				}
			}
			doc.save(file);
		}
		return file;
	}

	/** Sampled pixels that differ between two screenshots of the window. */
	private int changed(Bitmap a, Bitmap b) {
		// Every second pixel in each direction is compared, so the count covers about a quarter of
		// the window; b must be at least as large as a.
		int n = 0;
		for (int y = 0; y < a.getHeight(); y += 2)
			for (int x = 0; x < a.getWidth(); x += 2)
				if (a.getPixel(x, y) != b.getPixel(x, y))
					n++;
		return n;
	}

	/** The toolbar button that shows the image of that name. */
	private ImageButton button(String image) {
		// The image is loaded at the device's density and compared pixel for pixel (sameAs) with
		// each ImageButton's drawable, so every ImageButton on the bar must hold a BitmapDrawable.
		Bitmap word = ViewUtils.loadDensityBitmap(image, activity, ViewUtils.class);
		ViewGroup bar = (ViewGroup) notes.getToolbar();
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton && word != null
					&& ((BitmapDrawable) ((ImageButton) bar.getChildAt(i)).getDrawable()).getBitmap().sameAs(word))
				return (ImageButton) bar.getChildAt(i);
		// A null bitmap never matches, so an image that cannot be loaded also ends here.
		throw new AssertionError("no button shows " + image);
	}

	@Test
	public void toolbarFindNextAndPreviousStepThroughMatches() throws Exception {
		openThroughFolder(writeTextPdf("find.pdf", "alpha beta", "beta gamma"));
		notes.getToolbar().getFindButton().performClick();
		EditText field = find(notes, EditText.class);
		ViewGroup bar = (ViewGroup) field.getParent();
		// Previous and next are taken by their position next to the text field in its parent.
		ImageButton prev = (ImageButton) bar.getChildAt(1);
		ImageButton next = (ImageButton) bar.getChildAt(2);
		field.setText("beta");

		next.performClick();
		// The condition is that the latest dialog is no longer showing, so the first search must
		// have shown one.
		settle(200, 10000, () -> !latestDialog().isShowing());
		settle(300);
		// Next finds "beta" on page 1 and then on page 2, and previous goes back to page 1.
		assertEquals(1, notes.getCurrentPage());

		next.performClick();
		settle(500);
		assertEquals(2, notes.getCurrentPage());

		prev.performClick();
		settle(500);
		assertEquals(1, notes.getCurrentPage());
	}

	@Test
	public void eachToolMakesItsAnnotationAndItShows() throws Exception {
		openThroughFolder(writeTextPdf("text.pdf", "Hello notes"));
		// the page is shown below zoom 1, where the note icons' scale shrinks with the zoom
		assertTrue(notes.getZoom() < 1);
		// Expected scale: 30 dp in pixels over 20, times the zoom; for example at density 1 and
		// zoom 0.8 that is 30 / 20 * 0.8 = 1.2.
		assertEquals(ViewUtils.dpToPx(30, activity) / 20f * notes.getZoom(), ViewUtils.computeScale(notes), 0.01f);
		// each button found by its image, whose name and word say what the tool makes
		Object[][] tools = { { button("square"), "SquareAnnotation" }, { button("circle"), "CircleAnnotation" },
				{ button("line"), "LineAnnotation" }, { button("ink"), "InkAnnotation" },
				{ button("pen"), "InkAnnotation" }, { button("stickynote"), "TextAnnotation" },
				{ button("freetext"), "FreeTextAnnotation" }, { button("typewriter"), "TypewriterAnnotation" },
				{ button("texthighlight"), "HighlightAnnotation" }, { button("underline"), "HighlightAnnotation" },
				{ button("strikeout"), "HighlightAnnotation" } };
		// Each tool is used once, and after each use the count, the class of the newest annotation
		// and a change on screen are checked.
		for (int i = 0; i < tools.length; i++) {
			String expected = (String) tools[i][1];
			boolean markup = expected.equals("HighlightAnnotation");
			int before = annotations().size();
			Bitmap shotBefore = screenshot(activity);
			((View) tools[i][0]).performClick();
			// Markup tools drag across the text line from (20 + 10i, 20) to (200, 75); the other
			// tools drag 70 pixels wide and 18 tall on one of eight rows, y = 90 + 22 * (i % 8),
			// so i = 9 gives y = 112.
			float y = markup ? 20 : 90 + 22 * (i % 8);
			drag(page1(), 20 + 10 * i, y, markup ? 200 : 90 + 10 * i, markup ? 75 : y + 18);
			settle(1200);
			// A dialog still showing after a tool is used is dismissed, so it does not take the
			// next click and drag.
			Dialog d = latestDialog();
			if (d != null && d.isShowing())
				d.dismiss();
			settle(300);
			assertEquals(expected, before + 1, annotations().size());
			assertEquals(expected, annotations().lastElement().getClass().getSimpleName());
			// More than 20 sampled pixels must differ, so the new annotation was drawn.
			assertTrue(expected + " shows", changed(shotBefore, screenshot(activity)) > 20);
		}
		// free text and typewriter text take the font, size and text colour of their defaults
		for (AnnotationBase a : annotations())
			if (a instanceof FreeTextAnnotation) {
				boolean typewriter = a instanceof TypewriterAnnotation;
				// TextDefaults apply to typewriter annotations and FreeTextDefaults to the other
				// free text ones.
				assertEquals(typewriter ? TextDefaults.textColor : FreeTextDefaults.textColor, ((FreeTextAnnotation) a).getTextColor());
				assertEquals(typewriter ? TextDefaults.fontSize : FreeTextDefaults.fontSize, ((FreeTextAnnotation) a).getFontSize(), 0f);
			}
		// the last markup covers the text line ("Hello notes", 36 pt at 72,700) up to its end
		RectF markup = annotations().lastElement().getBounds();
		// Top measured from the page's top edge: 792 - 700 = 92 down to the baseline, less 36 *
		// 0.75 = 27 for the glyph height, about 65, within 10 units.
		assertEquals(792 - 700 - 36 * 0.75f, markup.top, 10f);
		// 72, where the line starts, plus 181 for the length of the text, within 3 units.
		assertEquals(72 + 181, markup.right, 3f);
		// the note tool's square spans the drag (20,90)-(90,108), in page units
		AnnotationBase square = annotations().get(annotations().size() - tools.length);
		assertEquals(70 / notes.getZoom(), square.getBounds().width(), 1f);
		assertEquals(18 / notes.getZoom(), square.getBounds().height(), 1f);
	}

	/** A long press on the page at (x,y): down, the long-press timeout passes, up. */
	private void longPress(PageView page, float x, float y) {
		// Idling 1500 ms of main looper time lets the long-press timeout pass between down and up;
		// the up takes the uptime that idleFor has moved on.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, x, y));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		page.dispatchTouchEvent(ev(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y));
		settle(200);
	}

	/** Draws a square with the note tool from (100,100) to (200,180) and returns it. */
	private PdfAnnotation drawSquare() {
		((ToolbarNotes) notes.getToolbar()).getNoteButton().performClick();
		// Drawn at (100,100) to (200,180) in pixels, so the later drags and long presses at
		// (150,140) and (160,170) land inside it.
		drag(page1(), 100, 100, 200, 180);
		return (PdfAnnotation) annotations().lastElement();
	}

	@Test
	public void squareIsMovedResizedRecolouredCommentedAndDeleted() throws Exception {
		openThroughFolder(writeTestPdf("edit.pdf"));
		float zoom = notes.getZoom();
		PdfAnnotation square = drawSquare();
		RectF start = new RectF(square.getBounds());

		// dragging the middle moves it
		drag(page1(), 150, 140, 170, 170);
		// A drag of 20 by 30 pixels that starts inside the square moves it by 20 / zoom and 30 /
		// zoom page units and keeps its width.
		assertEquals(start.left + 20 / zoom, square.getBounds().left, 1f);
		assertEquals(start.top + 30 / zoom, square.getBounds().top, 1f);
		assertEquals(start.width(), square.getBounds().width(), 0.5f);

		// dragging the bottom right corner resizes it
		RectF moved = new RectF(square.getBounds());
		// After the move the bottom right corner is near (220,210), so a drag from (218,208) grabs
		// it; moving it 30 by 20 pixels grows the square by 30 / zoom by 20 / zoom, and its left
		// side stays put.
		drag(page1(), 218, 208, 248, 228);
		assertEquals(moved.left, square.getBounds().left, 0.5f);
		assertEquals(moved.width() + 30 / zoom, square.getBounds().width(), 1f);
		assertEquals(moved.height() + 20 / zoom, square.getBounds().height(), 1f);

		// long press: options, then properties: another colour and a comment
		longPress(page1(), 160, 170);
		AnnotationOptionsDialog options = (AnnotationOptionsDialog) latestDialog();
		assertTrue(options.isShowing());
		// The dialog's own click handler is called with row 1, which belongs to the properties
		// view passed.
		options.onItemClick(null, options.getPropertiesView(), 1, 1);
		BasePropertiesDialog props = (BasePropertiesDialog) latestDialog();
		assertTrue(props.isShowing());
		props.getColorButton().performClick();
		ColorPickerDialog picker = (ColorPickerDialog) latestDialog();
		ColorButton swatch = find(picker.getWindow().getDecorView(), ColorButton.class);
		// The first swatch's colour is kept; it is later compared with the alpha byte masked off
		// by & 0xffffff.
		int picked = swatch.getColor();
		swatch.performClick();
		settle(100);
		// Robolectric's TabHost shadow does not attach tab content; the real TabHost adds the
		// note tab's view to its content frame, as done here
		props.getTabHost().setCurrentTab(1);
		((ViewGroup) props.getTabHost().findViewById(android.R.id.tabcontent)).addView(props.getTabHost().getCurrentView());
		props.getNoteEdit().setText("a comment");
		props.getSetButton().performClick();
		settle(200);
		assertEquals(picked & 0xffffff, square.getAnnotationColor() & 0xffffff);
		assertEquals("a comment", square.getContents());

		// long press again: delete
		longPress(page1(), 160, 170);
		options = (AnnotationOptionsDialog) latestDialog();
		// Row 2 belongs to the delete view passed.
		options.onItemClick(null, options.getDeleteView(), 2, 2);
		settle(200);
		assertFalse(annotations().contains(square));
	}

	@Test
	public void lineEndIsDraggedAndWholeLineMoved() throws Exception {
		openThroughFolder(writeTestPdf("line.pdf"));
		float zoom = notes.getZoom();
		((ToolbarNotes) notes.getToolbar()).getTextButton().performClick();
		drag(page1(), 100, 100, 200, 150);
		// The text button's drag makes a LineAnnotation from the drag's start to its end; its ends
		// are read in page units, so a 100 pixel drag gives x2 - x1 = 100 / zoom.
		LineAnnotation line = (LineAnnotation) annotations().lastElement();
		float x1 = line.getX1(), y1 = line.getY1(), x2 = line.getX2(), y2 = line.getY2();
		assertEquals(100 / zoom, x2 - x1, 1f);

		// the end point follows a drag that starts on it; the start stays
		drag(page1(), 200, 150, 230, 180);
		assertEquals(x1, line.getX1(), 0.1f);
		assertEquals(x2 + 30 / zoom, line.getX2(), 1f);
		assertEquals(y2 + 30 / zoom, line.getY2(), 1f);

		// a drag from the middle moves both ends
		drag(page1(), 165, 140, 175, 160);
		// The middle of the line, near (165,140), is grabbed and moved by 10 by 20 pixels, so both
		// ends move by that in page units; x2 moved 30 earlier and 10 now, giving x2 + 40 / zoom.
		assertEquals(x1 + 10 / zoom, line.getX1(), 1f);
		assertEquals(y1 + 20 / zoom, line.getY1(), 1f);
		assertEquals(x2 + 40 / zoom, line.getX2(), 1f);
	}

	@Test
	public void cancellingNewNoteRemovesItAndWidthMustBeInRange() throws Exception {
		openThroughFolder(writeTestPdf("cancel.pdf"));
		int before = annotations().size();

		// the sticky note tool opens its dialog at once; cancelling it drops the new note
		((ToolbarNotes) notes.getToolbar()).getStampButton().performClick();
		drag(page1(), 100, 100, 110, 110);
		// The note is on the page as soon as the drag ends, before its dialog is answered.
		assertEquals(before + 1, annotations().size());
		Dialog d = latestDialog();
		assertTrue(d.isShowing());
		// The dialog is cancelled rather than dismissed, and cancelling is what removes the new
		// note.
		d.cancel();
		settle(200);
		assertEquals(before, annotations().size());

		// a properties dialog keeps its width when it is emptied or set out of range
		PdfAnnotation square = drawSquare();
		// The properties dialog is built directly for the first page view instead of being reached
		// through a long press.
		BasePropertiesDialog props = (BasePropertiesDialog) notes.createPageDialogWithOptions(
				notes.getPageViews().get(0), false);
		props.show();
		EditText width = props.getWidthEdit();
		String old = width.getText().toString();
		// as typed: the edits go through the field's editable
		width.getText().replace(0, old.length(), "");
		// Emptying the width is refused and the old text stays.
		assertEquals(old, width.getText().toString());
		width.getText().replace(0, old.length(), "101");
		// 101 is refused as well; then 7 is accepted and applied to the square with the Set
		// button.
		assertEquals(old, width.getText().toString());
		width.getText().replace(0, old.length(), "7");
		props.getSetButton().performClick();
		assertEquals(7f, square.getLineWidth(), 0f);
	}

	/** Widget rectangles of the form PDF, in page units from the bottom left. */
	private static final PDRectangle NAME = new PDRectangle(50, 650, 300, 40), AGREE = new PDRectangle(50, 550, 40, 40),
			RADIO_A = new PDRectangle(50, 450, 40, 40), RADIO_B = new PDRectangle(150, 450, 40, 40),
			COLOUR = new PDRectangle(50, 350, 200, 40);

	/** A button widget with the on and off appearances. */
	private static PDAnnotationWidget button(PDDocument doc, PDPage page, PDRectangle r, String on) throws Exception {
		// The normal appearance has two states, the given on name and Off, each an empty stream,
		// and the widget starts in Off, so the field starts unset.
		PDAnnotationWidget w = new PDAnnotationWidget();
		w.setRectangle(r);
		w.setPage(page);
		COSDictionary normal = new COSDictionary();
		normal.setItem(COSName.getPDFName(on), new PDAppearanceStream(doc).getCOSObject());
		normal.setItem(COSName.Off, new PDAppearanceStream(doc).getCOSObject());
		PDAppearanceDictionary ap = new PDAppearanceDictionary();
		ap.getCOSObject().setItem(COSName.N, normal);
		w.setAppearance(ap);
		w.setAppearanceState("Off");
		// Added to the page's annotations so the widget is on the page as well as in its field.
		page.getAnnotations().add(w);
		return w;
	}

	/** One page with a text field, a check box, a radio group of two and a combo box. */
	private File writeFormPdf(String name) throws Exception {
		File file = new File(ViewUtils.getExternalDir(), name);
		file.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources dr = new PDResources();
			// The default appearance string refers to this Helv resource name.
			dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(dr);
			form.setDefaultAppearance("/Helv 12 Tf 0 g");

			PDTextField text = new PDTextField(form);
			text.setPartialName("name");
			text.getWidgets().get(0).setRectangle(NAME);
			text.getWidgets().get(0).setPage(page);
			page.getAnnotations().add(text.getWidgets().get(0));
			form.getFields().add(text);

			PDCheckBox box = new PDCheckBox(form);
			box.setPartialName("agree");
			// The check box's on-state is "Yes" and the radio widgets' on-states are "a" and "b",
			// the values value() reports once they are tapped.
			box.setWidgets(java.util.List.of(button(doc, page, AGREE, "Yes")));
			form.getFields().add(box);

			PDRadioButton radio = new PDRadioButton(form);
			radio.setPartialName("pick");
			radio.setWidgets(java.util.List.of(button(doc, page, RADIO_A, "a"), button(doc, page, RADIO_B, "b")));
			form.getFields().add(radio);

			PDComboBox combo = new PDComboBox(form);
			combo.setPartialName("colour");
			// Options in this order, so position 2 in the choice list is blue.
			combo.setOptions(java.util.List.of("red", "green", "blue"));
			combo.getWidgets().get(0).setRectangle(COLOUR);
			combo.getWidgets().get(0).setPage(page);
			page.getAnnotations().add(combo.getWidgets().get(0));
			form.getFields().add(combo);
			doc.save(file);
		}
		return file;
	}

	/** A tap in the middle of a widget rectangle (page units) on page 1. */
	private void tapWidget(PDRectangle r) {
		float zoom = notes.getZoom();
		// Page units to screen: x = (left + width / 2) * zoom and y = (792 - bottom - height / 2)
		// * zoom, turning the y axis over for a 792-unit letter page; NAME at zoom 0.5 gives (100,
		// 61).
		float x = (r.getLowerLeftX() + r.getWidth() / 2) * zoom, y = (792 - r.getLowerLeftY() - r.getHeight() / 2) * zoom;
		long t = SystemClock.uptimeMillis();
		page1().dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, x, y));
		page1().dispatchTouchEvent(ev(t, t + 50, MotionEvent.ACTION_UP, x, y));
		// 500 ms of main looper time is idled so that tap handling that is delayed also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(300);
	}

	/** The value of the document's form field with this name. */
	private String value(String name) {
		// Fields are matched by full name; the value comes from the first type that matches in
		// this order, and any other field is cast to a choice field.
		for (Object f : notes.getDocument().getAcroForm().getFields())
			if (name.equals(((AcroField) f).getFullName())) {
				if (f instanceof FormValueField)
					return ((FormValueField) f).getValue();
				if (f instanceof RadioGroupField)
					return ((RadioGroupField) f).getValue();
				if (f instanceof RadioField)
					return ((RadioField) f).findRealField();
				return ((ChoiceField) f).getFirstValue();
			}
		throw new AssertionError("no field " + name);
	}

	@Test
	public void formFieldsAreFilledByTouch() throws Exception {
		openThroughFolder(writeFormPdf("form.pdf"));

		// text field: a tap opens the text input dialog
		tapWidget(NAME);
		TextInputDialog input = (TextInputDialog) latestDialog();
		assertTrue(input.isShowing());
		// The dialog's first EditText and first Button are used as the input and its confirmation.
		find(input.getWindow().getDecorView(), EditText.class).setText("Ada");
		find(input.getWindow().getDecorView(), Button.class).performClick();
		settle(200);
		assertEquals("Ada", value("name"));

		// check box and radio buttons toggle
		tapWidget(AGREE);
		// Ticking the box sets its on-state name; the radio group follows whichever widget was
		// tapped last.
		assertEquals("Yes", value("agree"));
		tapWidget(RADIO_B);
		assertEquals("b", value("pick"));
		tapWidget(RADIO_A);
		assertEquals("a", value("pick"));

		// combo box: a choice picked in the choice dialog
		tapWidget(COLOUR);
		Dialog choice = latestDialog();
		assertTrue(choice.isShowing());
		ListView list = find(choice.getWindow().getDecorView(), ListView.class);
		// Position 2 is "blue", the third option.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		settle(200);
		Button ok = find(choice.getWindow().getDecorView(), Button.class);
		// The confirming button is pressed only when one is found and the dialog is still open
		// after the choice.
		if (ok != null && choice.isShowing())
			ok.performClick();
		settle(200);
		assertEquals("blue", value("colour"));
	}

	@Test
	public void documentScriptsAskFirstThenRunAndTotalTypedValues() throws Exception {
		// Three fields, a = 1, b = 2 and total = 3, where total's calculate action sums a and b,
		// plus an open script that raises an alert.
		File pdf = ScriptPdf.write(new File(ViewUtils.getExternalDir(), "scripted.pdf"), "app.alert('Scripts on');", new int[] { 2 },
				"/T (a) /V (1)", "/T (b) /V (2)",
				"/T (total) /V (3) /AA << /C " + ScriptPdf.js("AFSimple_Calculate('SUM', new Array('a', 'b'));") + " >>");
		openThroughFolder(pdf);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Before the document's scripts run, a dialog asks whether to enable them, with the
		// enablejs string as its message.
		assertEquals(StringProvider.getString("enablejs"), shadowOf(ask).getMessage().toString());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting lets the open script run, and its alert is the next dialog to replace the
		// question.
		settle(300, 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Scripts on", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(300);

		// The tap lands at (72,700,200,24) in page units; typing 1234.5 there makes total 1234.5 +
		// 2 = 1236.5, so this is field a's widget.
		tapWidget(new PDRectangle(72, 700, 200, 24));
		TextInputDialog input = (TextInputDialog) latestDialog();
		find(input.getWindow().getDecorView(), EditText.class).setText("1234.5");
		find(input.getWindow().getDecorView(), Button.class).performClick();
		settle(300, 10000, () -> "1236.5".equals(value("total")));
		assertEquals("1236.5", value("total"));
	}

	/** Writes a PKCS#12 file with a self-signed RSA key under the alias "me"; returns its certificate. */
	private static X509Certificate writeKeyStore(File file, String password) throws Exception {
		// A 2048-bit RSA pair whose certificate has the same issuer and subject name, valid from a
		// day before now until 365 days after, with the current time in ms as serial number.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		X500Name name = new X500Name("CN=Notes Test");
		long now = System.currentTimeMillis();
		X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
				new Date(now + 86400000L * 365), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// load(null, null) makes an empty store, which must happen before entries can be set.
		ks.load(null, null);
		// The same password protects the key entry and the file, and it is what the key store
		// dialog is given later.
		ks.setKeyEntry("me", pair.getPrivate(), password.toCharArray(), new Certificate[] { cert });
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			ks.store(out, password.toCharArray());
		}
		return cert;
	}

	/** The text of every TextView under the view. */
	private static String allText(View v) {
		// A TextView's text ends the recursion; a group adds its children's text in order, each
		// followed by a newline.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(allText(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void signatureFieldIsDraggedOutSignedAndReportedValid() throws Exception {
		openThroughFolder(writeTestPdf("sign.pdf"));
		File p12 = new File(ViewUtils.getExternalDir(), "me.p12");
		X509Certificate cert = writeKeyStore(p12, "secret");
		// the signer's certificate is one the device trusts
		TrustedCertificates.getTrustedCertificates().put(TrustedCertificates.computeKey(cert), cert);

		((ToolbarNotes) notes.getToolbar()).getSignatureButton().performClick();
		// The field is dragged out from (60,60) to (200,120) in pixels, after which the key store
		// dialog is expected.
		drag(page1(), 60, 60, 200, 120);
		KeyStoreDialog keys = (KeyStoreDialog) latestDialog();
		assertTrue(keys.isShowing());
		keys.getPathField().setText(p12.getPath());
		keys.getPasswordField().setText("secret");
		keys.getAliasField().setText("me");
		// The dialog's first Button starts the signing with the path, password and alias entered.
		find(keys.getWindow().getDecorView(), Button.class).performClick();

		// the signed copy is written beside the file and opened
		File signed = new File(ViewUtils.getExternalDir(), "sign_signed.pdf");
		// Signing is finished when the open document's source is the signed file and a page is
		// current, with 30000 ms as the limit.
		settle(500, 30000, () -> notes.getDocument() != null && notes.getDocument().getSource().getName().equals(signed.getName())
				&& notes.getCurrentPage() > 0);
		settle(500);
		assertTrue(signed.length() > 0);

		// a tap on the signed field shows its status
		long t = SystemClock.uptimeMillis();
		// (130,90) is the middle of the field dragged from (60,60) to (200,120).
		page1().dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 130, 90));
		page1().dispatchTouchEvent(ev(t, t + 50, MotionEvent.ACTION_UP, 130, 90));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(300);
		SignatureStatusDialog status = (SignatureStatusDialog) latestDialog();
		assertTrue(status.isShowing());
		String report = allText(status.getWindow().getDecorView());
		assertTrue(report, report.contains("The signature is valid."));
	}

	@Test
	public void savedAsNewFileReopensWithItsChangesAndNewBlankDocument() throws Exception {
		openThroughFolder(writeFormPdf("tosave.pdf"));
		tapWidget(AGREE);
		PdfAnnotation square = drawSquare();
		RectF bounds = new RectF(square.getBounds());
		((ToolbarNotes) notes.getToolbar()).getInkButton().performClick();
		// A single drag, which is why the saved file is expected to hold one stroke.
		drag(page1(), 250, 300, 350, 380);
		settle(1200);

		// save, then "save as" with a new name
		ToolbarNotes bar = (ToolbarNotes) notes.getToolbar();
		bar.getSaveButton().performClick();
		// Save first shows a question, and the negative button is the answer that leads on to the
		// save-as dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(200);
		SaveFileDialog saveAs = (SaveFileDialog) latestDialog();
		find(saveAs.getWindow().getDecorView(), EditText.class).setText("copy.pdf");
		// The dialog's first ImageButton confirms the name.
		find(saveAs.getWindow().getDecorView(), ImageButton.class).performClick();
		File copy = new File(ViewUtils.getExternalDir(), "copy.pdf");
		// Saving is finished when copy.pdf has bytes and a document with a current page is open,
		// with 20000 ms as the limit.
		settle(500, 20000, () -> copy.length() > 0 && notes.getDocument() != null && notes.getCurrentPage() > 0);
		settle(500);

		// the copy, opened again, has the square and the ticked box
		openThroughFolder(copy);
		assertEquals("copy.pdf", notes.getDocument().getSource().getName());
		PdfAnnotation reopened = null;
		for (AnnotationBase a : annotations())
			if (a.getClass().getSimpleName().equals("SquareAnnotation"))
				reopened = (PdfAnnotation) a;
		assertNotNull(reopened);
		// Left and bottom must match within half a unit after the file round trip.
		assertEquals(bounds.left, reopened.getBounds().left, 0.5f);
		assertEquals(bounds.bottom, reopened.getBounds().bottom, 0.5f);
		assertEquals("Yes", value("agree"));
		// the ink's strokes were saved in its own dictionary
		try (PDDocument saved = Loader.loadPDF(copy)) {
			// The page tree must hold no InkList; each Ink annotation's InkList has one entry per
			// stroke, one in all here.
			assertFalse(saved.getPages().getCOSObject().containsKey(COSName.INKLIST));
			int strokes = 0;
			for (PDAnnotation a : saved.getPage(0).getAnnotations())
				if (a.getSubtype().equals("Ink"))
					strokes += ((COSArray) a.getCOSObject().getDictionaryObject(COSName.INKLIST)).size();
			assertEquals(1, strokes);
		}

		// a new blank document: one letter-size page
		Object saved = notes.getDocument();
		((ToolbarNotes) notes.getToolbar()).getNewDocumentButton().performClick();
		// The new document must be a different object from the one open before the click.
		settle(500, 10000, () -> notes.getDocument() != null && notes.getDocument() != saved && notes.getCurrentPage() > 0);
		assertEquals(1, notes.getDocument().getPageCount());
		// 612 units is the width of a letter page.
		assertEquals(612f, notes.getDocument().getPage(0).getCropBox().width(), 0.5f);
		assertEquals(0, notes.getDocument().getPage(0).getAnnotations().size());
	}

}
