package com.solvalio.views;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.solvalio.android.pdf.annotations.AnnotationInfo;
import com.solvalio.android.render.PdfPage;

/*
 * Loads the annotations to be displayed in the annotations pane
 * 
 * 
 */
class LoadAnnotationsTask extends AsyncTask<Void, Void, Void>
{

	/**
	 * Collects the pages that have markup annotations, in page order, but loads the annotations of
	 * only the first such page; the other pages keep null values.
	 */
	final AnnotationsListView list;
	private Boolean cancelled = false;
	private LoadCallback callback;
	private final List<PdfPage> pages = new ArrayList<PdfPage>();
	private Vector<AnnotationInfo> firstAnnotations;

	public LoadAnnotationsTask(AnnotationsListView list, LoadCallback callback)
	{
		super();
		this.list = list;
		this.callback = callback;
	}

	protected Void loadInBackground(Void... arg)
	{

		if (list.document != null)
		{
			for (int index = 0; index < list.document.getPageCount(); ++index)
			{

				// Checked once per page. A cancelled load stops early and leaves the map as it is.
				if (isCancelRequested())
				{
					return null;
				}

				PdfPage page = list.document.getPage(index);
				if (page.hasMarkupAnnotations())
				{
					pages.add(list.document.getPage(index));
				}
			}

			if (pages.size() > 0)
			{
				try
				{
					// The first entry is the lowest page with markup annotations because pages were
					// added in ascending order. If loading it fails, its value stays null.
					PdfPage p = pages.get(0);
					firstAnnotations = p.getMarkupAnnotations();

				} catch (RuntimeException e)
				{
				}
			}
		}

		return null;
	}

	protected void applyResults(Void result)
	{

		// onPostExecute runs even after requestCancel, since that only sets this flag. A cancelled
		// task only reports completion and leaves list.loadTask, which by then is its replacement.
		if (isCancelRequested())
		{
			callback.onComplete();
		} else
		{

			// The map is filled here, on the UI thread that the adapter reads it on.
			list.annotationsByGroup.clear();
			for (PdfPage page : pages)
			{
				list.annotationsByGroup.put(page, (page == pages.get(0)) ? firstAnnotations : null);
			}

			if (list.adapter == null)
			{
				// The adapter is created once and reads the shared map directly; later loads only
				// notify it.
				list.adapter = new AnnotationListAdapter(list.getContext(), list.annotationsByGroup, list);
				list.setAdapter(list.adapter);
			} else
			{
				list.adapter.notifyDataSetChanged();
			}

			if (list.getGroupCount() > 0)
			{
				// The first group is expanded only after the adapter has data.
				list.post(new ExpandFirstGroupRunnable(this));
			}

			callback.onComplete();
			list.loadTask = null;
		}
	}

	/*
	 * returns whether this task has been requested to cancel
	 */
	boolean isCancelRequested()
	{
		synchronized (cancelled)
		{
			return cancelled;
		}
	}

	/*
	 * requests this task to cancel
	 */
	void requestCancel()
	{
		synchronized (cancelled)
		{
			cancelled = true;
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		applyResults(result);
	}

	@Override
	protected void onPreExecute()
	{
		// Clears old results on the UI thread before the background pass starts. There is nothing
		// to clear before the adapter exists.
		if (list.adapter != null)
		{
			list.annotationsByGroup.clear();
			list.adapter.notifyDataSetChanged();
		}
	}

}
