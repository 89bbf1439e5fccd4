package com.solvalio.android.pdf.annotations;

/**
 * Interface for an annotation with a title
 *
 */
public interface TitledAnnotation extends PropertyAnnotation {
	/**
	 * Gets Title of the Annotation
	 *
	 * @return Title of the annotation
	 */
	public String getTitle();
	
}
