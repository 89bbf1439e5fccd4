package com.solvalio.viewer.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.PdfView;

import java.io.File;
import java.io.InputStream;

/**
 * Static helpers for sizing, toasts, page-to-screen rectangle mapping and permission checks shared
 * by the viewer.
 */
public class ViewUtils {
	/**
	 * Shared with ErrorToastRunnable to hold back repeated error toasts; in the code shown it is
	 * written only from the UI thread.
	 */
	static Throwable lastError;
	public static int buttonSize = 50;
	public static int buttonMargin = 45;
	/** Colour swatch size and the height of a dialog button, in dp */
	public static final int COLOR_BUTTON_WIDTH = 40;
	public static final int COLOR_BUTTON_HEIGHT = 30;
	public static int buttonHeight = 48;
	static long lastErrorTime = 0;
	/**
	 * Read once at class load, so getExternalDir keeps returning this first value.
	 */
	private static File externalDir = Environment.getExternalStorageDirectory();
	public static Integer one = new Integer(1);
	/**
	 * Set in the static block from Build.DEVICE when the class loads.
	 */
	public static boolean legacyDevice;
	
	static {
		// Detect devices that are placed in legacy mode.
		String dev = Build.DEVICE;
		if (!ViewUtils.isBlank(dev) && dev.equalsIgnoreCase("GT-N7000") ||
			dev.toLowerCase().equalsIgnoreCase("SGH-I717")) 
		{
				legacyDevice = true;
		} else {
			legacyDevice = false;
		}
	}
	
	public static boolean loggingEnabled = true;
	public static float computeScale(PdfView viewer) {
		// The base factor is 30dp in pixels divided by 20; at density 2.0 that is 60 / 20 = 3.0.
		float scale = dpToPx(30, viewer.getActivity()) / 20f;
		
		// Above zoom 1 the factor is divided by the zoom, so 3.0 at zoom 2 becomes 1.5; below 1 it
		// is multiplied by it, so 3.0 at zoom 0.5 becomes 1.5 too.
		if (viewer.getZoom() > 1) {
			scale *= 1 / viewer.getZoom();
		} else if (viewer.getZoom() < 1) {
			scale *= viewer.getZoom() / 1f;
		}
		return scale;
	}

	public static int dpToPx(int dp, Context context) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
		// Rounds to the nearest pixel; 25dp at density 1.5 is 37.5, which becomes 38.
		return Math.round(px);
	}

	/**
	 * Picks /images/<name><suffix>.png by screen density: low uses 30, high uses 60, xhigh and
	 * above use 80, and anything else uses 40. inDensity is set to match, so the decoder scales
	 * from that density to the screen's. The image is looked up through jar2's resources.
	 */
	public static Bitmap loadDensityBitmap(String name, Context context, Class jar2) {
		DisplayMetrics converter = context.getResources().getDisplayMetrics();
		Bitmap result = null;
		int density = converter.densityDpi;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = density;
		InputStream is = null;
		try {
			if (density == DisplayMetrics.DENSITY_LOW) {
				is = jar2.getResourceAsStream("/images/" + name + "30.png");
				options.inDensity = DisplayMetrics.DENSITY_LOW;
			} else if (density == DisplayMetrics.DENSITY_HIGH) {
				is = jar2.getResourceAsStream("/images/" + name + "60.png");
				options.inDensity = DisplayMetrics.DENSITY_HIGH;
			} else if (density >= DisplayMetrics.DENSITY_XHIGH ) {
				is = jar2.getResourceAsStream("/images/" + name + "80.png");
				options.inDensity = DisplayMetrics.DENSITY_XHIGH;
			} else {
				is = jar2.getResourceAsStream("/images/" + name + "40.png");
				options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
			}
		} catch (Exception e) {
			// ignored
		}
		
		// A missing density-specific image falls back to the 40 variant. If that one is missing
		// too, the decoder receives a null stream.
		if (is == null) {			
			is = jar2.getResourceAsStream("/images/" + name + "40.png");
			options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
		}
		result = BitmapFactory.decodeStream(is, null,
				options);
		StreamUtils.closeQuietly(is);
		return result;
	}

	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		size = new Point();
		// Values are the default display's full pixel size, read through the deprecated getters.
		size.x = display.getWidth(); // Deprecated
		size.y = display.getHeight(); // Deprecated
		return size;
	}

	/**
	 * Static factory to get a normal android rect from a floating point rect.
	 * 
	 * @param internal
	 *            the floating point rectangle
	 * @return the truncated rectangle
	 */
	public static Rect toRect(RectF internal) {
		// The casts truncate toward zero, so 10.9 becomes 10 and the result can be up to a pixel
		// smaller on each edge.
		return new Rect((int) internal.left, (int) internal.top,
				(int) internal.right, (int) internal.bottom);
	}

	public static File getExternalDir() {
		return externalDir;
	}
	
	public static String getFileName(String path) {
		// Keeps only the text after the last '/': "a/b.pdf" gives "b.pdf", a path with no slash is
		// returned whole, and a trailing slash gives an empty string.
		int slash = path.lastIndexOf('/');
		if (slash >= 0) {
			path = path.substring(slash + 1); //get the file name
		} 
		return path;
	}

	public static void showNoAnnotationMessage(Activity activity) {
		showShortToast(activity, StringProvider.getString("noannotationmodification"));
	}

	public static void showLongToast(final Activity activity, final String string) {
		// Toasts need the UI thread, so these helpers post a runnable and can be called from any
		// thread.
		activity.runOnUiThread(new LongToastRunnable(activity, string));
	}

	public static void showErrorToast(Activity activity, final Throwable error) {
		activity.runOnUiThread(new ErrorToastRunnable(error, activity));
	}

	public static void scaleRect(RectF bounds, float scale) {
		// Scales every edge about the origin, so the position moves too: (10,20,30,40) times 2
		// gives (20,40,60,80).
		bounds.set(bounds.left * scale, bounds.top * scale,
				bounds.right * scale, bounds.bottom * scale);
	}

	public static void fitRectToPage(RectF r, PdfPage page, PdfView viewer) {
		// Maps r in place from page space to screen space. The crop offset is removed first, then
		// the page rotation is applied, then the zoom.
		PageTransform transform = PdfValueUtils.rotatedBox(page.getRotation(),
				page.getCropBox().width(), page.getCropBox().height());
		transform.transform.preTranslate(-page.getCropLeft(),
				-page.getBottomOffset());
		transform.transform.mapRect(r);
		scaleRect(r, viewer.getZoom());
	}

	/**
	 * Transform the given rect by the page's rotation and cropping and add the
	 * given margin in the screen coordinate space
	 * 
	 * @param r
	 *            The page rect to transform.
	 * @param page
	 *            The page whose rotation and cropping are applied.
	 * @param viewer
	 *            the viewer to use
	 * @param margin
	 *            the margin to add on every side
	 */
	public static void inflateRectToPage(RectF r, PdfPage page,
			PdfView viewer, int margin) {
		// Pre-operations apply to points in reverse order: undo the rotation inside r's own box,
		// move to r's corner, remove the crop offset, apply the page rotation, then zoom.
		Matrix transform = new Matrix();
		transform.preScale(viewer.getZoom(), viewer.getZoom());
		transform.preConcat(PdfValueUtils.rotatedBox(page.getRotation(),
				page.getCropBox().width(), page.getCropBox().height()).transform);
		transform.preTranslate(-page.getCropLeft(), -page.getBottomOffset());
		transform.preTranslate(r.left, r.top);
		transform.preConcat(PdfValueUtils.rotatedBox(-page.getRotation(),
				r.width(), r.height()).transform);
		// r is mapped from the origin because its position is already in the translate above.
		r.set(0, 0, r.width(), r.height());
		transform.mapRect(r);
		float scale = computeScale(viewer);
		// The top-left corner stays where it is, width and height are multiplied by computeScale,
		// and the margin is added on every side. For example, left 100, width 40, scale 1.5 and
		// margin 5 give left 95 and right 165.
		r.set(r.left - margin, r.top - margin, r.left + r.width() * scale + margin, r.top + r.height() * scale + margin);
	}

	public static void setWidthFraction(View v, Window window, float f2) {
		Display display = window.getWindowManager().getDefaultDisplay();
		// The width is fraction f2 of the display width, so 0.5 on a 1080px display gives 540. A
		// relayout is requested only when the width actually changes.
		int width = (int) (display.getWidth() * f2); //new width in pixels
		if (v.getLayoutParams().width != width) {
			v.getLayoutParams().width = width;	
			v.requestLayout();
		}
	}

	public static void logError(Throwable e) {
		if (loggingEnabled) {
			Log.e("", Log.getStackTraceString(e));
		}
	}

	/**
	 * Determine whether the current device's screen layout is large enough to be
	 * considered xLarge.
	 * 
	 * (If the device is running on a pre-Honeycomb version of Android, always
	 * returns <code>false</code>.)
	 * 
	 * @param res
	 *            the resources to query for the device layout
	 * @return <code>true</code> if the screen is equal or larger than "xLarge";
	 *         <code>false</code> otherwise.
	 */
	@SuppressLint("NewApi")
	public static boolean isXLargeLayout(Resources res) {
		boolean result = false;
		// isLayoutSizeAtLeast exists only from API 11, hence the version check and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Configuration config = res.getConfiguration();
			try {
				result = config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);
			}
			catch (Exception e) {
				result = false;
			}

		}
		return result;
	}

	public static boolean canModifyAnnotations(PdfDocument document) {
		PermissionFlags flags;
		// With no document or no permission flags, modification is allowed.
		boolean canModify = true;
		if (document != null) {
			flags = document.getPermissions();
			if (flags != null) {
				canModify = flags.isPermissive() || flags.canModifyOrAnnotate();
			}
		}
		return canModify;
	}

	public static boolean isBlank(Object o) {
		// A whitespace-only string counts as blank, as does any object whose toString is empty
		// after trimming.
		return o == null || o.toString().trim().length() == 0;
	}

	public static String safeToString(Object value) {
		// Passes null through instead of producing the text "null".
		return value != null ? value.toString() : null;
	}

	public static void showNoFieldModificationMessage(Activity activity) {
		showShortToast(activity, StringProvider.getString("nofieldmodification"));
	}

	public static void showShortToast(final Activity activity, final String string) {
		activity.runOnUiThread(new ShortToastRunnable(activity, string));
	}

	public static boolean isLegacyDevice() {
		return legacyDevice;
	}

	public static boolean canModifyFields(PdfDocument doc) {
		PermissionFlags flags;
		boolean canModify = true;
		if (doc != null) {
			flags = doc.getPermissions();
			if (flags != null) {
				// Unless the flags are permissive, field edits follow the copy permission.
				canModify = flags.isPermissive() || flags.canFillForms();
			}
		}
		return canModify;
	}

	public static boolean isTablet(Activity activity) {
		boolean isTablet = isXLargeLayout(activity.getResources());
		if (!isTablet) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Converts the longest screen side to dp; 700 or more counts as a tablet. For example,
			// 1280px at density 2.0 is 640, which is not a tablet.
			int dpi = (int) (Math.max(metrics.heightPixels, metrics.widthPixels) / activity.getResources().getDisplayMetrics().density);
			isTablet = dpi >= 700;
		}
		return isTablet;
	}
}
