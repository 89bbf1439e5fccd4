/*
 * Reads and writes entries of the document information dictionary stored under Info in the
 * cross-reference table's trailer. Dates are converted to and from PDF date strings through
 * PdfUtils.
 */
package com.solvalio.android.pdf.image;

import com.solvalio.android.pdf.PdfBase;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;

import java.util.Date;

public class DocumentInfo extends PdfBase {
	private XRefTable source;

	public DocumentInfo(int parseMode, XRefTable source) {
		this.source = source;
	}

	/**
	 * Creates and registers an empty Info dictionary when none exists, even for a null value. A
	 * null value then removes the key; any other value is stored as a PdfString.
	 */
	private void setInfoEntry(String key, String value) {
		PdfDictionary trailer = source.getTrailer();
		PdfDictionary info = (PdfDictionary) trailer.get("Info");
		if (info == null) {
			info = new PdfDictionary();
			trailer.put("Info", source.addObjectDeep(info));
		}

		if (value == null) {
			if (info.get(key) != null)
				info.remove(key);
		} else
			info.put(key, new PdfString(value));
	}

	private void setInfoDate(String key, Date val) {
		setInfoEntry(key, val != null ? PdfUtils.toPdfDate(val).getString() : null);
	}

	public Date getCreationDate() {
		return getInfoDate("CreationDate");
	}

	public void setProducer(String val) {
		setInfoEntry("Producer", val);
	}

	public void setCreationDate(Date val) {
		setInfoDate("CreationDate", val);
	}

	/**
	 * Returns null when there is no Info dictionary, the key is missing or its value is not a
	 * PdfString.
	 */
	public String getInfoString(String name) {
		PdfDictionary ref = (PdfDictionary) source.getTrailer().get("Info");
		if (ref != null) {
				PdfObject obj = ref.get(name);
				if (obj != null && obj instanceof PdfString)
					return ((PdfString) obj).getString();
		}
		return null;
	}

	public void setModDate(Date val) {
		setInfoDate("ModDate", val);
	}

	public Date getInfoDate(String key) {
		String val = getInfoString(key);
		return val != null ? PdfUtils.parsePdfDate(val) : null;
	}
}
