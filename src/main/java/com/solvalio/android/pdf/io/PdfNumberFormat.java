/*
 * Converts between an array of number-format dictionaries and a Vector of PdfNumberFormat values.
 * Each value holds a unit label, a conversion factor, a format name, a precision, a fraction flag
 * and prefix and suffix strings. readNumberFormats is the only place that creates instances,
 * because the constructor is private. It fills defaults for missing keys. writeNumberFormats
 * writes a Vector back, reusing a dictionary already present at the same array index so that keys
 * it doesn't write survive.
 */
package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfString;

import java.util.Vector;

public class PdfNumberFormat {
	
	private String type = "NumberFormat";
	
	private String unit;
	private float conversionFactor;
	private String format;
	/**
	 * Kept when D is missing or not an integer.
	 */
	private int precision = 100;
	private boolean fractionalDisplay;
	private String prefix;
	private String suffix;

	private PdfNumberFormat() {
	}
	
	/**
	 * Entry i of numFormats is written into array slot i when that slot holds a dictionary;
	 * otherwise a new dictionary is appended at the end. For example, with an existing array
	 * [dict, name] and two formats, the first updates dict in place and the second lands at index
	 * 2, after the name. Slots beyond numFormats.size() are left as they are. Every element of
	 * numFormats must be a PdfNumberFormat.
	 */
	public static PdfObject writeNumberFormats(Vector numFormats, PdfObject existing) {
		PdfArray nf;
		// A missing or non-array existing value is replaced by a fresh array; otherwise the
		// existing array itself is modified and returned.
		if (existing == null || !(existing instanceof PdfArray)) {
			nf = new PdfArray();
		} else {
			nf = (PdfArray) existing;
		}
		
		for (int i = 0; i < numFormats.size(); i++) {
			PdfObject existingObj = null;
			PdfDictionary nfDict;
			
			if (nf.size() > i) {
				PdfObject obj = nf.getObject(i);
				if (obj instanceof PdfDictionary) {
					nfDict = (PdfDictionary) obj;
					existingObj = nfDict;
				} else nfDict = new PdfDictionary();
			} else nfDict = new PdfDictionary();

			PdfNumberFormat nFormat = (PdfNumberFormat) numFormats.get(i);

			nfDict.put("Type", new PdfName("NumberFormat"));
			if (nFormat.getUnit() != null) {
				nfDict.put("U", new PdfString(nFormat.getUnit()));
			}
			// C, D and FD are written for every format, while U, F, PS and SS are written only
			// when non-null.
			nfDict.put("C", new PdfReal(nFormat.getConversionFactor()));
			if (nFormat.getFormat() != null) {
				nfDict.put("F", new PdfName(nFormat.getFormat()));
			}
			nfDict.put("D", new PdfInteger(nFormat.getPrecision()));
			nfDict.put("FD", new PdfBoolean(nFormat.isFractionalDisplay()));
			if (nFormat.getPrefix() != null) {
				nfDict.put("PS", new PdfString(nFormat.getPrefix()));
			}
			if (nFormat.getSuffix() != null) {
				nfDict.put("SS", new PdfString(nFormat.getSuffix()));
			}
			
			//for existing objects, it is enough to just update the object since object is part of the array but for new objects, we need to add it
			if (existingObj == null) nf.add(nfDict);
		}
		return nf;
	}
	
	public static Vector readNumberFormats(PdfArray nf) {
		Vector formats = new Vector();
		
		for (int i = 0; i < nf.size(); i++) {
			// Every array entry is cast to a dictionary.
			PdfDictionary nfDict = (PdfDictionary) nf.getObject(i);
			
			PdfNumberFormat numberFormat = new PdfNumberFormat();
			
			PdfObject typeObj = nfDict.get("Type");
			// An entry without a Type key is accepted, but a Type other than the NumberFormat name
			// skips the entry. The result can then be shorter than the array, so its indexes no
			// longer match array slots.
			if (typeObj != null && (typeObj == null || !typeObj.isName("NumberFormat"))) continue;
			numberFormat.type = "NumberFormat";
			
			PdfObject unitObj = nfDict.get("U");
			if (unitObj != null && unitObj instanceof PdfString) {
				numberFormat.unit = ((PdfString) unitObj).getString();
			}
			
			// C is read without a type check, through PdfValueUtils.toFloat.
			numberFormat.conversionFactor = PdfValueUtils.toFloat(nfDict.get("C"));
			
			PdfObject formatObj = nfDict.get("F");
			if (formatObj != null && formatObj instanceof PdfName) {
				numberFormat.format = ((PdfName) formatObj).toString();
			}
			
			PdfObject precisionObj = nfDict.get("D");
			if (precisionObj != null && precisionObj instanceof PdfInteger) {
				numberFormat.precision = PdfValueUtils.toInt(precisionObj);
			}
			
			PdfObject fractionObj = nfDict.get("FD");
			if (fractionObj != null && fractionObj instanceof PdfBoolean) {
				numberFormat.fractionalDisplay = PdfValueUtils.asBoolean(fractionObj, false);
			}
			
			PdfObject psObj = nfDict.get("PS");
			if (psObj != null && psObj instanceof PdfString) {
				numberFormat.prefix = ((PdfString) psObj).getString();
			} else {
				// A missing or non-string PS or SS becomes a single space, so after a read
				// followed by a write these keys are written back holding a space.
				numberFormat.prefix = " ";
			}
			
			PdfObject ssObj = nfDict.get("SS");
			if (ssObj != null && ssObj instanceof PdfString) {
				numberFormat.suffix = ((PdfString) ssObj).getString();
			} else {
				numberFormat.suffix = " ";
			}
			
			formats.add(numberFormat);
		}
		
		return formats;
	}

	public String getUnit() {
		return unit;
	}

	public float getConversionFactor() {
		return conversionFactor;
	}

	public String getFormat() {
		return format;
	}

	public int getPrecision() {
		return precision;
	}

	public boolean isFractionalDisplay() {
		return fractionalDisplay;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}
}
