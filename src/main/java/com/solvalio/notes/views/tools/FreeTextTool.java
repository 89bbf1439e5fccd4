/*
 * Places a free-text box. ResizableTool sizes the box by dragging, and newAnnotationObject builds
 * a FreeTextAnnotation from the style values the constructor reads from FreeTextDefaults. Once the
 * base finish has added the annotation, the options dialog for the annotation's view is opened.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.notes.defaults.FreeTextDefaults;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.resize.AnnotationHost;

public class FreeTextTool extends ResizableTool {
	private float fontSize;
	private String fontName;
	private int textColor;
	
	public FreeTextTool(Context context) {
		super(context);

		strokeWidth = FreeTextDefaults.lineWidth;
		color = FreeTextDefaults.color;
		fillColor = FreeTextDefaults.fillColor;
		// filled takes FreeTextDefaults.readOnly and is later passed to setVisible.
		filled = FreeTextDefaults.readOnly;
		opacity = FreeTextDefaults.opacity;
		fontSize = FreeTextDefaults.fontSize;
		fontName = FreeTextDefaults.fontName;
		textColor = FreeTextDefaults.textColor;
	}

	@Override
	protected boolean replaceWithNewTool() {
		// When hidden is set, a new FreeTextTool is configured so another box can follow;
		// returning true keeps the base finishAnnotation from releasing the factory.
		if (FreeTextDefaults.hidden) {
			((DialogFactory)getDocument()).configureTool(new FreeTextTool(getContext()));
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void finishAnnotation() {
		// A tap without a drag leaves a zero-size box, which is enlarged to 30 by 30 before it is
		// added.
		ensureMinimumSize();
		super.finishAnnotation();
		// Once the annotation is added, show the dialog for its view
		AnnotationHost d = (AnnotationHost) getDocument().annotationViewAt(annotation, pageView.getPage().getPageIndex());
        ((DialogFactory)getDocument()).createPageDialogWithOptions(d, true).show();
	}

	/**
	 * This reads the page rotation, so pageView must already be set; startAt stores it before
	 * createAnnotation calls this method.
	 */
	@Override
	protected void newAnnotationObject() {
		// The page's rotation is set first, then the font and colour properties from the fields.
		annotation = new FreeTextAnnotation(0f);
		((FreeTextAnnotation)annotation).setRotation(pageView.getPage().getRotation());
		((FreeTextAnnotation)annotation).setFontSize(fontSize);
		((FreeTextAnnotation)annotation).setFontName(fontName);
		((FreeTextAnnotation)annotation).setTextColor(textColor);
		((FreeTextAnnotation)annotation).setColor(color);
		((FreeTextAnnotation)annotation).setAnnotationColor(fillColor);
		((FreeTextAnnotation)annotation).setVisible(filled);
		((FreeTextAnnotation)annotation).setLineWidth(strokeWidth);
		((FreeTextAnnotation)annotation).setOpacity(opacity);
	}
}
