/*
 * Turns PDF action dictionaries into viewer Action objects and filters form field lists.
 * buildActionChain is the entry point. It calls createAction for one dictionary and then follows
 * its /Next entry recursively, so the chain vector receives actions in the order they run.
 * createAction dispatches on the /S type name; for GoTo it resolves the destination through the
 * DestinationTable and copies the destination settings into the action with applyGoToDestination.
 * filterFieldNames uses toStringList to match a Fields array against each field's full name. No
 * state is kept between calls.
 */
package com.solvalio.android.pdf.annotations.util;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.ActionDescription;
import com.solvalio.android.pdfViewer.actions.GoToPageAction;
import com.solvalio.android.pdfViewer.actions.GoToRemoteAction;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.pdfViewer.actions.OcgStateEntry;
import com.solvalio.android.pdfViewer.actions.OpenFileAction;
import com.solvalio.android.pdfViewer.actions.OpenWebLinkAction;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;
import com.solvalio.android.pdfViewer.actions.ResetFormAction;
import com.solvalio.android.pdfViewer.actions.SetOcgStateAction;
import com.solvalio.android.pdfViewer.actions.ShowHideFieldAction;
import com.solvalio.android.pdfViewer.actions.UnknownAction;
import com.solvalio.android.pdfViewer.document.OptionalContentConfig;
import com.solvalio.android.pdfViewer.document.PageBox;
import com.solvalio.android.render.DestinationTable;

import java.util.List;
import java.util.Vector;

public class ActionUtil {
	/**
	 * Each call builds a fresh action. A missing /S, an unresolved GoTo destination, a GoToR
	 * destination that is not an array, a JavaScript action without /JS and any unlisted type all
	 * yield UnknownAction rather than an exception.
	 */
	private static Action createAction(PdfDictionary dictionary, DestinationTable dt, OptionalContentConfig optionalContentConfig) throws PdfException {
		PdfName name = (PdfName) dictionary.getExact("S");

		if (name == null) {
			return new UnknownAction();
		} else if (name.isName("GoTo")) {
			PageBox dp = dt.resolveDestination(dictionary.getExact("D"));
			if (dp != null) {
				GoToPageAction action = new GoToPageAction(dp.getPage());
				applyGoToDestination(action, dp);
				return action;
			} else {
				return new UnknownAction();
			}
		} else if (name.isName("GoToR")) {
			PdfObject destinationObject = dictionary.getExact("D");
			if (destinationObject instanceof PdfArray) {
				PdfArray destarr = (PdfArray) destinationObject;
				// Only the first array element is read as the page, and the action gets pageno +
				// 1, so page 0 in the remote file becomes page 1.
				int pageno = PdfValueUtils.toInt(destarr.getObject(0));
				String filename = extractString(dictionary.getExact("F"));
				return new GoToRemoteAction(filename, pageno + 1);
			} else {
				return new UnknownAction();
			}
			
		} else if (name.isName("URI")) {
			PdfObject uriobject = dictionary.getExact("URI");
			// A /URI value that is missing or not a string gives a web link action with a null
			// URL.
			String url = uriobject instanceof PdfString ? ((PdfString) uriobject).getString() : null;
			return new OpenWebLinkAction(url);
		} else if (name.isName("Launch")) {
			String fn = extractString(dictionary.get("F"));
			return new OpenFileAction(fn);
		} else if (name.isName("Hide")) {
			String fieldName = (dictionary.get("T") instanceof PdfString) ? ((PdfString) dictionary.get("T"))
					.getString() : null;
			// The flag is the /H value when it is a boolean; a missing or non-boolean /H counts as
			// true.
			boolean visible = dictionary.get("H") != null && dictionary.get("H") instanceof PdfBoolean ? ((PdfBoolean) dictionary
					.get("H")).getValue() : true;

			return new ShowHideFieldAction(fieldName, visible);
		} else if (name.isName("ResetForm")) {
			return new ResetFormAction();
		} else if (name.isName("SetOCGState")) {
			// The state array holds a state name followed by the groups it applies to
			PdfArray ocstates = (PdfArray) dictionary.get("State");
			Vector<OcgStateEntry> actionOcgs = new Vector<OcgStateEntry>();
			int index = 0;
			// Each outer pass reads one state name, and the inner loop consumes the groups after
			// it, so index already points at the next name here. Example: [/OFF g1 g2 /Toggle g3]
			// yields an OFF entry with g1 and g2, then a Toggle entry with g3.
			while (index < ocstates.size()) {
				PdfName statechange = (PdfName) ocstates.getObject(index);

				
				// Any name other than Toggle or OFF, ON included, maps to STATE_ON.
				int newState = statechange.isName("Toggle") ? SetOcgStateAction.STATE_TOGGLE : statechange
						.isName("OFF") ? SetOcgStateAction.STATE_OFF : SetOcgStateAction.STATE_ON;
						index++;
						Vector layers = new Vector();
						
						while (index < ocstates.size()) {
							PdfObject ocgobject = ocstates.getObject(index);
							// A name ends the current group list without advancing, which leaves
							// it for the next outer pass; entries that are neither names nor
							// dictionaries are skipped.
							if (ocgobject instanceof PdfName) {
								break;
							} else if (ocgobject instanceof PdfDictionary) {
								PdfDictionary ocgdict = (PdfDictionary) ocgobject;
								layers.add(optionalContentConfig.getGroup(ocgdict));
							}
							index++;
						}

						OcgStateEntry entry = new OcgStateEntry(newState, layers);
						actionOcgs.add(entry);
			}

			return new SetOcgStateAction(actionOcgs);
		} else if (name.isName("Named")) {
			PdfObject actiontypeobject = dictionary.get("N");
			if (actiontypeobject instanceof PdfName) {
				PdfName actiontypename = (PdfName) actiontypeobject;
				// /N given as a name or as a string both become the description text; any other
				// value gives a null description.
				return new ActionDescription(actiontypename.getName());
			} else if (actiontypeobject instanceof PdfString) {
				String actiontype = ((PdfString) actiontypeobject).getString();
				return new ActionDescription(actiontype);
			} else {
				return new ActionDescription(null);
			}
			
		} else if (name.isName("JavaScript")) {
			PdfObject jsobject = dictionary.get("JS");
			
			if (jsobject != null) {
				if (jsobject instanceof PdfStream) {
					return new JavaScriptAction(((PdfStream) jsobject).getDecodedText());
				}
				
				String script = jsobject.stringValue();
				return new JavaScriptAction(script);
			}
			
			return new UnknownAction();
		} else if (name.isName("SubmitForm")) {
			PdfObject urloroptions = dictionary.get("F");
			String url = null;
			
			// /F is either a file specification dictionary that holds the URL under its own /F, or
			// the URL string itself.
			if (urloroptions != null && urloroptions instanceof PdfDictionary) {
				PdfObject urlobject = ((PdfDictionary) urloroptions).get("F");
				if (urlobject != null) {
					url = urlobject.stringValue();
				}
			} else if (urloroptions != null && urloroptions instanceof PdfString) {
				url = urloroptions.stringValue();
			}
			
			if (url != null) {
				ReferenceAction ra = new ReferenceAction(url, PdfValueUtils.toInt(dictionary.get("Flags")));
				
				PdfObject fieldnameslistobject = dictionary.get("Fields");
				
				if (fieldnameslistobject != null) {
					ra.setDestination((PdfArray) fieldnameslistobject);
				}
				
				return ra;
			} else {
				// A submit action with no usable URL throws only when LicenseChecker reports debug
				// mode; otherwise it becomes UnknownAction.
				if (LicenseChecker.isDebug()) {
					throw new PdfException("Invalid Submit Form Action");
				} else {
					return new UnknownAction();
				}
			}
		} else {
			if (LicenseChecker.isDebug()) {
				System.out.println("Unusupported Action in pdfViewer.annots.ActionUtil.createAction: " + name);
			}
			
			return new UnknownAction();
		}
	}
	
	/**
	 * Returns the string itself, or the /F string of a dictionary; any other input, null included,
	 * gives null.
	 */
	private static String extractString(PdfObject f) {
		String fn = null;
		if (f instanceof PdfString) {
			fn = ((PdfString) f).getString();
		} else if (f instanceof PdfDictionary) {
			fn = ((PdfDictionary) f).getExact("F") instanceof PdfString ? ((PdfString) ((PdfDictionary) f).getExact("F")).getString() : null;
		}
		
		return fn;
	}

	/**
	 * String entries, and the built names of field dictionaries, reach the result list.
	 */
	private static List<String> toStringList(PdfArray fieldnames) {
		List<String> spec = new Vector<String>();

		for (int i = 0; i < fieldnames.size(); i++) {
			PdfObject field = fieldnames.getObject(i);
			if (field instanceof PdfString) {
				spec.add(((PdfString) field).getString());
			} else if (field instanceof PdfDictionary) {
				spec.add(AcroField.buildPartialName((PdfDictionary) field));
			}
		}
		
		return spec;
	}

	/**
	 * With exclude true, fields whose full name is listed are dropped; with exclude false, only
	 * those fields are kept. Example: names [a, b] over fields a, b, c give c when excluding and
	 * a, b when including. Field order is preserved.
	 */
	public static List<FormField> filterFieldNames(boolean exclude, PdfArray fieldnames, List<FormField> acrofields) {
		if (fieldnames != null) {
			List<FormField> filteredfields = new Vector<FormField>(fieldnames.size());
			List<String> spec = toStringList(fieldnames);
			
			for (int i = 0; i < acrofields.size(); i++) {
				if ((exclude && spec.contains(acrofields.get(i).getFullName()))) {
					continue;
				} else if ((!exclude && !spec.contains(acrofields.get(i).getFullName()))) {
					continue;
				}
				filteredfields.add(acrofields.get(i));
			}
			
			return filteredfields;
		} else {
			// With no name array, the given list itself is returned, so changes to the result also
			// change the input.
			return acrofields;
		}
	}

	// Maps the destination type to the action's zoom mode and position
	public static void applyGoToDestination(GoToPageAction action, PageBox dp) {
		// Only flag values 0, 1, 2, 3 and 7 are handled; any other value leaves the action
		// unchanged. Flags 1, 2, 3 and 0 set zoom modes 1, 2, 3 and 4, while flag 7 sets no mode.
		if (dp.getFlags() == 0) {
			action.setZoomMode(4);
			action.setZoom(dp.getLeft());
			action.setPageCount(dp.getTop());
			action.setZoom(dp.getRight());	
		} else if (dp.getFlags() == 1) {
			action.setZoomMode(1);
		} else if (dp.getFlags() == 2) {
			action.setZoomMode(2);
			action.setPageCount(dp.getTop());
		} else if (dp.getFlags() == 3) {
			action.setZoomMode(3);
			action.setPageCount(dp.getTop());	
		} else if (dp.getFlags() == 7) {
			action.setZoom(dp.getLeft());
			action.setPageCount(dp.getTop());	
		}
	}

	/**
	 * Returns true when this action or any action reached through /Next is a JavaScriptAction.
	 * Actions are appended depth-first, each action before its successors.
	 */
	public static boolean buildActionChain(PdfDictionary annot, Vector actionChain, DestinationTable dt, OptionalContentConfig optionalContentConfig) throws PdfException {
		boolean executeAfterOpening = false;
		Action action = createAction(annot, dt, optionalContentConfig);
		if (action instanceof JavaScriptAction) {
			executeAfterOpening = true;
		}
		actionChain.add(action);
		
		PdfObject nextaction = annot.getExact("Next");
		if (nextaction != null) {
			if (nextaction instanceof PdfDictionary) {
				PdfDictionary nextdict = (PdfDictionary) nextaction;
				// The recursive call comes before the || so it always runs; with the operands
				// swapped, a true flag would short-circuit and skip the rest of the chain.
				executeAfterOpening = buildActionChain(nextdict, actionChain, dt, optionalContentConfig) || executeAfterOpening;
			} else if (nextaction instanceof PdfArray) {
				PdfArray nextarray = (PdfArray) nextaction;
				// Each element of a /Next array starts its own sub-chain, and the sub-chains are
				// appended in array order.
				for (int i = 0; i < nextarray.size(); i++) {
					PdfDictionary nextdict = (PdfDictionary) nextarray.getObject(i);
					executeAfterOpening = buildActionChain(nextdict, actionChain, dt, optionalContentConfig) || executeAfterOpening;
				}
			}
		}
		
		return executeAfterOpening;
	}
}
