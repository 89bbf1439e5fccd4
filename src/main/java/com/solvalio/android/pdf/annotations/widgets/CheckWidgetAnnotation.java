package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.annotations.TitledAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

import java.util.Enumeration;

/** 
 * This is an abstract class that serves as a parent class for the check box annotation and radio button
 * annotation.
 * 
 */
public abstract class CheckWidgetAnnotation extends WidgetAnnotation implements TitledAnnotation {
	
	/**
	 * The ON state name
	 */
	protected String onStateName;

	/**
	 * The class constructor.
	 * 
	 * @param pageHeight the height of the page
	 * @param field the form field of the annotation
	 */
	public CheckWidgetAnnotation (float pageHeight, AcroField field){
		super (pageHeight, field);
	}
	
	/**
	 * Retrieves the name of the ON state, the first normal appearance
	 * that is not "Off".
	 * @param dictionary
	 */
	protected static String findOnStateName(PdfDictionary dictionary) {
		// Returns the first N key other than "Off" in the dictionary's key order. It returns null
		// when there is no AP or N, when N is a stream, or when only "Off" exists.
		String name = null;
		
		if (dictionary != null) {
			PdfDictionary appearanceDict = (PdfDictionary) dictionary.get("AP"); //$NON-NLS-1$

			if (appearanceDict != null){
				PdfObject m = appearanceDict.get("N"); //$NON-NLS-1$

				if(m != null){
					if (m instanceof PdfDictionary) {
						Enumeration<?> oo = ((PdfDictionary) m).keys();
				
						while (oo.hasMoreElements()) {
							name = (String) oo.nextElement();

							if (!PdfValueUtils.equalStrings (name, "Off")) //$NON-NLS-1$
								return name;
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Check buttons draw no generated appearance.
	 */
	@Override
	protected void drawAppearance (ContentWriter writer, FormCanvas canvas){
	} 

	
	/**
	 * Reads the ON state name and the AS entry.
	 */
	@Override
	protected void readFromDictionary(PdfDictionary dictionary, ViewerContext objectMap, PageResources viewerSettings, DestinationTable destTable, float scale) {
		// The ON state is read before AS. A missing AS leaves appearanceState as it was.
		onStateName = findOnStateName (dictionary);
		
		//Read the name of the AS entry
		PdfName appearanceStateName = (PdfName) dictionary.get ("AS");
		if (appearanceStateName != null){
			appearanceState = appearanceStateName.getName ();
		}
	}	
	
	@Override
	public String getTitle(){
		return onStateName;
	}
}
