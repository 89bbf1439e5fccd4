/*
 * Creates a signature form field from a dragged rectangle supplied by DragRectTool. onRectSelected
 * clamps the rectangle, enlarges it to at least 50 by 50, and picks a SignatureN name the form
 * does not use. It then adds the field to the page and long-presses the field's view to open it.
 * Errors appear as a toast.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.upload.AcroForm;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.render.PdfPage;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.Vector;

public class SignatureTool extends DragRectTool	{

	public SignatureTool(Context context) {
		super(context);
	}

	/**
	 * Case-insensitive search of the form's signature fields for the name; each element is cast to
	 * FormCheckBox.
	 */
	private boolean containsSignatureName(String sigName, Vector acroFields) {
		boolean containsSigName = false;
		for (int i = 0; i < acroFields.size(); i++) {
			if (sigName.equalsIgnoreCase(((FormCheckBox) acroFields.get(i))
					.getName())) {
				containsSigName = true;
				break;
			}
		}
		return containsSigName;
	}
	
	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		// Returns null because no annotation exists during the drag; the field is made only once
		// the rectangle is chosen.
		return null;
	}
	
	@Override
	protected void onRectSelected(RectF rect) {
		final RectF bounds = clampToPage(rect);
		
		try {
			// Only the right or bottom edge moves: a 20-wide rect at left 100 becomes 100 to 150.
			if (bounds.width() < 50) {
				bounds.set(bounds.left, bounds.top, bounds.left
						+ 50, bounds.bottom);
			}
			if (bounds.height() < 50) {
				bounds.set(bounds.left, bounds.top, bounds.right,
						bounds.top + 50 );
			}
			final PdfPage page = pageView.getPage();
			final FormCheckBox fcb;

			String name = "Signature1";
			
			// pick a field name that the form does not use yet
			AcroForm form = page.getDocument().getAcroForm();
			if (form != null) {
				// Counting starts from Signature1; if Signature1 and Signature2 exist, the name
				// becomes Signature3, and names are compared ignoring case.
				int i = 1;
				Vector acroFields = form.getSignatureFields();
				if (acroFields != null)	{
					while (containsSignatureName(name, acroFields)) {
						i++;
						name = "Signature" + i;
					}
				}
			}
			
			try {
				// addFormField's PdfException is caught by the inner handler.
				fcb = page.addFormField(name, bounds);
				
				((ViewGroup)getParent()).removeView(this);
				
				((DialogFactory)getDocument()).release();
				
				// The view for the field's first option is looked up; when no view is found, the
				// long-press step is skipped.
				final AnnotationView av = pageView.getPdfView().annotationViewAt(
						(AnnotationBase) fcb.getOptions().get(0),
						page.getPageIndex());
				if (av != null) {
					av.onLongPress(null);
				}
			} catch (PdfException e) {
				ViewUtils.showErrorToast(pageView.getPdfView().getActivity(), e);
			}

		} catch (Exception e) {
			// The outer handler reports every other exception the same way.
			ViewUtils.showErrorToast(pageView.getPdfView().getActivity(), e);
		}
	}
}
