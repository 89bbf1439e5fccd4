package com.solvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric the way Android does, lets it settle, prints what it shows and
 * writes a PNG of the window. Not part of the plain test run; run it as
 * mvn -q test -Dtest=Start [-Dpdf=FILE] [-Dactivity=viewer|notes] [-Dpng=FILE] [-Dsettle=MILLIS]
 * With -Dpdf the activity gets an ACTION_VIEW intent for the file, otherwise none (a launcher
 * start). A first run shows the EULA: it is accepted unless -Deula=refuse. The app's classes are
 * reached by name, so this compiles whatever part of the app is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String pdf = System.getProperty("pdf", "");
		String which = System.getProperty("activity", "viewer");
		String cls = "notes".equals(which) ? "com.solvalio.TempActivity" : "com.solvalio.activities.viewer.ViewerActivity";
		long settle = Long.parseLong(System.getProperty("settle", "4000"));
		File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (!pdf.isEmpty())
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pdf).getAbsoluteFile()));
		intent.setClassName(RuntimeEnvironment.getApplication(), cls);

		@SuppressWarnings("unchecked")
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup().get();
		settle(a, 500);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getClass().getName().endsWith(".EulaDialog")) {
			boolean refuse = "refuse".equals(System.getProperty("eula"));
			System.out.println("EULA shown: " + (refuse ? "refused" : "accepted"));
			String button = refuse ? "eulaRefuseButton" : "eulaAcceptButton";
			((Button) d.findViewById(a.getResources().getIdentifier(button, "id", a.getPackageName()))).performClick();
		}
		settle(a, settle);

		Class<? extends View> pdfView = Class.forName("com.solvalio.viewer.PdfView").asSubclass(View.class);
		View view = find(a.getWindow().getDecorView(), pdfView);
		Object doc = view == null ? null : call(view, "getDocument");
		System.out.println("activity: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
		System.out.println("title: " + a.getTitle());
		System.out.println("pages: " + (doc != null ? call(doc, "getPageCount") : 0));
		System.out.println("current page: " + (view != null ? call(view, "getCurrentPage") : 0));

		View root = a.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
		} else {
			System.out.println("screenshot: none, the window has no size");
		}
	}

	private static Object call(Object target, String method) throws Exception {
		Method m = target.getClass().getMethod(method);
		return m.invoke(target);
	}

	/**
	 * Runs the main looper while background loading and rendering go on, and draws the window after
	 * each round as the display does on Android (Robolectric draws no frames itself; pages queue their
	 * tile renders while they draw).
	 */
	private static void settle(Activity a, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			View root = a.getWindow().getDecorView();
			if (root.getWidth() > 0 && root.getHeight() > 0)
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			Thread.sleep(25);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}
}
