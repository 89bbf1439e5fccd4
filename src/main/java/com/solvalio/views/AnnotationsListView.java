package com.solvalio.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ExpandableListView;

import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.annotations.AnnotationInfo;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A list that displays the various annotations on each page of the PDF in an
 * expandable tree
 * 
 * 
 */
public class AnnotationsListView extends ExpandableListView
{

	/**
	 * Insertion order sets group order. A null value marks a page whose annotations are not loaded
	 * yet.
	 */
	LinkedHashMap<PdfPage, Vector<AnnotationInfo>> annotationsByGroup = new LinkedHashMap<PdfPage, Vector<AnnotationInfo>>();

	AnnotationListAdapter adapter;
	/**
	 * Group and child are both -1 until something is selected.
	 */
	SelectionState selection = new SelectionState(this);

	PdfDocument document;

	LoadAnnotationsTask loadTask;

	/**
	 * 
	 * Creates an AnnotationsListView instance
	 * 
	 * @param context
	 *            The current context
	 * 
	 * 
	 */
	public AnnotationsListView(Context context)
	{
		super(context);

		setBackgroundColor(Color.WHITE);
		setDrawSelectorOnTop(true);
		setGroupIndicator(context.getResources().getDrawable(R.drawable.expanderlight));
	}

	private void scrollToGroupIndex(int index)
	{

		// index is a flat row position counting both groups and children; rows already fully
		// inside the visible range are left alone. The scroll is posted so it runs after the list
		// lays out again.
		if (index < getFirstVisiblePosition())
		{
			post(new ScrollToTopRunnable(this, index));
		} else if (index >= getLastVisiblePosition())
		{
			post(new ScrollToBottomRunnable(this, index));

		}
	}

	public AnnotationInfo getSelectedAnnotation()
	{
		// Returns null unless both a group and a child are selected.
		return (selection.group != -1 && selection.child != -1) ? (AnnotationInfo) adapter.getChild(selection.group, selection.child) : null;
	}

	public void selectChild(int group, int child, boolean force)
	{
		selection.group = group;
		selection.child = child;

		adapter.notifyDataSetInvalidated();

		// force sets the selection without scrolling.
		if (!force)
		{
			if (isGroupExpanded(group))
			{
				// Example: group 2, child 1, group 0 expanded with 3 children and group 1
				// collapsed give 2, then 6, then 7.
				int pos = child + 1;

				for (int i = 0; i < group; ++i)
				{
					++pos;

					if (isGroupExpanded(i))
					{
						pos += adapter.getChildrenCount(i);
					}
				}

				scrollToGroupIndex(pos);
			} else
			{
				// Asks the list to expand the collapsed group and select the child.
				super.setSelectedChild(group, child, true);
			}
		}

	}

	/**
	 * Loads the annotations for a document
	 * 
	 * @param document
	 *            The document to load the annotations for. Passing null will
	 *            cause this list to be cleared
	 * @param callback
	 *            A callback to be notified when the annotations have finished
	 *            loading
	 * 
	 * 
	 */
	public void loadAnnotations(PdfDocument document, LoadCallback callback)
	{
		// Set before the task is created because the task reads this field. A null document makes
		// the new load produce an empty list.
		this.document = document;
		if (loadTask != null)
		{
			loadTask.requestCancel();
		}

		loadTask = new LoadAnnotationsTask(this, callback);
		loadTask.execute();

	}

	/**
	 * Called to notify the annotations list of a document event.
	 * 
	 * @param ev
	 *            The document event
	 * 
	 * 
	 */
	public void onDocumentEvent(PdfEvent ev)
	{

		// event type 10 takes an annotation off the list
		if (ev.getEventType() == 10)
		{

			// For both events the code is the page index.
			PdfPage page = document.getPage(ev.getCode());

			if (page.hasMarkupAnnotations())
			{
				PdfAnnotation annotation = (PdfAnnotation) ev.getData();

				Vector<AnnotationInfo> infos = annotationsByGroup.get(page);

				if (infos != null)
				{
					for (AnnotationInfo info : infos)
					{
						if (info.getDictionary() == annotation.getDictionary())
						{
							// Returns right after removing because continuing to iterate the
							// Vector after a removal would throw.
							infos.remove(info);

							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
			} else
			{
				// The page has no markup annotations left, so its whole group is dropped.
				annotationsByGroup.remove(page);
				adapter.notifyDataSetChanged();
			}
		// event type 8 adds an annotation to the list and selects it
		} else if (ev.getEventType() == 8)
		{

			// A page group that exists but is not loaded yet (null value) gets nothing added. A
			// new page is appended as the last group, whatever its page number.
			PdfPage page = document.getPage(ev.getCode());
			try
			{
				if (annotationsByGroup.containsKey(page))
				{
					Vector<AnnotationInfo> infos = annotationsByGroup.get(page);

					if (infos != null)
					{
						PdfAnnotation anno = (PdfAnnotation) ev.getData();
						infos.add(new AnnotationInfo(anno.getDictionary(), ev.getCode()));
						adapter.notifyDataSetChanged();
					}
				} else
				{

					PdfAnnotation annotation = (PdfAnnotation) ev.getData();
					Vector<AnnotationInfo> infos = new Vector<AnnotationInfo>();
					infos.add(new AnnotationInfo(annotation.getDictionary(), ev.getCode()));
					annotationsByGroup.put(page, infos);

					adapter.notifyDataSetChanged();

				}
			} catch (RuntimeException e)
			{

			}

			// Finds the page's group by identity, in map order, then selects its last child: the
			// annotation just added.
			int index = 0;
			int group = -1;
			for (PdfPage compPage : annotationsByGroup.keySet())
			{
				if (page == compPage)
				{
					group = index;
					break;
				}
				++index;
			}
			if (group != -1)
			{
				selectChild(group, adapter.getChildrenCount(group) - 1, false);
			}

		}
	}

	public int getGroupCount()
	{
		// Zero until the first load has created the adapter.
		return adapter == null ? 0 : adapter.getGroupCount();
	}

}
