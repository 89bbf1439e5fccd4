/*
 * Builds a tree of interactive form fields from PDF field dictionaries and keeps each field's
 * name, flags, widget annotations and scripted actions. A top-level call to create picks a
 * concrete subclass from FT and Ff. That constructor then drives a stack: each field pushes itself
 * during init, and when popped it has its Kids turned into child fields or extra widgets and its
 * calculation or reset run. Once built, fields can be refilled from PDF data or form nodes and can
 * run their calculate, keystroke and validate JavaScript through the document's script host. They
 * are written back as /T followed by subclass content.
 */
package com.solvalio.android.pdf.forms;

import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.annotations.util.ActionUtil;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.ActionKeys;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;
import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.Field;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public abstract class AcroField implements FormField {

	private AcroField parent;
	protected Vector kids;
	protected Vector annotations;
	private String fieldName;
	/**
	 * Ff bits. setReadOnly and setRequired use bit 1 for read-only and bit 2 for required. When
	 * the dictionary has no Ff, the parent's flags are inherited.
	 */
	private int flags;
	private ActionKeys actions;
	/**
	 * Set by readQuadding from Q. It is -1 when Q is absent or not 0 to 2, and getRotation then
	 * falls back to the parent and then to the form.
	 */
	private int alignment = -1;
	protected PageResources resources;
	protected AcroForm form;
	protected PdfDictionary dictionary;
	private ViewerContext docResources;
	/**
	 * Template and data nodes found by applyActions. Whether calcScript is null decides if
	 * runCalculation applies a calculation or resets the value.
	 */
	protected FormNode keyScript;
	protected FormNode calcScript;

	protected AcroField(AcroForm form, AcroField parent, PdfDictionary dictionary, PageResources defaultResources, ViewerContext docResources,
			int objId, int gen, DestinationTable destMap, boolean forceNow, Stack<AcroField> dirtyStack) throws PdfException {
		// A top-level field owns a private stack for its whole subtree. A nested field only pushes
		// itself onto the stack handed down from its creator.
		if (forceNow) {
			// Create Stack to track Fields that need default values calculated
			Stack<AcroField> fGroupStack = new Stack<AcroField>();
			// Initialize field
			init(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, fGroupStack);
			
			// Process "dirty" fields and calculate default values
			while (!fGroupStack.isEmpty()) {
				AcroField fld = fGroupStack.pop();
				// Kids are built before this field's calculation runs. Each new kid pushes itself
				// onto the same stack, so it is popped on a later turn, after its parent's
				// calculation has run.
				addKids(fld, destMap, fGroupStack);
				fld.runCalculation();
			}
		} else {
			// Kids and calculation for this field are left to the top-level constructor that owns
			// dirtyStack.
			this.init(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
		}
	}

	/**
	 * With no calculation script the field falls back to resetValue; otherwise the calculation
	 * gets both the data and template nodes.
	 */
	private void runCalculation() throws PdfSyntaxException {
		if (calcScript == null)
			resetValue();
		else
			applyCalculation(calcScript, keyScript);
	}

	/**
	 * Initializes the AcroField object.
	 */
	private void init(AcroForm form, AcroField parent, PdfDictionary dictionary, PageResources defaultResources, ViewerContext docResources,
			int objId, int gen, DestinationTable destMap, boolean forceNow, Stack<AcroField> dirtyStack) throws PdfException {

		this.form = form;
		this.parent = parent;
		kids = new Vector();
		annotations = new Vector();
		flags = 0;
		this.docResources = docResources;
		// Runs before dictionary is stored, so subclass loadFromDictionary must use its parameter.
		// flags is zeroed just above so that a field without Ff inherits its parent's flags.
		loadFieldAttributes(parent, dictionary, destMap, docResources);
		this.dictionary = dictionary;
		resources = defaultResources;

		PdfObject resFromDict = dictionary.get("DR");
		if (resFromDict != null) {
			// A DR dictionary is layered over the inherited resources; any other kind of DR value
			// is removed from the dictionary.
			if (resFromDict instanceof PdfDictionary) {
				PageResources custom = new PageResources(null, (PdfDictionary) resFromDict);
				resources = new PageResources(custom, resources.ensureResources(null, false));
			} else {
				dictionary.remove("DR");
			}
		}
		// Runs after loadFieldAttributes so the name and TM entry are available to the script
		// lookup.
		applyActions(form.getSignatureHandler());

		// A dictionary with Subtype Widget is both field and widget, so its one annotation is
		// created here.
		if (PdfValueUtils.equalStrings(dictionary.get("Subtype"), "Widget"))
			addAnnotation(WidgetAnnotation.createWidget(this, dictionary, docResources, destMap, resources, objId, gen));

		// Pushing is what makes the owning constructor later build this field's kids and run its
		// calculation.
		dirtyStack.push(this);
	}

	/**
	 * Turns each Kids entry of field into either a child field or an extra widget. New child
	 * fields push themselves onto dirtyStack for later processing.
	 */
	private static void addKids(AcroField field, DestinationTable destMap, Stack<AcroField> dirtyStack) throws PdfException {
		PdfArray kids = (PdfArray) field.getDictionary().get("Kids");

		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfIndirectReference ref = (PdfIndirectReference) kids.get(i);
				PdfDictionary kidDict = (PdfDictionary) kids.getObject(i);

				// if kid doesn't have parent field, then it introduces new
				// widgets to its parent. Add them to parent
				if (kidDict.get("T") == null && kidDict.get("Kids") == null) {
					// Two options
					// 1.) Empty Field (No Name, No Export Name)
					// 2.) This kid does not have its own field but is actually
					// a widget associated with the parent field

					AcroField actualField = field.findRealField();
					// The kid is attached as a widget to the nearest named ancestor of the same
					// type; if none is found the kid is skipped.
					if (actualField != null) {
						WidgetAnnotation widget = WidgetAnnotation.createWidget(actualField, kidDict, field.docResources, destMap, field.resources, ref.getObjectNumber(), ref.getGeneration());
						if (widget != null) 
							actualField.addAnnotation(widget);
					}
					
				} else {
					// A failure creating one kid is logged so that
					// the rest of the file can still be processed.
					
					AcroField kid = null;
					try {
						// Kids are built with forceNow false so they join the caller's stack
						// instead of processing their own subtree at once.
						kid = AcroField.createByType(field.form, field, kidDict, field.resources, field.docResources, ref.getObjectNumber(), ref.getGeneration(), destMap, false, dirtyStack);
					} catch (Exception e) {
						Log.e("error creating field", Log.getStackTraceString(e));
					}
					
					if (kid != null)
						field.kids.add(kid);
					else {
						if (LicenseChecker.isDebug())
							System.out.println("Null Kid Field");
					}
				}
			}
		}
	}

	/**
	 * Maps Q to the internal alignment code: 0 gives 2, 1 gives 0, 2 gives 4. A missing Q or any
	 * other number gives -1; for example, Q = 1 returns 0.
	 */
	public static int readQuadding(PdfDictionary dictionary) {
		if (dictionary.get("Q") != null) {
			int q = PdfValueUtils.toInt(dictionary.get("Q"));
			if (q == 0)
				return 2;
			if (q == 1)
				return 0;
			if (q == 2)
				return 4;
		}
		return -1;
	}

	/**
	 * Chooses the subclass from FT and the Ff bits. A missing FT is taken from the parent together
	 * with the parent's flags.
	 */
	private static AcroField createByType(AcroForm form, AcroField parent, PdfDictionary dictionary, PageResources defaultResources, ViewerContext docResources,
			int objId, int gen, DestinationTable destMap, boolean forceNow, Stack<AcroField> dirtyStack) throws PdfException {
		AcroField field = null;
		PdfName ft = (PdfName) dictionary.get("FT");

		int ff = PdfValueUtils.toInt(dictionary.get("Ff"));

		if (ft == null) {
			// With no FT and no typed parent, a dictionary with Kids becomes a FieldGroup and
			// anything else yields null.
			if (parent == null || parent.getType() == null) {
				// No FT Attribut, not part of hierarchy and has kids?
				// Default to a field group
				if (dictionary.get("Kids") != null) {
					return new FieldGroup(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
				}
				if (LicenseChecker.isDebug())
					System.out.println("Invalid Acroform field - field type missing");
				return null;
			}

			// The parent's flags replace the kid's own Ff, so the subclass choice below follows
			// the parent.
			ft = new PdfName(parent.getType());
			ff = parent.getFlags();

		}

		if (ft.isName("Btn")) {
			// 0x10000 is tested before 0x8000, so a Btn with both bits set becomes an
			// ImageEditField, and one with neither becomes a RadioField.
			if ((ff & 0x10000) > 0)
				field = new ImageEditField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
			else if ((ff & 0x8000) > 0)
				field = new RadioGroupField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
			else
				field = new RadioField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
		} else if (ft.isName("Tx")) {
			field = new FormTextField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
		} else if (ft.isName("Ch")) {
			// Choice fields with 0x20000 set become ScriptChoiceField; all others become
			// ListBoxField.
			if ((ff & 0x20000) > 0)
				field = new ScriptChoiceField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
			else
				field = new ListBoxField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
		} else if (ft.isName("Sig")) {
			field = new SignatureField(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
		} else {
			throw new PdfException("Unknown field type: " + ft.getName());
		}
		return field;
	}

	/**
	 * Joins the T values up the Parent chain with dots, skipping blank parts. Parent T addr and
	 * child T zip give addr.zip, a child without T gives addr, and no T anywhere gives an empty
	 * string.
	 */
	public static String buildPartialName(PdfDictionary dictionary) {
		String partialName = null;
		if (dictionary.get("T") != null)
			partialName = ((PdfString) dictionary.get("T")).stringValue();

		String parentPartialName = null;
		if (dictionary.get("Parent") != null)
			parentPartialName = buildPartialName((PdfDictionary) dictionary.get("Parent"));

		boolean appendDot = false;

		StringBuffer sb = new StringBuffer();

		if (!PdfValueUtils.isBlank(parentPartialName)) {
			appendDot = true;
			sb.append(parentPartialName);
		}
		if (partialName != null) {
			if (appendDot)
				sb.append(".");

			sb.append(partialName);
		}

		return sb.toString();
	}

	public int getFlags() {
		return flags;
	}

	public DefaultAppearance getFieldState() {
		DefaultAppearance da;
		
		// If creating the DefaultAppearance fails, an empty one is returned.
		try {
			da = new DefaultAppearance(dictionary, resources, docResources, form.getDefaultAppearance());
		} catch (PdfException e) {
			da = new DefaultAppearance();
		}
		
		return da;
	}
	
	/**
	 * Resolves the alignment value up the chain: own value, then the parent's resolved value if
	 * not -1, then form.getFlags().
	 */
	public int getRotation() {
		if (alignment != -1)
			return alignment;
		else if (parent != null && parent.getRotation() != -1)
			return parent.getRotation();
		else
			return form.getFlags();
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	protected ScriptEventRunner getScriptContext() {
		return getForm().getDocument().getScriptHost();
	}

	/**
	 * Needs keyScript to have been set by applyActions. Returns true only when its bind child has
	 * match equal to global, ignoring case.
	 */
	protected boolean isGlobalBind() {

		FormNode node = keyScript.getChild("bind");

		if (node != null && "global".equalsIgnoreCase(node.getAttribute("match")))
			return true;

		return false;

	}

	protected abstract void setFromScript(FormNode field);

	protected abstract void applyCalculation(FormNode calc, FormNode key) throws PdfSyntaxException;

	protected void addAnnotation(WidgetAnnotation annotation) {
		annotations.add(annotation);
	}

	protected abstract void loadFromDictionary(AcroField parent, PdfDictionary dictionary) throws PdfException;

	/**
	 * Reads name, flags, alignment and AA actions from dictionary. Subclass loading runs last,
	 * after these are in place.
	 */
	protected void loadFieldAttributes(AcroField parent, PdfDictionary dictionary, DestinationTable destMap, ViewerContext docResources) throws PdfException {

		PdfString name = (PdfString) dictionary.get("T");

		// A missing T keeps the current name, so reloading partial data does not clear it.
		if (name != null)
			fieldName = name.stringValue();

		// An explicit Ff always wins. Inheritance only happens while flags is still 0, so a reload
		// without Ff keeps the earlier flags.
		if (dictionary.get("Ff") != null) {
			flags = PdfValueUtils.toInt(dictionary.get("Ff"));
		} else if (flags == 0) // no flags of its own: inherit them from the parent field
		{
			if (this.parent != null)
				flags = this.parent.getFlags();
		}

		alignment = readQuadding(dictionary);

		PdfDictionary aa = (PdfDictionary) dictionary.getExact("AA");

		// Each AA key gets a chain built by ActionUtil, and the document is marked as having
		// scripts whenever a build reports true. Actions are replaced only when AA is present.
		if (aa != null) {
			ActionKeys keys = new ActionKeys();

			for (Enumeration keyEnum = aa.keys(); keyEnum.hasMoreElements();) {
				String key = (String) keyEnum.nextElement();

				PdfDictionary action = (PdfDictionary) aa.get(key);

				Vector chain = new Vector();

				if (action != null) {
					if (ActionUtil.buildActionChain(action, chain, destMap, docResources.getOptionalContent()))
						getForm().getDocument().setHasScripts(true);
				}

				// Keys whose action is absent still get an empty chain.
				keys.put(key, chain);
			}

			actions = keys;
		}

		loadFromDictionary(parent, dictionary);
	}

	@Override
	public void setActions(ActionKeys actions) {
		this.actions = actions;
	}

	/**
	 * Runs each JavaScript calculate action of this field, with this field as source and target,
	 * if given, as the other field. Nothing happens without a script host or actions.
	 */
	public void runActions(FormField target) throws PdfSyntaxException {
		ScriptEventRunner ctx = getScriptContext();

		if (ctx != null && getAction() != null) {
			Vector vector = getAction().getCValues();

			if (vector != null) {
				for (int i = 0; i < vector.size(); i++) {
					Action action = (Action) vector.get(i);

					if (action instanceof JavaScriptAction) {
						Field targetField = null;

						if (target != null)
							targetField = ctx.createField(target);

						Event event = ctx.fireCalculate((JavaScriptAction) action, ctx.createField(this), targetField, this.getFullName());

						// Only a result with rc true changes anything: a non-null value goes
						// through setValue, otherwise the widgets are just redrawn.
						if (event.jsGet_rc()) {
							if (event.jsGet_value() != null)
								setValue(event.jsGet_value());
							else
								this.refreshAnnotations();
						}
					}
				}
			}
		}
	}

	/**
	 * Merges data into this field and its existing kids, then re-reads attributes, applies
	 * defaults and redraws widgets. A null data does nothing.
	 */
	protected void loadField(PdfDictionary data) throws PdfException {
		if (data == null)
			return;

		if (dictionary != null) {
			// Every key except Kids, compared ignoring case, overwrites the field's own entry.
			// Kids are instead merged by name further down.
			for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				if (!PdfValueUtils.equalsIgnoreCaseStrings(key, "Kids"))
					dictionary.put(key, data.get(key));
			}
		}

		// destMap is null here, so action chains rebuilt from merged AA entries get no destination
		// table.
		if (dictionary != null)
			loadFieldAttributes(getParent(), dictionary, null, docResources);
		else
			loadFieldAttributes(getParent(), data, null, docResources);

		PdfArray kids = (PdfArray) data.get("Kids");

		if (kids != null && kids.size() > 0) {
			// load the data into the matching existing kid fields
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.getObject(i);

				if (kid != null) {
					PdfString name = (PdfString) kid.get("T");

					if (name != null && name.getString() != null) {
						// Kids in data with no T, or whose name matches no existing child, are
						// ignored.
						AcroField field = getChild(name.getString());

						if (field != null)
							field.loadField(kid);
					}
				}
			}
		}

		// Defaults and appearances are refreshed only after all kids have been loaded.
		setDefault(calcScript);
		refreshAnnotations();
	}

	protected abstract void writeContent(ByteCountingOutputStream stream) throws PdfException, IOException;

	/**
	 * Sets the value of this field.
	 * 
	 * @param value
	 *            The new Value
	 * @throws PdfSyntaxException
	 */
	protected abstract void setValue(Object value) throws PdfSyntaxException;

	@Override
	public void setAlternateName(String value) {
		dictionary.put("TU", new PdfString(value));
	}

	protected abstract void writeValue(StringBuffer buf, boolean forAcroField) throws UnsupportedEncodingException;

	@Override
	public void setReadOnly(boolean readOnly) {
		if (readOnly)
			setFlags(getFlags() | 1);
		else
			setFlags(getFlags() & ~1);
	}

	/**
	 * Writes 1 into the first slot of the caller's array; a null array is ignored.
	 */
	protected void setFlagBit(Integer[] flags) {
		if (flags != null)
			flags[0] = 1;
	}

	/**
	 * Keeps the Ff entry in step with the field, so the dictionary reflects flag changes.
	 */
	public void setFlags(int flags) {
		this.flags = flags;

		if (dictionary != null)
			dictionary.put("Ff", new PdfInteger(flags));
	}

	protected abstract void setFromForm(FormNode data) throws PdfSyntaxException;

	/**
	 * Writes the escaped /T entry when the field has a name, then lets the subclass write its
	 * value entries.
	 */
	protected final void writeField(ByteCountingOutputStream stream) throws PdfException, IOException {
		if (getName() != null)
			stream.writeString("/T (" + escapeLiteral(getName()) + ")\n");

		writeContent(stream);
	}

	/**
	 * Escapes backslashes and parentheses for a PDF literal string.
	 */
	protected static String escapeLiteral(String text) {
		// Backslashes are doubled first; doing it after the parentheses would also double the
		// escapes just added. Example: a(b)\c becomes a\(b\)\\c.
		return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	/**
	 * Returns true if the field does not have a value.
	 * 
	 * @return True if no value.
	 */
	protected abstract boolean isEmpty();

	public abstract String getType();

	protected abstract void setDefault(FormNode field);

	@Override
	public String getName() {
		return fieldName;
	}

	protected void writeXml(FormNode parent) {
		FormNode node = new FormNode("field");
		parent.addChild(node);

		if (getName() != null)
			node.setAttribute("name", (Object) getName());

		setFromScript(node);
	}

	public AcroField getChild(String name) {
		return findChildByName(name, kids);
	}

	/**
	 * Looks for an exact name match, ignoring case, at this level before following a dotted path.
	 */
	private AcroField findChildByName(String name, Vector fields) {
		AcroField tmp;
		int idx = name.indexOf('.');
		for (int i = 0; i < fields.size(); i++) {
			tmp = (AcroField) fields.get(i);

			if (name.equalsIgnoreCase(tmp.getName()))
				return tmp;

			// Without an exact match, the first child whose name starts the path takes over with
			// the part after the first dot. For example, addr.zip descends into child addr and
			// searches its kids for zip; the search then stays in that child's subtree.
			if (idx != -1 && tmp.getName() != null && name.startsWith(tmp.getName()) && tmp.getKidFields() != null)
				return findChildByName(name.substring(idx + 1), tmp.getKidFields());
		}

		return null;
	}

	@Override
	public String getFullName() {
		// Dot-joins names from the root down; a parent named form and a child named qty give
		// form.qty.
		return parent == null ? getName() : parent.getFullName() + "." + getName();
	}

	public void fillFromData(FormNode data) throws PdfSyntaxException {
		setFromForm(data);
	}

	@Override
	public String getAlternateName() {
		PdfObject o = dictionary.get("TU");

		if (o != null)
			return o.stringValue();

		return null;
	}

	public void setName(String name) {
		fieldName = name;

		if (dictionary != null)
			dictionary.put("T", new PdfString(name));
	}

	/**
	 * A field with a value is always writable; an empty one is writable only when includeEmpty is
	 * true.
	 */
	protected boolean isWritable(boolean includeEmpty) {
		return !isEmpty() || includeEmpty;

	}

	/**
	 * Chains this field's JavaScript keystroke (K) actions over valStr. Blank input, no script
	 * host or no K actions return null.
	 */
	protected Event runFormatScript(String valStr) {
		if (PdfValueUtils.isBlank(valStr))
			return null;

		ScriptEventRunner ctx = getScriptContext();

		if (ctx != null && getAction() != null && getAction().getKValues() != null) {
			Vector vector = getAction().getKValues();
			Event event = null;
			String currentValue = valStr;

			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {

					Field field = ctx.createField(this);

					// Each script sees the value left by the previous one, along with that value's
					// length.
					event = ctx.fireKeystroke((JavaScriptAction) vector.get(i), field, new Integer(0), "", "", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, new Integer(0), new Integer(
							currentValue.length()), this.getFullName(), currentValue, Boolean.TRUE);

					// The first script that rejects the value stops the chain, and its event is
					// returned.
					if (!event.jsGet_rc())
						return event;

					currentValue = event.jsGet_value().toString();
				}

			}

			// Null when no K action is JavaScript; otherwise the last script's event.
			return event;
		}

		return null;
	}

	public void setRequired(boolean required) {
		if (required)
			setFlags(getFlags() | 2);
		else
			setFlags(getFlags() & ~2);
	}

	@Override
	public boolean isReadOnly() {
		return (getFlags() & 1) != 0;
	}

	/**
	 * Same chaining as runFormatScript but over V actions through fireValidate. Blank input, no
	 * script host or no V actions return null.
	 */
	protected Event runValidation(String valStr) {
		if (PdfValueUtils.isBlank(valStr))
			return null;

		ScriptEventRunner ctx = getScriptContext();

		if (ctx != null && getAction() != null && getAction().getVValues() != null) {
			Vector vector = getAction().getVValues();
			Event event = null;

			String currentValue = valStr;

			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					Field field = ctx.createField(this);

					event = ctx.fireValidate((JavaScriptAction) vector.get(i), field, currentValue, currentValue, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, getFullName(), currentValue);

					if (!event.jsGet_rc())
						return event;

					currentValue = event.jsGet_value().toString();
				}
			}

			return event;
		}

		return null;
	}

	@Override
	public boolean isRequired() {
		return (getFlags() & 2) != 0;
	}

	@Override
	public Vector getOptions() {
		// Returns the widget annotations; findWidget searches these.
		return annotations;
	}

	@Override
	public Vector getKidFields() {
		return kids;
	}

	@Override
	public ActionKeys getAction() {
		return actions;
	}

	/**
	 * Recurses through every descendant; at this level it changes nothing else.
	 */
	public void updateKids() throws PdfSyntaxException {

		for (int i = 0; i < kids.size(); i++) {
			AcroField field = (AcroField) kids.get(i);
			field.updateKids();
		}

	}

	/**
	 * Entry point for a top-level field: forceNow true makes the constructor use its own stack, so
	 * the null stack is never used.
	 */
	static AcroField create(AcroForm form, AcroField parent, PdfDictionary dictionary, PageResources defaultResources, ViewerContext docResources,
			int objId, int gen, DestinationTable destMap) throws PdfException {
		return AcroField.createByType(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, true, null);
	}

	/**
	 * Called when default XFA values must be set.
	 */
	protected abstract void resetValue() throws PdfSyntaxException;

	@Override
	public String toString() {
		return "[Field FullName=" + getFullName() + " Type=" + getType() + "]";
	}

	/**
	 * Walks up from this field while the type stays equal to this field's type and returns the
	 * first field that has a name. It returns null if the type changes or the root is passed
	 * first.
	 */
	private AcroField findRealField() {

		AcroField real;

		for (real = this; real != null && real.getType() == this.getType(); real = real.getParent()) {
			if (real.getName() != null)
				return real;
		}

		if (LicenseChecker.isDebug())
			System.out.println("Trying to add a widget to an 'empty field' and parent 'real field' could not be found");
		return null;
	}

	/**
	 * Depth-first search for a widget matching both field flags and page index: first this field's
	 * widgets, then each kid's subtree in order.
	 */
	public static WidgetAnnotation findWidget(AcroField field, int ff, int pageIdx) {
		if (field != null) {

			Vector options = field.getOptions();

			for (int i = 0; i < options.size(); i++) {
				WidgetAnnotation annot = (WidgetAnnotation) options.get(i);

				if (annot.getFieldFlags() == ff && annot.getPageIndex() == pageIdx)
					return annot;
			}

			Vector kids = field.getKidFields();

			for (int i = 0; i < kids.size(); i++) {
				AcroField kid = (AcroField) kids.get(i);

				WidgetAnnotation result = findWidget(kid, ff, pageIdx);
				if (result != null)
					return result;
			}

		}
		return null;
	}

	/**
	 * Tries three lookups in order, stopping at the first match: by field, by plain name, then by
	 * the TM mapping name.
	 */
	private static TemplateNode findFieldScripts(AcroField field, XfaForm xdpForm) {
		TemplateNode xfaField = null;

		if (field.fieldName != null)
			xfaField = xdpForm.resolve(field);

		if (xfaField == null && field.fieldName != null)
			xfaField = xdpForm.resolve(field.fieldName);
		
		String mappingName = field.getMappingName();
		if (xfaField == null && mappingName != null)
			xfaField = xdpForm.resolve(mappingName);

		return xfaField;
	}

	/**
	 * With no handler or no match, both scripts stay null, so runCalculation resets the value.
	 */
	private void applyActions(XfaForm xdpForm) {
		if (xdpForm != null) {
			TemplateNode node = findFieldScripts(this, xdpForm);

			if (node != null) {
				keyScript = node.getTemplate();
				calcScript = node.getData();
			}
		}
	}

	/**
	 * Maps full name to field across this subtree. A null full name is skipped because Hashtable
	 * rejects null keys, and a repeated name keeps the entry merged last.
	 */
	public Hashtable getFieldMap() {
		Hashtable table = new Hashtable();
		
		if (getFullName() != null)
			table.put(getFullName(), this);
		
		for (int i = 0; i < kids.size(); i++) {
			AcroField kid = (AcroField) kids.get(i);
			
			table.putAll(kid.getFieldMap());
		}
		
		return table;
	}
	
	protected void refreshAnnotations() {
		for (int i = 0; i < annotations.size(); i++) {
			WidgetAnnotation annotation = (WidgetAnnotation) annotations.get(i);
			annotation.refreshAppearance();
		}
	}

	public AcroField getParent() {
		return parent;
	}

	public AcroForm getForm() {
		return form;
	}

	/**
	 * Reads the TM entry, or null when it is absent.
	 */
	public String getMappingName() {
		PdfObject o = dictionary.get("TM");

		if (o != null)
			return o.stringValue();

		return null;
	}
}
