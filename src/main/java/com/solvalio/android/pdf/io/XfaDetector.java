package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;

/**
 * Finds and removes XFA check scripts from a document's JavaScript name tree.
 */
public class XfaDetector {
	/**
	 * Looks in the Names/JavaScript name tree of the given dictionary for an
	 * XFA check script and removes it if found.
	 * 
	 * @param  root the root of the PDF document.
	 * @return <b>true</b> if an XFA check entry was found and removed, <b>false</b>
	 *  otherwise
	 */
	public static boolean hasXfaScript(PdfDictionary root) {
		
		// This changes the tree: a matching entry is removed, not just detected.
		PdfObject ido = root.get("Names");
		if (ido != null && ido instanceof PdfDictionary) {
			ido = ((PdfDictionary) ido).get("JavaScript");
			if (ido != null && ido instanceof PdfDictionary) {
				return containsXfaCheck((PdfDictionary) ido);
			}
		}
		return false;
		
	}

	public static boolean containsXfaCheck(PdfDictionary node) {
		// A node with a Names array is treated as a leaf of key/value pairs; only nodes without
		// one are searched through Kids.
		PdfArray names = (PdfArray) node.getExact("Names");
		if (names != null) {
			// Steps by 2 so only keys are checked: in [k0 v0 k1 v1], indexes 0 and 2.
			for (int n = 0; n < names.size(); n += 2) {
				PdfObject nameval = names.getObject(n);
				if (nameval != null) {
					String name = nameval.stringValue().toLowerCase();
					// Case is ignored: the key must start with "!adbe" and end with "xfacheck".
					if (name.startsWith("!adbe") && name.endsWith("xfacheck")) {
						// remove the name and the value that follows it
						names.remove(n);
						// Removing the key shifts its value down to index n, so the same index is
						// removed again.
						names.remove(n);
						return true;
					}
				}
			}
		} else {
			PdfArray kids = (PdfArray) node.getExact("Kids");
			if (kids != null) {
				for (int i = 0; i < kids.size(); i++) {
					// Stops at the first kid where an entry was removed; later kids are not
					// searched.
					if (containsXfaCheck((PdfDictionary) kids.getObject(i))) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
