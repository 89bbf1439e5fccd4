/*
 * Viewer controller that remembers where each file-based document was left and reopens it there,
 * and keeps per-document bookmark lists in a file in the temp directory. Last-viewed locations
 * live in the activity's private preferences as a joined list of path and encoded-location pairs.
 * They are loaded once into locationCache and rewritten in full on each save, and closing a
 * document records its location before the base close runs. The controller also creates its own
 * toolbar, touch, page and tile components, picks the layout by view mode, and creates the text
 * reflow host on demand.
 */
package com.solvalio.viewer.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.common.PageInfoCodec;
import com.solvalio.common.StringListUtils;
import com.solvalio.settings.AppSettings;
import com.solvalio.helpers.DocumentHelper;
import com.solvalio.textReflow.TextReflowHost;
import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.search.TileManager;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.AnnotationView;
import com.solvalio.views.TransientNotification;
import com.solvalio.views.filebrowser.entries.FileReference;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LocationTrackingViewer extends PdfViewerController {

	private static String lastViewedKey = "lastviewedlocations";

	protected static String bookmarksFileName = "userbookmarks.txt"; //$NON-NLS-1$

	protected TextReflowHost reflower;
	protected DocumentHelper helper;

	/**
	 * This stays null until loadLocations first runs; after that it is the single in-memory copy
	 * that saveLocation changes and persists.
	 */
	private HashMap<String, PageInfo> locationCache;

	public LocationTrackingViewer(PdfView view, boolean interactive) {
		super(view, interactive, AppSettings.viewMode);
	}

	private PageInfo currentLocation() {
		// The location is read from the activity at the current zoom, so the saved position
		// matches what is on screen.
		return ((ViewerActivity) getActivity()).getPageAtZoom(getZoom());
	}

	private HashMap<String, PageInfo> loadLocations() {
		if (locationCache == null) {
			locationCache = new HashMap<String, PageInfo>();
			SharedPreferences prefs = getActivity().getPreferences(
					Context.MODE_PRIVATE);
			String list = prefs.getString(lastViewedKey, ""); //$NON-NLS-1$
			try {

				if (!ViewUtils.isBlank(list)) {
					// The stored string is a list of records, and each record is itself a list
					// whose first item is the path and whose second is the encoded location.
					String[] locationList = StringListUtils.split(list);
					for (int i = 0, n = locationList.length; i < n; i++) {
						String[] components = StringListUtils
								.split(locationList[i]);
						// Records with a blank location are skipped. Any split or decode failure
						// throws away everything read so far and leaves an empty cache.
						if (!PdfValueUtils.isBlank(components[1]))
							locationCache.put(components[0],
									PageInfoCodec.decode(components[1]));
					}
				}
			} catch (Exception e) {
				locationCache = new HashMap<String, PageInfo>();
			}
		}
		return locationCache;

	}

	/**
	 * Reads the whole bookmarks file as one string; each record's first component is the key and
	 * the rest are encoded locations. A missing or unreadable file yields an empty map, and the
	 * context argument is not read.
	 */
	private static HashMap<String, Vector<PageInfo>> readBookmarkMap(
			Context context) {
		HashMap<String, Vector<PageInfo>> map = new HashMap<String, Vector<PageInfo>>();

		DataInputStream din = null;
		try {
			File file = new File(ViewerActivity.getTempDir(), bookmarksFileName);
			din = new DataInputStream(new FileInputStream(file));
			
			if (din != null) {
				// The buffer is sized from the file length, so one readFully call reads the whole
				// file.
				byte[] buffer = new byte[(int) file.length()];
				din.readFully(buffer);
				String list = new String(buffer);
				if (!ViewUtils.isBlank(list)) {
					String[] recordList = StringListUtils.split(list);
					for (String record : recordList) {
						String[] components = StringListUtils.split(record);

						// A record needs a key and at least one location, and a record with any
						// undecodable location is dropped whole.
						if (components.length >= 2) {
							try {
								Vector<PageInfo> locations = new Vector<PageInfo>();

								for (int i = 1; i < components.length; i++) {
									PageInfo location = PageInfoCodec
											.decode(components[i]);
									locations.add(location);
								}

								map.put(components[0], locations);
							} catch (Exception e) {
								// skip records whose locations can't be decoded
							}
						}
					}
				}
			}
		} catch (Throwable e) {
		} finally {
			StreamUtils.closeQuietly(din);
		}

		return map;
	}

	public static Vector<PageInfo> getBookmarks(String key, Context context) {
		HashMap<String, Vector<PageInfo>> map = readBookmarkMap(context);
		// Returns null when no bookmarks are stored for the key.
		return map.get(key);
	}

	/**
	 * Reads, changes and rewrites the entire file: the given list replaces the key's entry, then
	 * every non-empty entry is re-encoded and the file is overwritten. An empty or null list
	 * therefore removes the key.
	 */
	public static void saveBookmarks(String key, Vector<PageInfo> locations,
			Context context) {
		HashMap<String, Vector<PageInfo>> map = readBookmarkMap(context);
		map.put(key, locations);

		Vector<String> mapStringList = new Vector<String>();
		Iterator<String> i = map.keySet().iterator();
		while (i.hasNext()) {
			String k = i.next();
			Vector<PageInfo> locs = map.get(k);
			if (locs == null || locs.size() <= 0)
				continue;

			Vector<String> records = new Vector<String>();
			records.add(k);
			for (PageInfo pg : locs)
				records.add(PageInfoCodec.encode(pg));

			mapStringList.add(StringListUtils.join(records));
		}

		// At most 50 records are kept, dropped from the front of the HashMap's iteration order,
		// which is not necessarily insertion order.
		while (mapStringList.size() > 50)
			mapStringList.remove(0);

		String bookmarkList = mapStringList.size() > 0 ? StringListUtils
				.join(mapStringList) : ""; //$NON-NLS-1$

		File file = new File(ViewerActivity.getTempDir(), bookmarksFileName);

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(bookmarkList.getBytes());
		} catch (Throwable e) {
		} finally {
			StreamUtils.closeQuietly(fout);
		}
	}

	/**
	 * Stores the current location under path. With 30 or more entries it first evicts paths whose
	 * files no longer exist, then one arbitrary entry if the cache is still at 30, so a new path
	 * never takes it past 30.
	 */
	private void saveLocation(String path) {

		HashMap<String, PageInfo> locations = loadLocations();

		if (locations.size() >= 30) {

			Object[] keys = locationCache.keySet().toArray();
			for (Object key : keys)
				if (!(new File((String) key)).exists())
					locationCache.remove(key);
			if (locationCache.size() >= 30) {
				// Removes whichever remaining key the HashMap iterates first, not the oldest entry.
				locationCache.remove(locationCache.keySet().iterator().next());
			}
		}
		// An existing path is overwritten, so reopening the same file does not grow the cache.
		locationCache.put(path, currentLocation());

		Vector<String> locationList = new Vector<String>();
		Object[] keys = locationCache.keySet().toArray();

		for (Object key : locationCache.keySet().toArray()) {
			Vector<String> plist = new Vector<String>();
			plist.add((String) key);
			plist.add(PageInfoCodec.encode(locationCache.get(key)));
			locationList.add(StringListUtils.join(plist));
		}

		SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE)
				.edit();
		// The whole cache is written as one string that replaces the previous value, and commit
		// writes it synchronously.
		editor.putString(lastViewedKey, StringListUtils.join(locationList));
		editor.commit();

	}

	@Override
	public void resetToolbar() {
		super.resetToolbar();

		// Resetting the toolbar also closes the side pane's open tab when a side pane exists.
		if (((ViewerActivity) getActivity()).getSidePane() != null)
			((ViewerActivity) getActivity()).getSidePane().closeTab();
	}

	/**
	 * Saves the current viewing location when the open document comes from a file with a non-blank
	 * canonical path; otherwise it does nothing.
	 */
	public void computeHeightZoom() {
		String sourcePath = ""; //$NON-NLS-1$
		if (getDocument() != null)
			if (getDocument().getSource().isFileBased())
				sourcePath = getDocument().getSource().getCanonicalPath();
		if (!ViewUtils.isBlank(sourcePath))
			saveLocation(sourcePath);
	}

	public void showWarningDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(host.getActivity());
		dialog.setMessage(R.string.hawarning);
		AlertDialog alert = dialog.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	public TextReflowHost getReflower() {
		// Created on first request and kept until releaseReflower, which closeDocument calls.
		if (reflower == null)
			reflower = new TextReflowHost((PdfViewerController) this);
		return reflower;
	}

	public void releaseReflower() {
		if (reflower != null) {
			reflower.release();
			reflower = null;
		}
	}

	public DocumentHelper getHelper() {
		return helper;
	}

	/**
	 * Expects a helper made by createHelper; helper is null afterwards until createHelper runs
	 * again.
	 */
	public void releaseHelper() {
		helper.release();
		helper = null;
	}

	public void createHelper() {
		helper = new DocumentHelper((PdfViewerController) this, host);
	}

	@Override
	public AnnotationView createViewForAnnotation(AnnotationBase annot, View p) {
		AnnotationView av;

		// Text annotations get a TransientNotification view. A flagged annotation only has its
		// flag cleared, while an unflagged one gets an immediate onTap(null) on the new view.
		if (annot instanceof TextAnnotation) {
			av = new TransientNotification((PdfAnnotation) annot,
					(PageView) p);

			if (((TextAnnotation) annot).isFlagged())
				((TextAnnotation) annot).setFlagged(false);
			else
				av.onTap(null);
		} else {
			av = super.createViewForAnnotation(annot, p);
		}
		return av;
	}

	/**
	 * Matches the annotation whose dictionary is the same object as aDict, by identity and not by
	 * equality, then scrolls its bounds into view and returns its view. It returns null when there
	 * is no match, including when the page lookup throws.
	 */
	public AnnotationView findAnnotationView(PdfDictionary aDict, int pageIndex) {
		PdfAnnotation annot = null;
		try {
			Iterator<AnnotationBase> i = getScrollHost().pageViewAt(pageIndex)
					.getPage().getAnnotations().iterator();
			while (i.hasNext()) {
				PdfAnnotation a = (PdfAnnotation) i.next();
				if (aDict == a.getDictionary()) {
					annot = a;
					break;
				}

			}
		} catch (Exception e) {
		}

		AnnotationView found = null;
		if (annot != null) {
			found = host.annotationViewAt(annot, pageIndex);
			getScrollHost().scrollToRegion(pageIndex, annot.getBounds(),
					new Rect());
		}

		return found;
	}

	/**
	 * The casts rely on initComponents having created an OverlayNavigator and a
	 * ScrollbarTouchHandler.
	 */
	public void attachView(View v) {
		((OverlayNavigator) toolbar).bindOverlayViews(v);
		((ScrollbarTouchHandler) annotationManager).registerScrollOverlay(v);
	}

	@Override
	public void setDocument(PdfDocument doc) {
		super.setDocument(doc);

	}
	
	@Override
	public void openDocumentFromPath(String path) {
		// A remembered location opens the document through openProtectedDocument at that spot;
		// without one, the plain open path is used.
		PageInfo loc = loadLocations().get(path);

		if (loc == null)
			super.openDocumentFromPath(path);
		else
			super.openProtectedDocument(path, loc);		
	}

	public void openFileAsync(String path, FileReference ref) {
		new FileBrowserLoadTask(this, ref).execute(path);
	}

	@Override
	protected void initComponents() {
		// Other methods here cast these fields back to these exact types, so the created types
		// must stay in step with those casts.
		toolbar = new OverlayNavigator(this);
		annotationManager = new ScrollbarTouchHandler(this);
		pageManager = new AnnotationViewManager(this);
		renderer = new TileManager(this);

	}

	@Override
	protected void createLayout(ViewMode mode) {
		// Only HORIZONTAL_SINGLE uses the pager layout; every other mode uses the paged scroll
		// layout.
		if (mode == ViewMode.HORIZONTAL_SINGLE)
			layout = new AltPagerLayoutView((PdfViewerController) this, mode);
		else
			layout = new PagedScrollLayoutView((PdfViewerController) this, mode);
	}

	public PageInfo getLocationAt(float zoom) {
		// This goes through getReflower, so asking for a location creates the reflow host if none
		// exists yet.
		return getReflower().getPointAt(zoom);
	}

	public PageInfo locationAt(float f) {
		return getScrollHost().pageAtPosition(f);
	}

	@Override
	protected void updateZoomButtons() {
	}

	@Override
	public void closeDocument() {
		// This must run before super.closeDocument, while the document and scroll position still
		// show where the reader was.
		computeHeightZoom();
		super.closeDocument();
		((ViewerActivity) getActivity()).switchToContinuous();
		// The action bar and title return to their state without a document.
		((ViewerActivity) getActivity()).getDelegate().closeDocument();
		// The reflow host is released last and is created afresh on the next getReflower call.
		releaseReflower();		
	}
}
