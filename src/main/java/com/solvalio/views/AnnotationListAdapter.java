/*
 * Feeds an expandable list in which each group is a page key of the shared map and each child is
 * one annotation on that page. Group positions index the map's key set, turned into an array on
 * each call, so their order is the map's iteration order. A page's annotations are loaded from the
 * page the first time its group is read and then cached back into the same map. Child rows show
 * the label plus a localised type name, the contents and a type icon. The row whose group and
 * child match the selection view's stored pair is drawn highlighted.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.pdf.annotations.AnnotationInfo;
import com.solvalio.android.render.PdfPage;
import com.solvalio.notes.annotation.AnnotationType;

import java.util.HashMap;
import java.util.Vector;

public class AnnotationListAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Keys are pages and values are their cached annotations; a null value means the page has not
	 * been loaded yet, and this adapter writes loaded values back into the caller's map.
	 */
	private HashMap<PdfPage, Vector<AnnotationInfo>> groups;
	/**
	 * Only its selection.group and selection.child fields are read, to pick the highlighted row.
	 */
	private AnnotationsListView selection;
	
	public AnnotationListAdapter(Context context, HashMap<PdfPage, Vector<AnnotationInfo>> groups, AnnotationsListView selection) {
		this.context = context;
		this.groups = groups;
		this.selection = selection;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Vector<AnnotationInfo> annots = getAnnotationsForGroup(groupPosition);
		return annots.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AnnotationInfo  inf = (AnnotationInfo) getChild(groupPosition, childPosition);
		AnnotationRowView view;
		// Only a recycled row view is reused; any other view, such as a page header, gets a fresh
		// row.
		if( convertView instanceof AnnotationRowView) {
			view = (AnnotationRowView)convertView;
		} else {
			view = new AnnotationRowView(this, context);
		}
		// Label and type name are joined with no separator, and the type name is empty when the
		// annotation has no type.
		view.title.setText(inf.getLabel() + getTypeLabel(inf));
		view.subtitle.setText(inf.getContents());
		int iconResourceId = getIconResource(inf);
		// A value of -1 means no icon is mapped; clearing the drawable keeps a recycled row from
		// showing the icon of its previous annotation.
		if (iconResourceId > -1) {
			view.icon.setImageResource(iconResourceId);
		} else {
			view.icon.setImageDrawable(null);
		}
		
		// Both branches set the background and the subtitle colour so a recycled row never keeps
		// the selected look; index 2 is passed as a resource id, while index 0 is passed as a
		// colour value.
		if( selection.selection.group == groupPosition && selection.selection.child == childPosition ) {
			view.setBackgroundResource(ViewerActivity.highlightColors[2]);
			view.subtitle.setTextColor(Color.WHITE);
		} else {
			view.setBackgroundColor(ViewerActivity.highlightColors[ 0 ]);
    		view.subtitle.setTextColor(Color.LTGRAY);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Asking for the count is enough to trigger the first load of a page's annotations.
		Vector<AnnotationInfo> annots = getAnnotationsForGroup(groupPosition);
		return annots.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Replacing the value of an existing key does not change a HashMap's key set, so the cache
		// writes in getAnnotationsForGroup do not shift group positions.
		return groups.keySet().toArray()[ groupPosition ];
	}

	@Override
	public int getGroupCount() {
		return groups.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		PageHeaderView view;
		if(convertView instanceof PageHeaderView) {
			view = (PageHeaderView)convertView;
		} else {
			view = new PageHeaderView(this, context);
		}
		PdfPage page = (PdfPage)getGroup(groupPosition);
		// Page indexes start at zero, so index 0 is shown as "Page 1".
		view.label.setText("Page " + (page.getPageIndex() + 1));
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the cached annotations for the page at this position, or loads them from the page
	 * and caches them on first use.
	 */
	private Vector<AnnotationInfo> getAnnotationsForGroup(int groupPosition) {
		PdfPage pg = (PdfPage) getGroup(groupPosition);
		Vector<AnnotationInfo> annots = groups.get(pg);
		if( annots == null ) {
			try {
				annots = pg.getMarkupAnnotations();
				groups.put(pg, annots);
			} catch ( RuntimeException px ) {
				// Cache an empty vector so the next call is quicker
				annots = new Vector< AnnotationInfo >();
				// A RuntimeException is not passed on; the page shows zero children and is not
				// asked again.
				groups.put(pg, annots);
			}
		}
		return annots;
	}
	
	/**
	 * Returns an empty string for a null type; a type with no case below falls back to its raw
	 * subtype string.
	 */
	private String getTypeLabel(AnnotationInfo info) {
		String result = "";
		AnnotationType t = info.getType();
		if (t != null) {
			switch(t) {
				case CIRCLE:
					result = context.getString(R.string.circle);
					break;
				case FREETEXT:
					result = context.getString(R.string.freetext);
					break;
				case FREEHIGHLIGHT:
					result = context.getString(R.string.freehighlight);
					break;
				case HIGHLIGHT:
					result = context.getString(R.string.highlight);
					break;
				case INK:
					result = context.getString(R.string.ink);
					break;
				case LINE:
					result = context.getString(R.string.line);
					break;
				case NOTE:
					result = context.getString(R.string.stickynote);
					break;
				case RUBBERSTAMP:
					result = context.getString(R.string.image);
					break;
				case SQUARE:
					result = context.getString(R.string.square);
					break;
				case STRIKETHROUGH:
					result = context.getString(R.string.strikethrough);
					break;
				case TYPEWRITER:
					result = context.getString(R.string.typewriter);
					break;
				case UNDERLINE:
					result = context.getString(R.string.underline);
					break;
				default:
					result = info.getSubtype();
			}
		}
		return result;
	}
	
	/**
	 * Returns -1 for a null type and for any type not listed, since there is no default branch.
	 */
	private int getIconResource(AnnotationInfo info) {
		int result = -1;
		AnnotationType t = info.getType();
		if (t != null) {
			switch(t) {
				case CIRCLE:
					result = R.drawable.circledark;
					break;
				case FREETEXT:
					result = R.drawable.textboxdark;
					break;
				case FREEHIGHLIGHT:
					result = R.drawable.freehighlightdark;
					break;
				case HIGHLIGHT:
					result = R.drawable.highlightdark;
					break;
				case INK:
					result = R.drawable.inkdark;
					break;
				case LINE:
					result = R.drawable.linedark;
					break;
				case NOTE:
					result = R.drawable.stickydark;
					break;
				case RUBBERSTAMP:
					result = R.drawable.imagedark;
					break;
				case SQUARE:
					result = R.drawable.squaredark;
					break;
				case STRIKETHROUGH:
					result = R.drawable.strikedark;
					break;
				case TYPEWRITER:
					result = R.drawable.typewriterdark;
					break;
				case UNDERLINE:
					result = R.drawable.underlinedark;
					break;
			}
		}
		return result;
	}
}
