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
	 * @return true if annotation is locked.
	 */
	public abstract boolean isLocked();
	
	/**
	 * 
	 * @return true if annotation is hidden.
	 */
	public abstract boolean isHidden();
	
	/**
	 * 
	 * @return border style of annotation
	 */
	public abstract ActionKeys getBorderStyle();
	
	/**
	 * The border style is set as an ActionKeys value, matching getBorderStyle.
	 */
	public abstract void setBorderStyle(ActionKeys style);
	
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
