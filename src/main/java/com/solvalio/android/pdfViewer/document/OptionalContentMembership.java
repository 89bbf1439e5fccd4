/*
 * Decides whether content tagged with an optional-content entry is shown, based on the states of
 * the groups that entry refers to. An OCMD dictionary lists its groups under ocgs and picks a
 * policy under p. Any other dictionary is treated as a single group, and every group is resolved
 * through the shared OptionalContentConfig.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.PdfAction;
import com.solvalio.android.pdf.PdfVisitor;
import com.solvalio.android.pdf.io.ScriptAction;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;

import java.util.Vector;

public class OptionalContentMembership {
	private Vector groups = new Vector ();
	// 1 = all on, 2 = any on, 3 = any off, 4 = all off
	private int policy = 1;

	public OptionalContentMembership (PdfDictionary ocProps, OptionalContentConfig oc) {
		policy = 1;
		
		PdfName type = (PdfName)ocProps.get ("Type");

		if ((type != null && type.isName ("OCMD"))) {
			PdfObject ocgs = ocProps.get ("ocgs");
			if (ocgs != null) {
				if (ocgs instanceof PdfArray ) {
					PdfArray groupItems = (PdfArray)ocgs;
					for (int i = 0; i < groupItems.size (); ++i) {
						PdfDictionary groupItem = (PdfDictionary)groupItems.getObject (i);
						ScriptAction group = oc.getGroup (groupItem);
						if (group != null)
							groups.add (group);
					}
				} else if (ocgs instanceof PdfDictionary) {
					ScriptAction group = oc.getGroup ((PdfDictionary)ocgs);
					groups.add (group);
				}
			}
			
			PdfName p = (PdfName)ocProps.get ("p");
			if (p != null) {
				if (p.isName ("AnyOn")) {
					policy = 2;
				} else if (p.isName ("AnyOff")) {
					policy = 3;
				} else if (p.isName ("AllOff")) {
					policy = 4;
				}
			}
		} else {
			ScriptAction group = oc.getGroup (ocProps);
			groups.add (group);
		}
	}
	
	/**
	 * Hands the visitor to each group in list order.
	 */
	public void applyTo(PdfVisitor visitor) {
		for (int i = 0; i < groups.size (); ++i) {
			PdfAction group = (PdfAction)groups.get (i);
			group.apply (visitor);
		}
	}

	public boolean isVisible () {
		if (groups.size () == 0)
			return true;
		
		boolean visible = false;

		// All-on and all-off stop with false at the first group that breaks them, while any-on and
		// any-off stop with true at the first match. A loop that finishes gives true for policies
		// 1 and 4 and false for 2 and 3. For example, AnyOn with two groups that are both off
		// gives false.
		for (int i = 0; i < groups.size (); ++i) {
			PdfAction action = (PdfAction)groups.get (i);

			if (policy == 1) {
				if (!action.isOn ())
					return visible;
			} else if (policy == 4) {
				if (action.isOn ())
					return visible;
			} else if (policy == 2) {
				if (action.isOn ()) {
					return true;
				}
			} else if (policy == 3) {
				if (! action.isOn ()) {
					return true;
				}
			}
		}
		
		return policy == 1 || policy == 4;
	}
}
