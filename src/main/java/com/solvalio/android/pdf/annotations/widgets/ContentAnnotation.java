package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;

/**
 * Content Annotation type.
 *
 */
public abstract class ContentAnnotation extends PdfAnnotation {

	/**
	 * Content String
	 */
	protected String contents;

	/**
	 * Create a content annotation from a given page height
	 */
	public ContentAnnotation(float pageHeight)
	{
		super(pageHeight);
	}

	/**
	 * Set the content on the annotation.
	 */
	private void applyContents( String contents, boolean fireChange)
	{
		// The field is always updated. The dictionary is touched only when one exists, and a null
		// value removes the Contents key instead of storing it.
		this.contents = contents;

		if (dictionary != null)
		{
			if ( contents != null )
				dictionary.put("Contents", new PdfString( contents) ); //$NON-NLS-1$
			else
				dictionary.remove("Contents"); //$NON-NLS-1$
		}
	}
	
	@Override
	protected void readFromDictionary(PdfDictionary dict,
			ViewerContext infoProvider, PageResources pageRes, DestinationTable dests, float pageHeight)
			throws PdfException {
		// When Contents is absent, the current value is kept. A present entry must be a PdfString,
		// or the cast throws.
		if (dict.get("Contents") != null)
			contents = ((PdfString) dict.get("Contents")).getString();
	}
	
	/**
	 * Set the text content for this annotation
	 * @param contents the text to assign to the annotation.
	 */
	public void setContents(String contents)
	{
		applyContents(contents, true);
	}
	
	/**
	 * The text value of the contents for this annotation.
	 */
	@Override
	public String getContents() 
	{
		return contents;
	}
}
