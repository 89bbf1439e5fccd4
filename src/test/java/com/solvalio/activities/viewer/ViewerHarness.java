package com.solvalio.activities.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts ViewerActivity the way Android does and lets it settle; writes the test PDFs.
 */
public class ViewerHarness {
	/** Page fills of the test PDF: page 1 red, page 2 blue. */
	public static final float[][] PAGE_COLOURS = { { 1, 0, 0 }, { 0, 0, 1 } };

	/** The link on page 1 (to page 2), in page units. */
	public static final PDRectangle LINK = new PDRectangle(100, 600, 200, 100);

	/**
	 * A two-page letter-size PDF, each page filled with its colour; page 1 links to page 2. With a
	 * user password it is encrypted (RC4 128).
	 */
	public static File writePdf(File file, String userPassword) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage[] pages = new PDPage[PAGE_COLOURS.length];
			for (int i = 0; i < pages.length; i++) {
				pages[i] = new PDPage(PDRectangle.LETTER);
				doc.addPage(pages[i]);
				try (PDPageContentStream cs = new PDPageContentStream(doc, pages[i])) {
					cs.setNonStrokingColor(PAGE_COLOURS[i][0], PAGE_COLOURS[i][1], PAGE_COLOURS[i][2]);
					cs.addRect(0, 0, 612, 792);
					cs.fill();
				}
			}
			PDAnnotationLink link = new PDAnnotationLink();
			link.setRectangle(LINK);
			PDPageFitDestination dest = new PDPageFitDestination();
			dest.setPage(pages[1]);
			PDActionGoTo goTo = new PDActionGoTo();
			goTo.setDestination(dest);
			link.setAction(goTo);
			pages[0].getAnnotations().add(link);
			if (userPassword != null) {
				StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + userPassword, userPassword,
						new AccessPermission());
				policy.setEncryptionKeyLength(128);
				policy.setPreferAES(false);
				doc.protect(policy);
			}
			doc.save(file, CompressParameters.NO_COMPRESSION);
		}
		return file;
	}

	/** Marks the EULA accepted and this version's what's-new as seen, as after a first run. */
	public static void acceptEula() {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("ViewerActivity", Context.MODE_PRIVATE).edit()
				.putBoolean("acceptedEULA", true).putInt("savedversion", Integer.MAX_VALUE).commit();
	}

	/** An ACTION_VIEW intent for the file, as another app sends it. */
	public static Intent viewIntent(File pdf) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
		intent.setClassName(RuntimeEnvironment.getApplication(), ViewerActivity.class.getName());
		return intent;
	}

	/** The activity whose window settle draws, as the display would. */
	private static Activity onScreen;

	public static ActivityController<ViewerActivity> start(Intent intent) {
		ActivityController<ViewerActivity> c = Robolectric.buildActivity(ViewerActivity.class, intent);
		c.setup();
		onScreen = c.get();
		return c;
	}

	/**
	 * Runs the main looper while background work (document loading, tile rendering) goes on,
	 * for at least minMillis and until the condition holds or maxMillis pass. Each round draws the
	 * window as the display does on Android (Robolectric draws no frames itself): pages queue their
	 * tile renders while they draw.
	 */
	public static void settle(long minMillis, long maxMillis, java.util.function.BooleanSupplier done) {
		long start = System.currentTimeMillis();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (onScreen != null && !onScreen.isDestroyed())
				screenshot(onScreen);
			long t = System.currentTimeMillis() - start;
			if (t >= maxMillis || (t >= minMillis && done.getAsBoolean()))
				break;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void settle(long millis) {
		settle(millis, millis, () -> true);
	}

	/** Settles until the viewer holds a document with its pages laid out (at most 20 s). */
	public static void settleOpen(ViewerActivity a) {
		settle(300, 20000, () -> a.getViewer() != null && a.getViewer().getDocument() != null
				&& a.getViewer().getCurrentPage() > 0);
		settle(500);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The window content drawn into a bitmap. */
	public static Bitmap screenshot(Activity a) {
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	/** Share of the sampled pixels inside the view's window rectangle that are close to rgb. */
	public static float colourShare(Bitmap bmp, View v, float[] rgb) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		int hits = 0, n = 0;
		for (int y = loc[1] + 4; y < Math.min(bmp.getHeight(), loc[1] + v.getHeight()) - 4; y += 7) {
			for (int x = loc[0] + 4; x < Math.min(bmp.getWidth(), loc[0] + v.getWidth()) - 4; x += 7) {
				int p = bmp.getPixel(x, y);
				n++;
				if (Math.abs(((p >> 16) & 0xff) - rgb[0] * 255) < 60 && Math.abs(((p >> 8) & 0xff) - rgb[1] * 255) < 60
						&& Math.abs((p & 0xff) - rgb[2] * 255) < 60)
					hits++;
			}
		}
		return n == 0 ? 0 : (float) hits / n;
	}

	/** First descendant of the given class, or null. */
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
