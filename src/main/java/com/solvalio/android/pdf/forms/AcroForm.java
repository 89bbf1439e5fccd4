package com.solvalio.android.pdf.forms;

import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.content.StreamDocument;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.security.SignatureChecker;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.FormNode;
import com.solvalio.android.util.XmlParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The interactive form hierarchy from a PDF document.
 */
public class AcroForm implements com.solvalio.android.pdf.upload.AcroForm {
	/**
	 * Reference to the PdfDocument this form belongs to
	 */
	private PdfDocument document;

	/**
	 * The Form Dictionary Entry
	 */
	private PdfDictionary formDict;

	/**
	 * Default Appearance String
	 */
	private String defaultAppearance;

	/**
	 * The text field alignment flags
	 */
	private int flags = 2;

	/**
	 * Set when AcroForm indicates the all the annotation fields should be
	 * rerendered
	 */
	private boolean needAppearances = false;

	/**
	 * Mirrors the SigFlags entry of the form dictionary. Only setSigFlags writes the dictionary as
	 * well, so assigning this field directly leaves the saved entry unchanged.
	 */
	public int sigFlags = 0;

	/**
	 * List of form fields from within the document
	 */
	private Vector fields;

	/**
	 * Hashtable of form fields from this document, indexed by name.
	 */
	private Hashtable fieldsByName;

	/**
	 * Fields listed in the calculation order (CO) entry of the Interactive
	 * Form Dictionary
	 */
	private Vector calculationOrder;

	/**
	 * Handler built from the form dictionary, may be null.
	 */
	private XfaForm signatureHandler;

	/**
	 * Create an empty interactive forms dictionary which doesn't reference
	 * anything within the document.
	 * 
	 * @param document PdfDocument to which this hierarchy will belong
	 */
	public AcroForm(PdfDocument document) {
		// An empty form starts with an empty Fields array and no DA, CO or handler.
		// getDefaultAppearance, getCalculationOrder and getSignatureHandler return null until
		// something sets them.
		formDict = new PdfDictionary();
		formDict.put("Fields", new PdfArray());
		fields = new Vector();
		fieldsByName = new Hashtable();
		this.document = document;
	}

	/**
	 * @param document PdfDocument to which this hierarchy belongs
	 * @param xref the XREF table
	 * @param formDict the interactive form dictionary
	 * @param viewerContext viewer context for this document
	 * @param dt the destination table passed on to the fields
	 * @throws PdfException if a problem occurs parsing the form hierarchy
	 */
	public AcroForm(PdfDocument document, XRefTable xref, PdfDictionary formDict, ViewerContext viewerContext, DestinationTable dt)
			throws PdfException {

		signatureHandler = XfaForm.load(formDict);
		this.formDict = formDict;

		fields = new Vector();
		fieldsByName = new Hashtable();
		this.document = document;

		PdfString value = (PdfString) formDict.get("DA");
		if (value != null) {
			defaultAppearance = value.getString();
		}

		// map the quadding value Q to the alignment flags
		if (formDict.get("Q") != null) {
			// Maps the quadding value Q to alignment flags: Q 0 gives 2, Q 1 gives 0 and Q 2 gives
			// 4. Any other Q keeps the default of 2, the same as Q 0.
			int i = PdfValueUtils.toInt(formDict.get("Q"));
			if (i == 0) {
				setFlags(2);
			} else if (i == 1) {
				setFlags(0);
			} else if (i == 2) {
				setFlags(4);
			}
		}

		// A missing SigFlags entry reads as 0.
		sigFlags = PdfValueUtils.getIntOrDefault(formDict.get("SigFlags"), 0);

		// A missing NeedAppearances entry reads as false, the same state that
		// setNeedAppearances(false) produces by removing the entry.
		needAppearances = PdfValueUtils.asBoolean(formDict.get("NeedAppearances"), false);

		PdfArray fldArray = (PdfArray) formDict.get("Fields");
		// Built once and shared by every top-level field. It is null when DR is absent or is not a
		// dictionary.
		PageResources rs = buildResources(formDict);
		if (fldArray != null && fldArray.size() > 0) {
			// The same reference, as judged by equals, can be listed more than once in Fields. It
			// is turned into a field only the first time.
			HashSet srFields = new HashSet();
			for (int i = 0; i < fldArray.size(); i++) {
				PdfObject kidRef = fldArray.get(i);
				// Entries that are not indirect references are skipped.
				if (kidRef instanceof PdfIndirectReference && !srFields.contains(kidRef)) {
					srFields.add(kidRef);
					// createField registers a successful field itself. A null result is only
					// logged, and loading goes on with the next entry.
					AcroField field = createField(rs, (PdfIndirectReference) kidRef, viewerContext, dt);
					if (field == null) {
						if (LicenseChecker.isDebug()) {
							System.out.println("Couldn't Add Acroform Field " + (i + 1));
						}
					}
				}
			}
		}

		// Must run after the Fields loop, because entries are looked up in fieldsByName. Names
		// that match no field are dropped. calculationOrder stays null when CO is absent or empty.
		PdfArray co = (PdfArray) this.formDict.get("CO");
		if (co != null && co.size() > 0) {
			calculationOrder = new Vector();
			for (int i = 0; i < co.size(); i++) {
				PdfDictionary dict = (PdfDictionary) co.getObject(i);
				String name = AcroField.buildPartialName(dict);
				if (fieldsByName.get(name) != null) {
					calculationOrder.add(fieldsByName.get(name));
				}
			}
		}
	}

	/**
	 * Build a PageResources object, given a dictionary which contains a
	 * DR entry
	 * 
	 * @param dict the dictionary which may contain the default resource entry
	 * @return the default resource entry DR converted into PageResources
	 */
	private PageResources buildResources(PdfDictionary dict) {
		// Returns null for a null dictionary or a DR that is missing or not a dictionary. Each
		// call builds a new PageResources.
		if (dict == null) {
			return null;
		}

		PdfObject dr = dict.get("DR");
		return dr != null && dr instanceof PdfDictionary ? new PageResources(null, (PdfDictionary) dr) : null;
	}

	/**
	 * Walks the group depth-first and appends only leaf fields, in order. Groups themselves are
	 * never added, and a group with no kids adds nothing.
	 */
	private void collectFields(FieldGroup ff, Vector flds) {
		Vector kids = ff.getKidFields();
		if (kids == null) {
			return;
		}
		for (int i = 0; i < kids.size(); i++) {
			AcroField kid = (AcroField) kids.get(i);
			if (kid instanceof FieldGroup) {
				collectFields((FieldGroup) kid, flds);
			} else {
				flds.add(kid);
			}
		}
	}

	/***
	 * Relinks a field dictionary and its kids to their parent, creating new
	 * references for them in the given array.
	 * 
	 * @param parent the parent of the fields to be linked
	 * @param sibs the siblings that need to be linked to parent
	 * @param dict the PdfDictionary of the field that needs the parent relinked
	 */
	private void relinkKids(PdfIndirectReference parent, PdfArray sibs, PdfDictionary dict) {
		// Parent is overwritten only when the dictionary already has one, so a field without a
		// Parent stays without one.
		if (dict.getRaw("Parent") != null) {
			dict.put("Parent", parent);
		}

		// Kids is taken off and the dictionary's own reference is created first, because each kid
		// is relinked with that reference as its Parent.
		PdfArray kids = (PdfArray) dict.get("Kids");
		dict.remove("Kids");

		// Adds the dictionary to sibs and returns its new reference.
		PdfIndirectReference ref = sibs.newRef(dict);

		if (kids != null) {
			PdfArray kida = new PdfArray();
			dict.put("Kids", kida);
			for (int j = 0; j < kids.size(); j++) {
				PdfDictionary kid = (PdfDictionary) kids.getObject(j);
				relinkKids(ref, kida, kid);
			}
		}
	}

	/**
	 * Add a PdfField to this form
	 * 
	 * @param res the fields resources
	 * @param ref reference to the field object
	 * @return an AcroField object backed by the referenced field, or null
	 */
	public AcroField createField(PageResources res, PdfIndirectReference ref, ViewerContext viewerContext, DestinationTable dt) {
		// Returns null when the reference does not resolve.
		PdfDictionary dict = (PdfDictionary) ref.resolve();
		if (dict == null) {
			return null;
		}
		AcroField fld = null;
		try {
			fld = AcroField.create(this, // the AcroForm
					null, // parent, null
					dict, res, viewerContext, ref.getObjectNumber(), ref.getGeneration(), dt);
		} catch (Exception ex) {
			// Any exception from field creation is logged and swallowed, so the method returns
			// null instead of throwing.
			Log.e("error creating field", Log.getStackTraceString(ex));
		}

		// Only a created field is registered. Names from its field map replace any entries already
		// stored under the same names.
		if (fld != null) {
			fields.add(fld);
			fieldsByName.putAll(fld.getFieldMap());
		}

		return fld;
	}

	/**
	 * Retrieve the named field.
	 * 
	 * @param name the fully-qualified name of the field
	 * @return the field that matches the given name
	 */
	@Override
	public FormField getField(String name) {
		// Returns null for a null name or an unknown name.
		if (name == null || fieldsByName == null) {
			return null;
		}

		return (AcroField) fieldsByName.get(name);
	}

	/**
	 * Returns all fields, with field groups replaced by the fields they
	 * contain.
	 * 
	 * @return the fields, or null if there is no field list
	 */
	@Override
	public Vector getFields() {
		// Builds a new flattened Vector on every call, so changes to the result do not affect the
		// form.
		if (fields != null) {
			Vector flds = new Vector();
			for (int i = 0; i < fields.size(); i++) {
				AcroField field = (AcroField) fields.get(i);

				if (field instanceof FieldGroup) {
					collectFields((FieldGroup) field, flds);
				} else {
					flds.add(field);
				}
			}
			return flds;
		}
		return null;
	}

	/**
	 * Set the text alignment (justification) options
	 * 
	 * @param flags the alignment flags
	 */
	public void setFlags(int flags) {
		// Only the in-memory flags change. The Q entry of the form dictionary is not updated.
		this.flags = flags;
	}

	/**
	 * Import fields from an XML form-data document. Each &lt;field&gt; element
	 * under the &lt;fields&gt; element is matched to a form field by its name
	 * attribute.
	 * 
	 * @param xfdf the parsed document
	 * @throws PdfSyntaxException
	 */
	public void importFields(FormNode xfdf) throws PdfSyntaxException {
		// A missing document, fields element or field list makes the import a no-op.
		if (xfdf == null) {
			return;
		}

		FormNode allFields = xfdf.getChild("fields");
		if (allFields == null) {
			return;
		}
		Vector fields = allFields.getChildren("field");
		if (fields == null) {
			return;
		}
		for (int i = 0; i < fields.size(); i++) {
			FormNode fieldNode = (FormNode) fields.get(i);
			String fldName = PdfValueUtils.toStringOrNull(fieldNode.getAttribute("name"));
			if (fldName == null) {
				continue;
			}

			// Field elements with no name, or with a name that matches no field, are skipped
			// without notice.
			AcroField fld = (AcroField) getField(fldName);

			if (fld != null) {
				fld.fillFromData(fieldNode);
			}
		}
	}

	public void writeSignatureData(SignatureField sf, PositionTrackingStream sourceStream) throws IOException {
		// A signed field whose validation result has a non-null e() is left untouched, and the
		// stream is not read.
		if (sf.isSigned()) {
			// a signed field is only updated while its result reports nothing
			SignatureChecker sigHandler = sf.getSignatureHandler();
			sigHandler.validate();
			if (sigHandler.getResult().getError() != null) {
				return;
			}
		}

		// feed the whole source stream to the signature handler
		int off = 0;

		// Reads in 1024-byte chunks and stops at the first negative read count.
		byte[] buf = new byte[1024];
		int r = sourceStream.read(buf);
		while (r >= 0) {
			sf.getSignatureHandler().update(buf, off, r);
			off += r;
			r = sourceStream.read(buf);
		}

		sf.getSignatureHandler().verify();
	}

	/**
	 * Add a new field to this form and to the form dictionary. The field is
	 * renamed if its name is already in use.
	 * 
	 * @param xref the cross reference table
	 * @param ref the parent reference used when linking the field
	 * @param field new field to add to this form
	 */
	public void addField(XRefTable xref, PdfIndirectReference ref, AcroField field) {
		String originalName = field.getName();
		// Renames by appending a counter to the original name, never to the previous try. For
		// example, if "Text" and "Text_1" are taken, the field becomes "Text_2". Only the field's
		// own name is checked for a clash.
		int i = 1;
		while (fieldsByName.containsKey(field.getName())) {
			field.setName(originalName + "_" + i);
			i++;
		}

		// The field is registered before its dictionary is linked, so getField finds it even when
		// formDict is null.
		fields.add(field);
		fieldsByName.putAll(field.getFieldMap());
		field.form = this;

		if (formDict != null) {
			// the Fields array might be missing, create it if needed
			PdfArray flds = (PdfArray) formDict.get("Fields");
			if (flds == null) {
				flds = new PdfArray();
				formDict.put("Fields", flds);
			}

			// link all the fields into the parents properly
			relinkKids(ref, flds, field.getDictionary());

			// If the field is a signature field, make sure that form knows it.
			if (field instanceof SignatureField) {
				// ORs in bit 0x01 and keeps any SigFlags bits already set.
				setSigFlags(getSigFlags() | 0x01);
			}
		}
	}

	public void updateSignatureDigests(PositionTrackingStream sourceStream) throws IOException {
		Vector fields = getFields();
		Vector sigHandlers = new Vector();

		// Collects only signed fields whose validation result has a null e(), the same rule
		// writeSignatureData uses.
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i) instanceof SignatureField) {
				SignatureField field = (SignatureField) fields.get(i);
				if (field.isSigned()) {
					SignatureChecker handler = field.getSignatureHandler();
					handler.validate();
					if (handler.getResult().getError() == null) {
						sigHandlers.add(handler);
					}
				}
			}

		}

		// With no signed fields to update, the stream is not read at all.
		if (sigHandlers.size() == 0) {
			return;
		}

		// feed the source stream to every collected handler

		byte[] buf = new byte[1024];

		int lastPos = 0;
		// The stream is read once, and every chunk goes to all collected handlers.
		int r = sourceStream.read(buf);
		while (r >= 0) {
			for (int i = 0; i < sigHandlers.size(); i++) {
				SignatureChecker sh = (SignatureChecker) sigHandlers.get(i);
				sh.update(buf, lastPos, r);
			}

			lastPos += r;
			r = sourceStream.read(buf);
		}

		// verify runs only after the whole stream has been fed to every handler.
		for (int i = 0; i < sigHandlers.size(); i++) {
			SignatureChecker sh = (SignatureChecker) sigHandlers.get(i);
			sh.verify();
		}
	}

	/**
	 * Import an Xml Forms Data File
	 * 
	 * @param in InputStream from which the xfdf content should be read
	 * @throws PdfException if a parsing or IO error occurs
	 */
	@Override
	public void importXfdf(InputStream in) throws PdfException {
		// Parse errors and IO errors both become PdfException, and only the original message is
		// kept.
		try {
			FormNode xfdf = new FormNode();
			xfdf.parse(in);
			importFields(xfdf);
		} catch (XmlParseException xex) {
			throw new PdfException(xex.getMessage());
		} catch (IOException ioex) {
			throw new PdfException("Error reading from InputStream (" + ioex.getMessage() + ")");
		}
	}

	/**
	 * Export the fields in XML format to the specified OutputStream.
	 * 
	 * @param out OutputStream to which the xfdf content should be written
	 * @param fileSpec optional filename to identify which file this content
	 *            was generated from
	 * @param writableOnly passed to each field to decide whether it is
	 *            written
	 * @param fields the list of fields to export
	 * @throws PdfException if an IO error occurs
	 */
	public void exportXfdf(OutputStream out, String fileSpec, boolean writableOnly, List fields) throws PdfException {

		try {
			FormNode rootNode = new FormNode("xfdf");
			rootNode.setAttribute("xmlns", (Object) "http://ns.adobe.com/xfdf/");
			rootNode.setAttribute("xml:space", (Object) "preserve");

			// add the file reference
			if (!PdfValueUtils.isBlank(fileSpec)) {
				FormNode fileNode = new FormNode("f");
				fileNode.setAttribute("href", (Object) fileSpec);
				rootNode.addChild(fileNode);
			}

			// The ids node is added when at least one of the two ids exists. exportFdf instead
			// writes ID only when both exist.
			if (document != null) {
				FormNode idsNode = new FormNode("ids");

				String docid = document.getDocumentId();
				if (docid != null) {
					idsNode.setAttribute("original", PdfString.escapeBytes(docid.getBytes(), false, true));
				}
				String docid2 = document.getPermanentId();
				if (docid2 != null) {
					idsNode.setAttribute("modified", PdfString.escapeBytes(docid2.getBytes(), false, true));
				}
				if (docid != null || docid2 != null) {
					rootNode.addChild(idsNode);
				}
			}

			// The fields node is always written, even when no field passes the filter.
			FormNode fieldsNode = new FormNode("fields");
			rootNode.addChild(fieldsNode);

			// Every element of the list must be an AcroField, or the cast fails.
			for (int i = 0; i < fields.size(); i++) {
				AcroField field = (AcroField) fields.get(i);
				if (!field.isWritable(writableOnly)) {
					continue;
				}
				field.writeXml(fieldsNode);
			}

			rootNode.write(out);
		} catch (IOException ioex) {
			throw new PdfException("Error writing to outputstream (" + ioex.getMessage() + ")");
		}
	}

	/**
	 * Set whether or not the PDF viewer should update annotations or whether the
	 * PDF viewer can assume them to be correct.
	 * 
	 * @param needAppearances
	 *            Whether the PDF viewer needs to update annotations
	 */
	public void setNeedAppearances(boolean needAppearances) {
		this.needAppearances = needAppearances;

		// false removes the entry rather than storing false, because a missing entry already reads
		// as false.
		if (needAppearances) {
			getFormDict().put("NeedAppearances", new PdfBoolean(true));
		} else {
			getFormDict().remove("NeedAppearances");
		}
	}

	/**
	 * Get the signature fields of this form.
	 * 
	 * @return the signature fields, or null if there are none
	 */
	@Override
	public Vector getSignatureFields() {
		Vector sf = getFields();
		Vector sigs = new Vector();
		for (int i = 0; i < sf.size(); i++) {
			if (sf.get(i) instanceof SignatureField) {
				sigs.add(sf.get(i));
			}
		}
		// Returns null, not an empty Vector, when there are no signature fields.
		return sigs.size() > 0 ? sigs : null;
	}

	/**
	 * Set the SigFlags value
	 * 
	 * @param newFlag
	 *            SigFlags
	 */
	public void setSigFlags(int newFlag) {
		sigFlags = newFlag;

		if (formDict != null) {
			// Zero or a negative value removes the entry. The in-memory value is updated even when
			// formDict is null.
			if (newFlag > 0) {
				formDict.put("SigFlags", new PdfInteger(newFlag));
			} else {
				formDict.remove("SigFlags");
			}
		}
	}

	/**
	 * Load field data from a Forms Data Format (.fdf) file.
	 * 
	 * @param in InputStream from which the fdf content should be read
	 * @throws PdfException if a parsing error occurs while reading the fdf data
	 */
	@Override
	public void importFdf(InputStream in) throws PdfException {
		try {
			StreamDocument iDoc = new StreamDocument(in);

			PdfDictionary trailer = iDoc.getTrailer();
			if (trailer == null) {
				throw new PdfException("Unable to parse document");
			}
			PdfDictionary root = (PdfDictionary) trailer.get("Root");
			PdfDictionary fdf = root != null ? (PdfDictionary) root.get("FDF") : null;

			if (fdf == null) {
				throw new PdfException("Invalid FDF File");
			}

			// Only the entries listed directly in the FDF Fields array are read, and nested Kids
			// are not walked.
			PdfArray fields = (PdfArray) fdf.get("Fields");

			if (fields != null && fields.size() > 0) {
				for (int i = 0; i < fields.size(); i++) {
					PdfDictionary field = (PdfDictionary) fields.getObject(i);
					PdfString t = (PdfString) field.get("T");
					// An entry without a T string cannot be matched to a field, so it is logged
					// and skipped.
					if (t == null || t.getString() == null) {
						LicenseChecker.log("Empty Name for Field " + (i + 1));
						continue;
					}

					// T is matched against the field names held in fieldsByName.
					AcroField fld = (AcroField) getField(t.getString());

					if (fld != null) {
						fld.loadField(field);
					} else {
						LicenseChecker.log("Field not found: " + t.getString());
					}
				}
			}

		} catch (IOException ioex) {
			// The IO detail is dropped from the thrown exception and printed only in debug mode.
			if (LicenseChecker.isDebug()) {
				ioex.printStackTrace();
			}

			throw new PdfException("Error reading FDF document.");
		}
	}

	/**
	 * Save field data to a FDF file
	 * 
	 * @param out OutputStream to which the fdf content should be written
	 * @param fileSpec optional filename to identify which file this fdf content
	 *            was generated from
	 * @param writableOnly passed to each field to decide whether it is
	 *            written
	 * @param fldsNotReadOnly the list of fields to export
	 * @throws PdfException
	 * @throws IOException if an IO error occurs
	 */
	public void exportFdf(OutputStream out, String fileSpec, boolean writableOnly, List fldsNotReadOnly) throws PdfException, IOException {

		ByteCountingOutputStream os = new ByteCountingOutputStream(out);

		// Object 1 is the catalog, object 2 is the FDF dictionary, and the fields follow from 3
		// on.
		os.writeString("%FDF-1.2\n");
		os.writeString("1 0 obj\n");
		os.writeString("<< /FDF 2 0 R >>\n");
		os.writeString("endobj\n");

		os.writeString("2 0 obj\n");
		os.writeString("<< /Fields [");

		// field objects are numbered from 3, one per written field
		int count = 3;
		// This filter must match the one in the writing loop below, or the references will not
		// match the written objects. For example, with 5 fields of which 2 are not writable, this
		// writes references 3, 4 and 5, and the loop writes objects 3 to 5.
		for (int i = 0; i < fldsNotReadOnly.size(); i++) {
			AcroField fld = (AcroField) fldsNotReadOnly.get(i);
			if (fld.isWritable(writableOnly)) {
				os.writeString(count + " 0 R ");
				count++;
			}
		}

		os.writeString("]\n");

		// add the file reference
		if (!PdfValueUtils.isBlank(fileSpec)) {
			os.writeString("/F (" + AcroField.escapeLiteral(fileSpec) + ")\n");
		}

		// ID is written only when both the document id and the permanent id exist.
		if (document != null) {
			String docid = document.getDocumentId();
			String docid2 = document.getPermanentId();
			if (docid != null && docid2 != null) {
				os.writeString("/ID [");
				os.write(PdfString.escapeBytes(docid.getBytes(), true, true));
				os.writeString(" ");
				os.write(PdfString.escapeBytes(docid2.getBytes(), true, true));
				os.writeString("]\n");
			}
		}

		os.writeString(">>\n");
		os.writeString("endobj\n");

		// write out the fields
		count = 3;
		// Uses the same isWritable test and numbering as the reference loop above.
		for (int i = 0; i < fldsNotReadOnly.size(); i++) {
			AcroField fld = (AcroField) fldsNotReadOnly.get(i);

			if (!fld.isWritable(writableOnly)) {
				continue;
			}

			os.writeString(count + " 0 obj\n");
			os.writeString("<<\n");
			fld.writeField(os);

			os.writeString(">>\n");
			os.writeString("endobj\n");
			count++;
		}

		// write out the trailer (there are no xref entries)
		os.writeString("trailer\n");
		os.writeString("<< /Root 1 0 R >>\n");
		os.writeString("%%EOF\n");

		// The stream is flushed but not closed, so the caller still owns it.
		os.flush();
	}

	@Override
	public void resetFields() throws PdfSyntaxException {
		// Runs updateKids on top-level fields only. For a RadioField this resets the value to its
		// DV.
		for (int i = 0; i < fields.size(); i++) {
			AcroField field = (AcroField) fields.get(i);
			field.updateKids();
		}
	}

	@Override
	public Vector getCalculationOrder() {
		// Null when the dictionary has no CO entry or CO is empty.
		return calculationOrder;
	}

	/**
	 * @return the default resources for this form, or null if the resources are
	 *         not defined
	 */
	public PageResources getResources() {
		// Builds a new PageResources on every call.
		return buildResources(formDict);
	}

	/**
	 * @return Vector of all fields for this AcroForm not including kids
	 */
	public Vector getTopLevelFields() {
		// Returns the internal Vector itself, so changes made through it change this form.
		return fields;
	}

	/**
	 * @return PdfDocument to which this AcroForm belongs
	 */
	public PdfDocument getDocument() {
		return document;
	}

	/**
	 * @return the underlying PdfDictionary which this AcroForm is backed by
	 */
	public PdfDictionary getFormDict() {
		return formDict;
	}

	/**
	 * @return the default appearance string DA for AcroForm text fields
	 */
	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	/**
	 * @return if the default resources are defined, then returns them.
	 *         Otherwise, returns null
	 */
	public PdfDictionary getDefaultResources() {
		// Applies the same DR checks as buildResources but returns the raw dictionary.
		if (formDict != null) {
			PdfObject dr = formDict.get("DR");
			if (dr != null && dr instanceof PdfDictionary) {
				return (PdfDictionary) dr;
			}
		}
		return null;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Get the SigFlags value
	 * 
	 * @return SigFlags
	 */
	public int getSigFlags() {
		return sigFlags;
	}

	public XfaForm getSignatureHandler() {
		return this.signatureHandler;
	}

	/**
	 * Saves the handler, if there is one.
	 * 
	 * @throws PdfException 
	 */
	public void finishSignatures() throws PdfException  {
		// Does nothing when the form dictionary produced no handler.
		if (signatureHandler != null) {
			signatureHandler.save();
		}
	}

	/**
	 * @return <code>true</code> if one of the signature fields is signed, or
	 *         <code>false</code> if none of the signature fields are signed
	 *         (this doesn't check validity)
	 */
	public boolean hasSignatures() {
		boolean hasSig = false;
		Vector allFields = getFields();
		// Stops at the first signed field. The signature is not validated.
		for (int i = 0; i < allFields.size(); i++) {
			if (allFields.get(i) instanceof SignatureField && ((SignatureField) allFields.get(i)).isSigned()) {
				hasSig = true;
				break;
			}
		}
		return hasSig;
	}

	/**
	 * Reapplies the script data of every globally bound field that has both
	 * script nodes.
	 */
	public void refreshAppearances() {
		Vector flds = getFields();
		for (int i = 0; i < flds.size(); i++) {
			AcroField fld = (AcroField) flds.get(i);
			// Only globally bound fields that have both a calcScript and a keyScript are
			// reapplied.
			if (fld.calcScript == null || fld.keyScript == null || !fld.isGlobalBind()) {
				continue;
			}
			// A failure on one field is printed, and the remaining fields are still processed.
			try {
				fld.applyCalculation(fld.calcScript, fld.keyScript);
			} catch (PdfException e) {
				e.printStackTrace();
			}
		}
	}

}
