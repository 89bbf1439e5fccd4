package com.solvalio.android.pdf.annotations;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.solvalio.android.pdfViewer.actions.ActionKeys;

/**
 * The common contract for annotations the viewer draws, bounds, locks, hides and edits.
 */
public interface AnnotationBase 
{		
	public abstract void drawAppearance(Canvas g, boolean onTop);
	
	/**
	 * Gets bounding box of annotation
	 */
	public abstract RectF getBounds();

	/**
	 * 
	 * @return true if the annotation's Print flag is set.
	 */
	public abstract boolean isPrintable();
	
	/**
	 * 
	 * @return true if annotation is hidden.
	 */
	public abstract boolean isHidden();
	
	/**
	 * 
	 * @return the annotation's additional actions (AA)
	 */
	public abstract ActionKeys getAdditionalActions();
	
	/**
	 * Sets the annotation's additional actions, as getAdditionalActions returns them.
	 */
	public abstract void setAdditionalActions(ActionKeys actions);
	
	/**
	 * Get the contents string stored in the annotation
	 * @return
	 * 			Contents stored in annotation
	 */
	public abstract String getContents();

	/**
	 * 
	 * @return icon code of the annotation
	 */
	public abstract char getIconCode();

	public abstract void setOpen(boolean open);
	
	public abstract void setIconCode(char code);

	public abstract boolean isOpen();
	
	/**
	 * 
	 * @param newWidth new line width
	 */
	public abstract void setLineWidth(float newWidth);

	/**
	 * 
	 * @return line width of annotation
	 */
	public abstract float getLineWidth();	
	
}
