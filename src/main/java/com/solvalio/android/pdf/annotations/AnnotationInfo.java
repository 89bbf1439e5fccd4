package com.solvalio.android.pdf.annotations;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.TypewriterAnnotation;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.notes.annotation.AnnotationType;
import com.solvalio.viewer.search.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores minimal information for an annotation.
 * 
 *
 */
public class AnnotationInfo {
	/**
	 * PDF dictionary of annotation
	 */
	private PdfDictionary dictionary;
	/**
	 * Annotation type
	 */
	private AnnotationType type;
	/**
	 * PDF subtype of annotation
	 */
	private String subtype;
	/**
	 * Object index of dictionary
	 */
	private int index;
	/**
	 * Display label
	 */
	private String label;
	
	/**
	 * Created lazily by the first constructor call and shared by all instances.
	 */
	private static SimpleDateFormat dateFormat;
	/**
	 * Construct annotation info class
	 * @param dict
	 * 			PDF dictionary of annotation
	 * @param objectIndex
	 * 			Index of dictionary
	 */
	public AnnotationInfo(PdfDictionary dict, int objectIndex) {
		dictionary = dict;
		index = objectIndex;
		if (dateFormat == null) {
			// hh gives a 12-hour hour, matched by the "a" AM/PM marker.
			dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");				
		}
		// buildLabel uses dateFormat, so the lazy creation above must run first.
		buildLabel(dict);
		parseType(dict);
	}
	
	/**
	 * Parse type information to set AnnotationType enum
	 * @param dict
	 * 			Annotation dictionary
	 */
	private void parseType(PdfDictionary dict) {
		// A missing or non-name Subtype leaves both subtype and type null.
		PdfObject obj = dict.getExact("Subtype");
		
		if (obj instanceof PdfName) {
			PdfName ntv = ((PdfName)obj);
			// subtype is recorded for every name, even ones that leave type null.
			subtype = ntv.toString();

			if (ntv.isName("Circle"))
				type = AnnotationType.CIRCLE;
			else if (ntv.isName("FreeText")) {
				// A FreeText annotation is split into typewriter and plain free text by inspecting
				// its dictionary.
				if (TypewriterAnnotation.isTypewriter(dict))
					type = AnnotationType.TYPEWRITER;
				else
					type = AnnotationType.FREETEXT;
			} else if (ntv.isName("Ink")) {
				PdfObject itObj = dict.get("IT");
				// An Ink annotation whose IT name is "F" counts as a free highlight; any other
				// value, or none, counts as ink.
				if ((itObj instanceof PdfName) && !ViewUtils.isBlank((Object) itObj.toString()) && itObj.toString().equals("F"))
					type = AnnotationType.FREEHIGHLIGHT;
				else
					type = AnnotationType.INK;
			} else if (ntv.isName("Highlight"))
				type = AnnotationType.HIGHLIGHT;
			else if (ntv.isName("Line"))
				type = AnnotationType.LINE;
			else if (ntv.isName("Stamp"))
				type = AnnotationType.RUBBERSTAMP;
			else if (ntv.isName("StrikeOut"))
				type = AnnotationType.STRIKETHROUGH;
			else if (ntv.isName("Text"))
				type = AnnotationType.NOTE;
			else if (ntv.isName("Square"))
				type = AnnotationType.SQUARE;
			else if (ntv.isName("Underline"))
				type = AnnotationType.UNDERLINE;
			// Skip others
		}
	}

	/**
	 * Build display label for an annotation
	 * @param dict
	 * 			Annotation dictionary
	 */
	private void buildLabel(PdfDictionary dict) {
		// The label reads "subject date - ". With a T of "Ann" and no M it is "Ann  - ", with two
		// spaces. With neither entry it stays "".
		Date date = null;
		String subject = null;
		if (dict.get("M") != null) {
			// M and T are cast to PdfString, so any other object type throws ClassCastException.
			date = PdfUtils.parsePdfDate(((PdfString)dict.get("M")).stringValue());
		}
		
		if(dict.get("T") != null){
			subject = ((PdfString)dict.get("T")).stringValue();
		}

		label = "";
		
		if (!PdfValueUtils.isBlank(subject)) {
			label += subject + " ";
		}
		
		if (date != null) {
			label += dateFormat.format(date); 
		}
		
		if (!PdfValueUtils.isBlank(label)) 
			label += " - ";
			
	}
	
	/**
	 * Get the display label.
	 * @return
	 * 			Annotation display label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Get the contents of the annotation.
	 * @return
	 * 			Content of annotation as {@link String}
	 */
	public String getContents() {
		String ret = "";
		// Missing Contents yields "".
		ret = dictionary.get("Contents") != null ? ((PdfString)dictionary.get("Contents")).getString() : "";
		return ret;
	}
	
	/**
	 * Get the object index of the dictionary.
	 * @return
	 * 			Object index of annotation dictionary
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Get the type information of the annotation.
	 * @return
	 * 			{@link AnnotationType} information for annotation
	 */
	public AnnotationType getType() {
		return type;
	}
	
	/**
	 * Get the PDF subtype information for the annotation
	 * @return
	 * 			Subtype of annotation
	 */
	public String getSubtype() {
		return subtype;
	}
	
	/**
	 * Get the dictionary for the annotation
	 * @return
	 * 			PDF dictionary of annotation
	 */
	public PdfDictionary getDictionary() {
		return dictionary;
	}
}
