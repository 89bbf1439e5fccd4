/*
 * Wraps a PdfViewerController in a PdfView that also serves as the notes DialogFactory. Annotation
 * dialogs, tool selection, field signing and toolbar access are all forwarded to that one
 * controller. The constructor creates it in vertical continuous mode, and every other method
 * dereferences it, so it must exist before any of them runs.
 */
package com.solvalio.notes;

import android.app.Dialog;
import android.content.Context;

import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.ToolbarNotes;
import com.solvalio.notes.views.tools.AnnotationTool;
import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.views.Toolbar;
import com.solvalio.viewer.views.annotation.AnnotationView;

public class NotesView extends PdfView implements DialogFactory {

	public NotesView(Context context) {
		super(context);
		createController(ViewMode.VERTICAL_CONTINUOUS);
	}


	@Override
	public Dialog createPageDialog(AnnotationView pdfAnnotView) {
		return controller.addAnnotation(pdfAnnotView);
	}
	
	@Override
	public Dialog createPageDialogWithOptions(AnnotationView pdfAnnotView, boolean rotate) {
		return controller.createAnnotationEditor(pdfAnnotView, rotate);
	}
	
	public ToolbarNotes getNotesToolbar(){
		// The cast requires the controller's toolbar holder to contain a ToolbarNotes; any other
		// toolbar type throws ClassCastException.
		return (ToolbarNotes)controller.getToolbar().getToolbar();
	}

	@Override
	public Toolbar getToolbar(){
		return getNotesToolbar();
	}
	
	public void signField(FormCheckBox checkBox2, SignatureCredentials credentials) {
		controller.saveSignedDocument(checkBox2, credentials);
	}
	
	@Override
	public void configureTool(AnnotationTool annotationTool) {
		controller.setActiveTool(annotationTool);
	}
	
	@Override
	protected void createController(ViewMode viewMode){
		// The null check keeps a repeated call from replacing a controller that already exists.
		if (controller == null)
			controller = new PdfViewerController (this, true, viewMode);
	}


	@Override
	public void release() {
		controller.resetNavigation();
		
	}


		
}
