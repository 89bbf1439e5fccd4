/*
 * Maps script names to JavaScriptAction objects read from the Names array of the dictionary passed
 * in. getScripts hands back that same table.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;

import java.util.Hashtable;

public class JavaScriptNames {
	private Hashtable scripts = new Hashtable();

	public JavaScriptNames (PdfDictionary catalog) {
		collectScripts (catalog);
	}

	private JavaScriptAction readScript (PdfObject nameTagObj) {
		if (nameTagObj instanceof PdfDictionary) {
			PdfDictionary nameTag = (PdfDictionary)nameTagObj;
			PdfObject jsObj = nameTag.getExact ("JS");
			if (jsObj == null)
				return null;
			
			// Script text comes from a decoded stream or from a plain string. Any other JS type,
			// or a value that is not a dictionary, yields null.
			if (jsObj instanceof PdfStream) {
				PdfStream js = (PdfStream)jsObj;
				return new JavaScriptAction (js.getDecodedText());
			} else if (jsObj instanceof PdfString) {
				return new JavaScriptAction (jsObj.stringValue());
			}
		}
		
		return null;
	}

	private void collectScripts (PdfDictionary root) {
		PdfArray nameTree = (PdfArray)root.getExact ("Names");
		if (nameTree == null)
			return;
		
		// Keys and values alternate, so i steps by two. A pair is skipped when its name is missing
		// or its value yields no script, and a repeated name keeps the last script.
		for (int i = 0; i < nameTree.size(); i += 2) {
			PdfString name = (PdfString)nameTree.getObject (i);
			PdfObject nameTag = nameTree.getObject (i + 1);
			JavaScriptAction scr = readScript (nameTag);
			
			if (name == null || scr == null)
				continue;
			
			scripts.put (name.stringValue(), scr);
		}
	}
	
	public Hashtable getScripts () {
		return scripts;
	}
}
