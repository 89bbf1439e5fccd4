/*
 * Turns a dragged rectangle into text markup. The rectangle is divided by the zoom, and the page
 * returns quad points for the text inside it. Each point is mapped through the page, and a
 * HighlightAnnotation of the given markup type is added. The markup type also picks the defaults
 * class: Underline uses MeasureDefaults, StrikeOut uses StrikeOutDefaults, and any other type uses
 * StampDefaults.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.solvalio.android.pdf.QuadPointsSource;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.HighlightAnnotation;
import com.solvalio.notes.defaults.MeasureDefaults;
import com.solvalio.notes.defaults.StampDefaults;
import com.solvalio.notes.defaults.StrikeOutDefaults;
import com.solvalio.notes.factory.DialogFactory;

public class TextMarkupTool extends DragRectTool {
	private String markupType;
	
	public TextMarkupTool(Context context, String markupType) {
		super(context);
		
		this.markupType = markupType;
		// markupType must not be null, since equals is called on it here and again in
		// replaceWithNewTool.
		if (markupType.equals("Underline")) {
			color = MeasureDefaults.color;
			opacity = MeasureDefaults.opacity;
		} else if (markupType.equals("StrikeOut")) {
			color = StrikeOutDefaults.color;
			opacity = StrikeOutDefaults.opacity;
		} else {
			color = StampDefaults.color;
			opacity = StampDefaults.opacity;
		}
	}
	
	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		return null;
	}
	
	@Override
	protected void onRectSelected(RectF rect) {
		// the text runs are in unzoomed page-view units
		float zoom = getDocument().getZoom();
		// With zoom 2, the rect (100,40,300,80) becomes (50,20,150,40).
		rect = new RectF(rect.left / zoom, rect.top / zoom, rect.right / zoom, rect.bottom / zoom);
		
		QuadPointsSource quadPointsSource = pageView.getPage().getTextInRect(rect);
		// replaced stays null when no text is found; that tells the later step replaceWithNewTool
		// has not run, so it runs exactly once on either path.
		Boolean replaced = null;
		// With no quad points, no annotation is added, but the tool is still removed and the
		// factory released or replaced.
		if (quadPointsSource != null && quadPointsSource.getQuadPoints().size() > 0) {

			// Map each quad point through the page
			for (PointF[] quadPoints : quadPointsSource.getQuadPoints()) {
				for (int i = 0; i < quadPoints.length; i++) {
					// Each corner is replaced in its array by the page's mapped point before the
					// annotation is built.
					quadPoints[i] = pageView.getPage().mapPoint(quadPoints[i].x, quadPoints[i].y);
				}
			}
			
			HighlightAnnotation markup = new HighlightAnnotation("", quadPointsSource.getQuadPoints(), markupType, "");
			markup.setAnnotationColor(color);
			markup.setOpacity(opacity);
			markup.setLineWidth(1f);
			
			pageView.addAnnotation((AnnotationBase) markup);
			replaced = replaceWithNewTool();
			if (!replaced)
				getDocument().annotationViewAt(markup, pageView.getPage().getPageIndex());
		}
		
		if (getParent() != null)
			((ViewGroup)getParent()).removeView(this);
		
		// Runs replaceWithNewTool only when the text branch did not.
		if (replaced == null)
			replaced = replaceWithNewTool();
		if (!replaced)
			((DialogFactory)getDocument()).release();
	}
	
	@Override
	protected boolean replaceWithNewTool() {
		boolean hidden = false;
		// The same mapping from markup type to defaults class as in the constructor.
		if (markupType.equals("Underline"))
			hidden = MeasureDefaults.hidden;
		else if (markupType.equals("StrikeOut"))
			hidden = StrikeOutDefaults.hidden;
		else
			hidden = StampDefaults.hidden;
		
		if (hidden) {
			((DialogFactory)getDocument()).configureTool(new TextMarkupTool(getContext(), markupType));
			return true;
		}
		
		return false;
	}
}
