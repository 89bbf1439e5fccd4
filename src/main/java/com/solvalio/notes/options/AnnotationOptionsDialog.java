/*
 * Shows a small list dialog of actions for one annotation view: show its comment, open its
 * property editor, or delete it. OptionsAdapter builds the rows from the three show flags and this
 * dialog's lazily created TextViews. onItemClick tells the choice apart by comparing the clicked
 * view with those cached instances.
 */
package com.solvalio.notes.options;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.RubberStampAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.NotesView;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

public class AnnotationOptionsDialog extends Dialog implements AdapterView.OnItemClickListener
{
	/**
	 * Read by OptionsAdapter to decide which rows exist and in which order; all three start true,
	 * giving comment, properties, delete.
	 */
	boolean showComment = true;
	boolean showProperties = true;
	boolean showDelete = true;
	private ListView listView;
	private NotesView notesView;
	private AnnotationView annotation;
	private TextView commentView;
	private TextView propertiesView;
	private TextView deleteView;
	
	public AnnotationOptionsDialog(NotesView notesView, AnnotationView annotation){
		super (notesView.getContext(), 0);
		
		setCanceledOnTouchOutside(true);
		this.notesView = notesView ;
		this.annotation = annotation ;

		setTitle (StringProvider.getString("annotationoptions")); //$NON-NLS-1$
		
		// The content must be built first because it creates listView, which the next line
		// dereferences.
		setContentView (buildContent(notesView.getContext()));
		
		listView.setOnItemClickListener(this);
		
		// Rubber-stamp annotations get their properties row disabled; calling the getter here also
		// creates that row early.
		if (annotation.getAnnotation() instanceof RubberStampAnnotation){
			getPropertiesView().setEnabled(false);
		}
	}
		
	private View buildContent(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The height is 600 raw pixels with no dp conversion, while the list width below is
		// converted from 200 dp.
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 600));
		listView = new ListView(context);
		listView.setPadding(ViewUtils.dpToPx(5,context), 0, ViewUtils.dpToPx(2,context), 0);

		layout.addView(listView, new LayoutParams(ViewUtils.dpToPx(200,context), LayoutParams.WRAP_CONTENT));
		listView.setAdapter(new OptionsAdapter(this));
		return layout;
	}

	public TextView getCommentView(){
		if (commentView == null){
			commentView = new TextView(getContext());
			commentView.setText(StringProvider.getString("showcomment"));
			commentView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			commentView.setMinLines(2);
		}
		
		return commentView;
	}
	
	public TextView getPropertiesView(){
		if (propertiesView == null){
			propertiesView = new TextView(getContext());
			propertiesView.setText(StringProvider.getString("vieweditproperties"));
			propertiesView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			propertiesView.setMinLines(2);
			propertiesView.setPadding(0, ViewUtils.dpToPx(3,getContext()), 0, 0);
		}
		
		return propertiesView;
	}
	
	public TextView getDeleteView(){
		if (deleteView == null){
			deleteView = new TextView(getContext());
			deleteView.setText(StringProvider.getString("delete"));
			deleteView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			deleteView.setMinLines(2);
			deleteView.setPadding(0, ViewUtils.dpToPx(3,getContext()), 0, 0);
		}
		
		return deleteView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Identity comparison works because the adapter always returns the same cached TextView
		// for each option; any view that is neither the comment row nor the properties row is
		// treated as delete.
		if (view == commentView){
			annotation.showContents();
			dismiss();
		} else if (view == propertiesView){
			Dialog dialog = notesView.createPageDialogWithOptions(annotation, false);
			// If no editor dialog is produced, this options dialog stays open instead of
			// dismissing.
			if (dialog != null){
				dialog.show();
				dismiss();
			}
		} else {
			annotation.delete();
			dismiss();
		}
		
		
	}
}
