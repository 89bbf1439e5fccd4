/*
 * Contract for annotations whose author, color, print and hidden flags, and border width can be
 * read or changed, and which can expose a form field.
 */
package com.solvalio.android.pdf.annotations;

import com.solvalio.android.pdf.upload.FormField;

/**
 * Interface for properties of an annotation 
 */
public interface PropertyAnnotation extends AnnotationBase {
	
	public void setAuthor(String author);
	
	public String getAuthorName();
	
	public void setColor(int color);
	
	public int getColor();

	public void setPrintable(boolean printable);
	
	public void setBorderWidth(int borderWidth);

	public int getBorderWidth();

	public FormField getFormField();

	public void setHidden(boolean hidden);
}
