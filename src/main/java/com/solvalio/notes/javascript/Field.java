/*
 * Exposes a PDF form field, or one single widget of it, to Rhino JavaScript as a script "Field"
 * object. The jsFunction_, jsGet_ and jsSet_ prefixes follow Rhino's defineClass naming convention
 * and become script methods and properties. Each instance holds the wrapped FormField and an
 * optional bound widget. When a widget is bound, widget-level reads and writes touch only that
 * widget; otherwise reads use the first widget and writes go to every widget. Item-list methods
 * keep two parallel vectors on a FormContainer, getParents() as export values and findRealField()
 * as display values, and write both back through setChildren(exports, displays). The nested
 * Display and Border objects supply the constants scripts use for the display and borderStyle
 * properties.
 */
package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.annotations.PropertyAnnotation;
import com.solvalio.android.pdf.annotations.widgets.CheckWidgetAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextFieldAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.ChoiceField;
import com.solvalio.android.pdf.forms.RadioGroupField;
import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.android.pdf.forms.ImageEditField;
import com.solvalio.android.pdf.forms.ListBoxField;
import com.solvalio.android.pdf.forms.RadioField;
import com.solvalio.android.pdf.forms.ScriptChoiceField;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.pdf.upload.FormChoiceField;
import com.solvalio.android.pdf.upload.FormContainer;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdf.upload.FormGroup;
import com.solvalio.android.pdf.upload.FormParent;
import com.solvalio.android.pdf.upload.FormSignatureField;
import com.solvalio.android.pdf.upload.FormValueField;
import com.solvalio.android.pdfViewer.actions.ActionKeys;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.notes.javascript.support.ScriptEventRunner;
import com.solvalio.notes.javascript.support.ScriptValues;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class Field extends ScriptableObject {
	/**
	 * The scripted field, set by jsConstructor and used without null checks by almost every
	 * member, so an instance is only usable after construction with a FormField or a widget.
	 */
	FormField formField;
	
	/**
	 * Non-null only when the object wraps one widget; it narrows getWidget, getAllWidgets,
	 * jsGet_hidden, jsSet_hidden and jsGet_name to that widget alone.
	 */
	private PropertyAnnotation widget;
	
	/**
	 * Field-level actions (keystroke, validate, calculate, format). An empty ActionKeys is created
	 * and attached to the field when none exists, so jsFunction_setAction can always put into it
	 * and the new entry stays on the field.
	 */
	private ActionKeys getAdditionalActions() {
		ActionKeys actions = formField.getAction();
		if (actions == null) {
			actions = new ActionKeys();
			formField.setActions(actions);
		}
		return actions;
	}
	
	/**
	 * Builds a script-side Field for a child field by calling the registered "Field" constructor
	 * in this object's parent scope, so the result goes through jsConstructor like any other
	 * instance. Each call makes a new object.
	 */
	private Field wrapFormField(FormField field) {
		Field fieldObj = null;
		
		// The Context is exited in finally so Rhino's enter and exit calls stay paired even when
		// construction throws.
		Context c = ScriptEventRunner.enterContext();
		try {
			Object[] args = new Object[1];
			args[0] = field;
			fieldObj = (Field) c.newObject(getParentScope(), "Field", args);
		} finally {
			Context.exit();
		}
		
		return fieldObj;
	}
	
	/**
	 * Widget-level counterpart of getAdditionalActions, used for the mouse and focus triggers. It
	 * acts on the bound widget or else the first one, so the field must have at least one widget.
	 */
	private ActionKeys getWidgetActions() {
		PropertyAnnotation widget = getWidget();
		ActionKeys actions = widget.getAdditionalActions();
		if (actions == null) {
			actions = new ActionKeys();
			widget.setAdditionalActions(actions);
		}
		return actions;
	}
	
	/**
	 * The bound widget takes priority; otherwise the first widget of the
	 * field. Returns null when that list is null or empty.
	 */
	private PropertyAnnotation getWidget() {
		PropertyAnnotation widget = null;
		if (this.widget != null) {
			widget = this.widget;
		} else {
			Vector opts = formField.getOptions();
			if (opts != null && opts.size() > 0) {
				widget = (PropertyAnnotation) opts.get(0);
			}
		}
		return widget;
	}
	
	/**
	 * A new Vector, so callers can change it without touching the field's widget list. It holds
	 * just the bound widget, or else every widget of the field.
	 */
	private Vector getAllWidgets() {
		Vector allAnnotations = new Vector<>();
		
		if (widget != null) {
			allAnnotations.add(widget);
		} else {
			allAnnotations.addAll(formField.getOptions());
		}
		
		return allAnnotations;
	}
	
	/**
	 * Must match the "Field" name that wrapFormField passes to newObject.
	 */
	@Override
	public String getClassName() {
		return "Field";
	}
	
	/**
	 * A whole field leaves widget null. A single widget also takes its field from
	 * widget.getFormField(). Any other argument leaves both null.
	 */
	public void jsConstructor(Object field) {
		if (field instanceof FormField) {
			this.formField = (FormField) field;
		} else if (field instanceof PropertyAnnotation) {
			this.widget = (PropertyAnnotation) field;
			this.formField = widget.getFormField();
		}
	}
	
	/**
	 * The caption is stored in the widget's author property, which jsFunction_buttonSetCaption
	 * writes with setAuthor. It needs a widget, because getWidget returns null when there is none.
	 */
	public String jsFunction_buttonGetCaption() {
		PropertyAnnotation widget = getWidget();
		return widget.getAuthorName();
	}
	
	/**
	 * Only applies when the field is an ImageEditField (push button), and only face 0 is handled;
	 * other faces are ignored.
	 */
	public void jsFunction_buttonSetCaption(String caption, Integer nFace) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			if (formField instanceof ImageEditField) {
				// nFace must be non-null, because comparing it with 0 unboxes it.
				if (nFace == 0) {
					((PropertyAnnotation) widgets.get(i)).setAuthor(caption);
				}
			}
		}
	}
	
	/**
	 * Passing null for both lists drops every item. Exceptions are printed and swallowed, so a
	 * failing clear does not stop the script. jsFunction_getItemAt and jsFunction_insertItemAt
	 * both handle the null lists that result.
	 */
	public void jsFunction_clearItems() {
		try {
			if (formField instanceof FormContainer) {
				((FormContainer) formField).setChildren(null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the same index from the display list and from the export list, checking the range of
	 * each list separately. Unlike jsFunction_getItemAt, -1 removes nothing: with items A, B, C,
	 * -1 fails the idx > -1 test on both lists.
	 */
	public void jsFunction_deleteItemAt(Integer nIdx) {
		if (formField instanceof ChoiceField) {
			FormContainer container = (FormContainer) formField;
			
			int idx = nIdx;
			
			Vector displayValues = container.findRealField();
			if (idx > -1 && idx < displayValues.size()) {
				displayValues.remove(idx);
			}
			
			Vector parents = container.getParents();
			if (idx > -1 && idx < parents.size()) {
				parents.remove(idx);
			}
			
			container.setChildren(parents, displayValues);
		}
	}
	
	
	/**
	 * Returns one new wrapper for each kid field, in kid order. A field without kids gives a
	 * one-element array holding this object itself.
	 */
	public Field[] jsFunction_getArray() {
		Vector kids = formField.getKidFields();
		Field[] fieldArray;
		
		if (kids != null && kids.size() > 0) {
			fieldArray = new Field[kids.size()];
			for (int i = 0; i < kids.size(); i++) {
				fieldArray[i] = wrapFormField((FormField) kids.get(i)); 
			}
		} else {
			fieldArray = new Field[] {this};
		}
		
		return fieldArray;
	}
	
	/**
	 * nIdx null counts as 0, and -1 means the last item. An index out of range gives "". Export
	 * values are used only when asked for and getParents() is non-empty; otherwise display values
	 * are used.
	 * For example, with items A, B, C: -1 gives "C" and 5 gives "".
	 */
	public String jsFunction_getItemAt(Integer nIdx, Boolean exportValue) {
		String text = "";
		int idx = nIdx == null ? 0 : nIdx;
		boolean exportVal = exportValue != null ? exportValue.booleanValue() : false;
		
		if (formField instanceof FormContainer) {
			FormContainer container = (FormContainer) formField;

			if (exportVal && container.getParents() != null && container.getParents().size() > 0) {
				if (idx == -1) {
					text = (String) container.getParents().get(container.getParents().size() -1);
				} else if (idx >= 0 && idx < container.getParents().size()) {
					text = (String) container.getParents().get(idx);
				}
			} else if (container.findRealField() != null && container.findRealField().size() > 0) {
				if (idx == -1) {
					text = (String) container.findRealField().get(container.findRealField()
							.size() - 1);
				} else if (idx >= 0 && idx < container.findRealField().size()) {
					text = (String) container.findRealField().get(idx);
				}
			}
		}
		
		return text;
	}
	
	/**
	 * A null nIdx inserts at the front, -1 appends, and 0 to size inserts before that position.
	 * Any other index inserts nothing, but setChildren still writes the lists back. For example,
	 * with display values [A, B] and no export list, inserting ("C", null, 1) gives [A, C, B] in
	 * both lists.
	 */
	public void jsFunction_insertItemAt(String cName, String cExport, Integer nIdx) {
		if (formField instanceof FormContainer) {
			FormContainer container = (FormContainer) formField;
			Vector displayValues = container.findRealField();
			if (displayValues == null) {
				displayValues = new Vector<>();
			}
			
			Vector parents = container.getParents();
			// A missing export list is seeded with a copy of the display values, so the two lists
			// line up index for index before the insert.
			if (parents == null) {
				parents = new Vector<>();
				parents.addAll(displayValues);
			}
			
			// Rhino converts an undefined script argument to the string "undefined", so both that
			// and null make the export value default to the display name.
			if (cExport == null || cExport.equals("undefined")) {
				cExport = cName;
			}
			
			int idx = 0;
			if (nIdx != null) {
				idx = nIdx;
			}
			
			if (idx == -1) {
				displayValues.insertElementAt(cName, displayValues.size());
				parents.insertElementAt(cExport, parents.size());
			} else if (idx >= 0 && idx <= displayValues.size()) {
				displayValues.insertElementAt(cName, idx);
				parents.insertElementAt(cExport, idx);
			}
			
			container.setChildren(parents, displayValues);
		}
	}
	
	/**
	 * A checkbox counts as checked unless its value is "Off", compared ignoring case. For a radio
	 * field, nFace selects the widget, which is checked when its getTitle() equals the field value.
	 */
	public Boolean jsFunction_isBoxChecked(Integer nFace) {
		Boolean checked = Boolean.FALSE;
		
		if (formField instanceof com.solvalio.android.pdf.upload.FormTextField) {
			String state = jsGet_value().toString();
			if (state.equalsIgnoreCase("Off")) {
				checked = Boolean.FALSE;
			} else {
				checked = Boolean.TRUE;
			}
		} else if (formField instanceof FormChoiceField) {
			FormChoiceField field = (FormChoiceField) formField;
			// nFace indexes the field's widgets directly, so it must be non-null and in range, and
			// the widget at that index must be a CheckWidgetAnnotation.
			CheckWidgetAnnotation widget = (CheckWidgetAnnotation) field.getOptions().get(nFace);
			if (field.findRealField() != null && field.findRealField().equals(widget.getTitle())) {
				checked = Boolean.TRUE;
			}
		}
		
		return checked;
	}
	
	/**
	 * Trigger names are compared ignoring case. Keystroke, Validate, Calculate and Format are
	 * stored on the field; the mouse and focus triggers are stored on the bound or first widget.
	 * Any other trigger name returns with nothing changed.
	 */
	public void jsFunction_setAction(String cTrigger, String cExpr) {
		ActionKeys actions;
		
		String actionKey;
		if (cTrigger.equalsIgnoreCase("Keystroke")) {
			actionKey = ActionKeys.kKey;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("Validate")) {
			actionKey = ActionKeys.vKey;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("Calculate")) {
			actionKey = ActionKeys.cKey;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("Format")) {
			actionKey = ActionKeys.fKey;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("MouseUp")) {
			actionKey = ActionKeys.uKey;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("MouseDown")) {
			actionKey = ActionKeys.dKey;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("MouseEnter")) {
			actionKey = ActionKeys.eventsKey;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("MouseExit")) {
			actionKey = ActionKeys.xKey;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("OnFocus")) {
			actionKey = ActionKeys.foKey;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("OnBlur")) {
			actionKey = ActionKeys.blKey;
			actions = getWidgetActions();
		} else {
			return;
		}
		
		// A new one-element list replaces whatever list was stored under the key, so an earlier
		// script for the same trigger is dropped.
		Vector setActions = new Vector<>();
		setActions.add(new JavaScriptAction(cExpr));
		actions.put(actionKey, setActions);
	}
	
	/**
	 * Accepts a Rhino array or a Java Object[]. Each entry is either a two-element array of
	 * [display, export] or a single value used as both. For example, [["Yes", "Y"], "No"] gives
	 * display values [Yes, No] and export values [Y, No]. Both lists are rebuilt from scratch and
	 * replace the old ones.
	 */
	public void jsFunction_setItems(Object oArray) {
		if (formField instanceof FormContainer) {
			FormContainer container = (FormContainer) formField;
			
			Vector displayFields = new Vector<>();
			Vector exportFields = new Vector<>();
			
			Object[] objects = null;
			
			if (oArray instanceof NativeArray) {
				objects = ((NativeArray) oArray).toArray();
			} else if (oArray instanceof Object[]) {
				objects = (Object[])oArray;
			}
			
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof NativeArray) {
					Object[] objsInArray = ((NativeArray)objects[i]).toArray();
					
					displayFields.add(objsInArray[0].toString());
					exportFields.add(objsInArray[1].toString());
				} else if (objects[i] instanceof Object[]) {
					Object[] objsInArray = (Object[])objects[i];
					
					displayFields.add(objsInArray[0].toString());
					exportFields.add(objsInArray[1].toString());
				} else {
					displayFields.add(objects[i].toString());
					exportFields.add(objects[i].toString());
				}
			}
			
			container.setChildren(exportFields, displayFields);
		}
	}

	public String jsGet_borderStyle() {
		PropertyAnnotation widget = getWidget();
		
		if (widget == null) {
			return null;
		}
		
		char borderStyle = widget.getIconCode();
		switch (borderStyle) {
		case 'B':
			return "beveled";
		case 'D':
			return "dashed";
		case 'I':
			return "inset";
		case 'U':
			return "underline";
		default:
			return "solid";
		}
	}
	
	/**
	 * Alias of lineWidth, so both properties read and write the same widget value.
	 */
	public Integer jsGet_borderWidth() {
		return jsGet_lineWidth();
	}
	
	/**
	 * Position in the form's calculation order, matched by name; null when the field is not in it.
	 */
	public Integer jsGet_calcOrderIndex() {
		Vector fields = ((AcroField) formField).getForm().getCalculationOrder();
		
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				// Fields are matched by full name rather than by identity, so a different object
				// for the same field still matches. Both formField and every entry in the
				// calculation order must be AcroField.
				if (((AcroField) fields.get(i)).getFullName().equals(formField.getFullName())) {
					return new Integer(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Null for any field that is not a FormTextField, so scripts can tell "no limit applies" apart
	 * from a stored length.
	 */
	public Integer jsGet_charLimit() {
		if (formField instanceof FormTextField) {
			return new Integer(((FormTextField) formField).getMaxLen());
		}
		return null;
	}
	
	public Boolean jsGet_comb() {
		if (formField instanceof FormTextField && ((FormTextField) formField).isComb()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_commitOnSelChange() {
		if (formField instanceof ChoiceField) {
			return ((ChoiceField) formField).isCommitOnSelChange();
		}
		return Boolean.FALSE;
	}
	
	/**
	 * getKids holds the selected values, which indexesOf turns into positions. One match is
	 * returned as an Integer, several as an Integer[], and no selection or a non-choice field
	 * gives -1.
	 */
	public Object jsGet_currentValueIndices() {
		if (formField instanceof ChoiceField) {
			Vector selected = ((ChoiceField) formField).getKids();
		
			if (selected != null && !selected.isEmpty()) {
				int[] indexes = ((ChoiceField) formField).indexesOf(selected);
				
				if (indexes.length == 1) {
					return new Integer(indexes[0]);
				} else {
					Integer[] integers = new Integer[indexes.length];
					for (int i = 0; i < indexes.length; i++) {
						integers[i] = new Integer(indexes[i]);
					}
					
					return integers;
				}
			}
		}
		return new Integer(-1);
	}
	
	/**
	 * The instanceof checks run in this order and the first match wins. Any other field type gives
	 * null.
	 */
	public String jsGet_defaultValue() {
		if (formField instanceof RadioField) {
			return ((RadioField) formField).runCalculation(); // the DV getter
		} else if (formField instanceof RadioGroupField) {
			return ((RadioGroupField) formField).getDefaultValue();
		} else if (formField instanceof ChoiceField) {
			return ((ChoiceField) formField).getDefaultValue();
		} else if (formField instanceof FormTextField) {
			return ((FormTextField) formField).getDefaultValue();
		}
		return null;
	}
	
	/**
	 * Always false; jsSet_delay ignores its argument.
	 */
	public Boolean jsGet_delay() {
		return Boolean.FALSE;
	}
	
	/**
	 * isHidden() is checked first and wins over the other flags. Otherwise isPrintable()
	 * false gives NO_PRINT, and isPrintable() with isOpen() (the NoView flag) gives NO_VIEW.
	 */
	public Integer jsGet_display() {
		// Needs a widget, because getWidget returns null when the field has none.
		PropertyAnnotation widget = getWidget();

		if (widget.isHidden()) {
			return Display.HIDDEN;
		} else {
			if (widget.isPrintable()) {
				if (widget.isOpen()) {
					return Display.NO_VIEW;
				} else {
					return Display.VISIBLE;
				}
			} else {
				return Display.NO_PRINT;
			}
		}
	}
	
	public Boolean jsGet_doNotScroll() {
		if (formField instanceof FormTextField && ((FormTextField) formField).isDoNotScroll()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * For a combo box the value is the inverse of isNotEditable().
	 */
	public Boolean jsGet_doNotSpellCheck() {
		if (formField instanceof FormTextField) {
			return ((FormTextField) formField).isDoNotSpellCheck();
		} else if (formField instanceof ScriptChoiceField) {
			return !((ScriptChoiceField) formField).isNotEditable();
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Object jsGet_doc() {
		return null;
	}
	
	/**
	 * Backed by the isDoNotSpellCheck flag of ScriptChoiceField, which jsSet_editable writes, so a
	 * value set here reads back unchanged.
	 */
	public Boolean jsGet_editable() {
		if (formField instanceof ScriptChoiceField && ((ScriptChoiceField) formField).isDoNotSpellCheck()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * For a RadioField each widget's title is used, which is the same value
	 * jsFunction_isBoxChecked compares with the field value. For a RadioGroupField the stored list
	 * is turned into strings. Any other field gives an empty array.
	 */
	public String[] jsGet_exportValues() {
		if (formField instanceof RadioField) {
			Vector exportValues = ((RadioField) formField).getOptions();

			String[] outValues = new String[exportValues.size()];
			
			for (int i = 0; i < exportValues.size(); i++) {
				outValues[i] = ((CheckWidgetAnnotation) exportValues.get(i)).getTitle();
			}
			
			return outValues;
		} else if (formField instanceof RadioGroupField) {
			Vector exportValues = ((RadioGroupField) formField).getExportValues();
			
			String[] outValues = new String[exportValues.size()];
			
			for (int i = 0; i < exportValues.size(); i++) {
				outValues[i] = exportValues.get(i).toString();
			}
			
			return outValues;
		} else {
			return new String[0];
		}
	}
	
	public Boolean jsGet_fileSelect() {
		if (formField instanceof FormTextField && ((FormTextField) formField).isFileSelect()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * The color is read through the widget's getBorderWidth, the same property that
	 * jsSet_fillColor writes with setBorderWidth, so the pair round-trips.
	 */
	public Object[] jsGet_fillColor() {
		PropertyAnnotation widget = getWidget();
		return Color.getJSColorArray(widget.getBorderWidth());
	}
	
	/**
	 * Unbound, this is true if isHidden() is true on any of the field's widgets.
	 */
	public Boolean jsGet_hidden() {
		if (widget == null) {
			boolean oneIsOpen = false;

			for (int i = 0; i< formField.getOptions().size(); i++) {
				PropertyAnnotation widget = (PropertyAnnotation) formField.getOptions().elementAt(i);

				if (widget.isHidden())
					oneIsOpen = true;
			}

			return oneIsOpen;
		} else
			return widget.isHidden();
	}
	
	/**
	 * The float width is cast to int, which truncates, so 1.5 reads back as 1.
	 */
	public Integer jsGet_lineWidth() {
		PropertyAnnotation widget = getWidget();
		
		return (int) widget.getLineWidth();
	}
	
	public Boolean jsGet_multiline() {
		if (formField instanceof FormTextField && ((FormTextField) formField).isMultiline()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Backed by the isCombo flag of ListBoxField, which jsSet_multipleSelection writes.
	 */
	public Boolean jsGet_multipleSelection() {
		if (formField instanceof ListBoxField && ((ListBoxField) formField).isCombo()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * The index is the widget's zero-based position in the field's widgets. For example, field "a" with
	 * three widgets, bound to the second, is named "a.1". If the bound widget is not in the list,
	 * the plain name is used.
	 */
	public String jsGet_name() {
		// A single widget of a field with several widgets is named by its index.
		if (widget != null && formField.getOptions().size() > 1) {
			Vector widgets = formField.getOptions();
			
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i).equals(widget)) {
					return formField.getFullName() + "." + i;
				} 
			}
		}
		
		return formField.getFullName();
	}
	
	/**
	 * Counts the display values, so it gives 0 for a choice field with no list and for any other
	 * field type.
	 */
	public Integer jsGet_numItems() {
		if (formField instanceof ChoiceField) {
			Vector names = ((ChoiceField) formField).findRealField();
			
			if(names != null) {
				return new Integer(names.size());
			} else {
				return new Integer(0);
			}
		} else {
			return new Integer(0);
		}
	}
	
	/**
	 * Always uses every widget of the field, even when a widget is bound. One widget gives an
	 * Integer, several give an Integer[] in widget order, and none or a null list gives -1.
	 */
	public Object jsGet_page() {
		Vector widgets = formField.getOptions();
		
		if (widgets != null && widgets.size() == 1) {
			PdfAnnotation pa = (PdfAnnotation) widgets.get(0);
			return new Integer(pa.getPage().getPageIndex());
		} else if (widgets != null && widgets.size() > 1) {
			Integer[] integers = new Integer[widgets.size()];

			for (int i = 0; i < widgets.size(); i++) {
				PdfAnnotation pa = (PdfAnnotation) widgets.get(i);

				integers[i] = new Integer(pa.getPage().getPageIndex());
			}

			return integers;
			
		} else {
			return new Integer(-1);
		}
	}
	
	public Boolean jsGet_password() {
		if (formField instanceof FormTextField && ((FormTextField) formField).isPassword()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_readonly() {
		return formField.isReadOnly() ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public Boolean jsGet_required() {
		return formField.isRequired() ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * Reads the widget's color, which jsSet_strokeColor writes on each widget with setColor.
	 */
	public Object[] jsGet_strokeColor() {
		PropertyAnnotation widget = getWidget();
		return Color.getJSColorArray(widget.getColor());
	}
	
	/**
	 * Always an empty string; jsSet_submitName stores nothing.
	 */
	public String jsGet_submitName() {
		return "";
	}
	
	/**
	 * Reads the text color from the field state, so formField must be an AcroField. Only an
	 * ImageEditField accepts writes, through jsSet_textColor.
	 */
	public Object[] jsGet_textColor() {
		AcroField field = (AcroField) formField;
		return Color.getJSColorArray(field.getFieldState().getTextColor());
	}
	
	/**
	 * The checks run in this order and the first match wins. The fully qualified FormTextField
	 * here is the upload package's type, not the imported forms one that the text-field properties
	 * use.
	 */
	public String jsGet_type() {
		if (formField instanceof FormValueField) {
			return "text";
		} else if (formField instanceof com.solvalio.android.pdf.upload.FormTextField) {
			return "checkbox";
		} else if (formField instanceof FormChoiceField) {
			return "radiobutton";
		} else if (formField instanceof FormCheckBox) {
			return "signature";
		} else if (formField instanceof FormGroup) {
			return "combobox"; 
		} else if (formField instanceof FormParent) {
			return "listbox";
		} else if (formField instanceof FormSignatureField) {
			return "button";
		}
		
		return "unknown";
	}
	
	public String jsGet_userName() {
		return formField.getAlternateName();
	}
	
	/**
	 * A FormValueField's string goes through ScriptValues.parseValue, so the result may not be a
	 * string. A FormCheckBox gives "signature" when its findRealField() is true and null
	 * otherwise. The fully qualified FormTextField is the upload package's type.
	 */
	public Object jsGet_value() {
		Object value = null;
		
		if (formField instanceof FormValueField) {
			value = ScriptValues.parseValue(((FormValueField) formField).getValue());
		} else if (formField instanceof com.solvalio.android.pdf.upload.FormTextField) {
			value = ((com.solvalio.android.pdf.upload.FormTextField) formField).findRealField();
		} else if (formField instanceof FormChoiceField) {
			value = ((FormChoiceField) formField).findRealField();
		} else if (formField instanceof FormCheckBox) {			
			value = (((FormCheckBox) formField).findRealField()) ? "signature" : null;
		} else if (formField instanceof FormContainer) {
			// More than one selected entry is returned as an array; otherwise the first entry is
			// parsed, and no selection gives "".
			Vector kids = ((FormContainer) formField).getKids();
			if (kids != null && kids.size() > 1) {
				value = kids.toArray();
			} else {
				value = ScriptValues.parseValue(kids == null || kids.isEmpty() ? "" : kids.get(0).toString());
			}
		}
		
		return value;
	}
	
	/**
	 * Unlike jsGet_value, the text is returned unparsed. Several container entries are joined by
	 * ScriptValues.joinArguments, and a FormCheckBox always gives "signature".
	 */
	public String jsGet_valueAsString() {
		if (formField instanceof FormValueField) {
			return ((FormValueField) formField).getValue();
		} else if (formField instanceof com.solvalio.android.pdf.upload.FormTextField) {
			return ((com.solvalio.android.pdf.upload.FormTextField) formField).findRealField();
		} else if (formField instanceof FormChoiceField) {
			return ((FormChoiceField) formField).findRealField();
		} else if (formField instanceof FormCheckBox) {			
			return "signature";
		} else if (formField instanceof FormContainer) {
			Vector kids = ((FormContainer) formField).getKids();
			return kids.isEmpty() ? "" : ScriptValues.joinArguments(kids.toArray());
		}
		
		return null;
	}
	
	/**
	 * An unknown style name leaves every widget unchanged. Known names are matched ignoring case,
	 * so "Dashed" stores 'D'.
	 */
	public void jsSet_borderStyle(String borderStyle) {
		Vector widgets = getAllWidgets();
		
		if (Border.validate(borderStyle)) {
			for (int i = 0; i < widgets.size(); i++) {
				((PropertyAnnotation) widgets.get(i)).setIconCode(Border.getBorderStyleChar(borderStyle));
			}
		}
	}
	
	public void jsSet_borderWidth(Integer lineWidth) {
		jsSet_lineWidth(lineWidth);
	}
	
	
	/**
	 * The limit is set on the field and on every widget that is a TextFieldAnnotation, so the two
	 * agree.
	 */
	public void jsSet_charLimit(Integer i) {
		if (formField instanceof FormTextField) {
			((FormTextField) formField).setMaxLen(i.intValue());
			Vector widgets = formField.getOptions();

			for (int j = 0; j < widgets.size(); j++) {
				Object widget = widgets.get(j);
				if (widget instanceof TextFieldAnnotation) {
					((TextFieldAnnotation) widget).setMaxLength(i.intValue());
				}
			}
		}
	}
	
	public void jsSet_comb(Boolean comb) {
		if (formField instanceof FormTextField && comb != null) {
			((FormTextField) formField).setComb(comb.booleanValue());
		}
	}
	
	public void jsSet_commitOnSelChange(Boolean c) {
		if (formField instanceof ChoiceField) {
			((ChoiceField) formField).setCommitOnSelChange(c.booleanValue());
		}
	}
	
	/**
	 * Accepts a Number, a Number[] or a Rhino array. Anything else returns with the selection
	 * unchanged. The indices are turned into export values with getExportValuesAt, so the
	 * selection is stored as values rather than positions; for example, 2 selects the third export
	 * value.
	 */
	public void jsSet_currentValueIndices(Object o) throws PdfSyntaxException {
		if (formField instanceof ChoiceField) {
			ChoiceField choiceField = (ChoiceField) formField;
			
			int[] selectedIndices = null;
			if (o instanceof Number) {
				selectedIndices = new int[1];
				selectedIndices[0] = ((Number)o).intValue();
			} else if (o instanceof Number[]) {
				Object[] objs = (Object[])o;
				
				selectedIndices = new int[objs.length];
				
				for (int i = 0; i < objs.length; i++) {
					// JavaScript numbers usually arrive as Double, so intValue truncates: 1.0
					// becomes 1.
					selectedIndices[i] = ((Number)objs[i]).intValue();
				}
			} else if (o instanceof NativeArray) {
				NativeArray na = (NativeArray)o;
				Object[] objects = na.toArray();
				
				selectedIndices = new int[objects.length];
				for (int i = 0; i < objects.length; i++)
					selectedIndices[i] = ((Number)objects[i]).intValue();
			} else {
				return;
			}
			
			choiceField.setSelected(choiceField.getExportValuesAt(selectedIndices));
		}
	}
	
	/**
	 * Uses the same type order as jsGet_defaultValue. For a RadioField it writes through
	 * setDefaultValue, while the getter reads through runCalculation.
	 */
	public void jsSet_defaultValue(String value) {
		if (formField instanceof RadioField) {
			((RadioField) formField).setDefaultValue(value);
		} else if (formField instanceof RadioGroupField) {
			((RadioGroupField) formField).setDefaultValue(value);
		} else if (formField instanceof ChoiceField) {
			((ChoiceField) formField).setDefaultValue(value);
		} else if (formField instanceof FormTextField) {
			((FormTextField) formField).setDefaultValue(value);
		}
	}
	
	/**
	 * Ignored, matching jsGet_delay, which is always false.
	 */
	public void jsSet_delay(Boolean delay) {
	}
	
	/**
	 * Flags set per display value: HIDDEN sets hidden, open (NoView) and not locked (Print).
	 * VISIBLE sets only locked. NO_VIEW sets open and locked. NO_PRINT sets all three false.
	 * Applies to the bound widget only, or else to every widget.
	 */
	public void jsSet_display(Integer display) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((PropertyAnnotation) widgets.get(i)).setHidden(display == Display.HIDDEN);
			
			// Each setting reads back unchanged through jsGet_display. For example, NO_VIEW sets
			// hidden false, open true and printable true, and the getter then sees printable with
			// open and returns NO_VIEW.
			boolean isOpen = display == Display.NO_VIEW || display == Display.HIDDEN;
			((PropertyAnnotation) widgets.get(i)).setOpen(isOpen);
			
			boolean isPrintable = display == Display.VISIBLE || display == Display.NO_VIEW;
			((PropertyAnnotation) widgets.get(i)).setPrintable(isPrintable);
		}
	}
	
	public void jsSet_doNotScroll(Boolean doNotScroll) {
		if (formField instanceof FormTextField && doNotScroll != null) {
			((FormTextField) formField).setDoNotScroll(doNotScroll.booleanValue());
		}
	}
	
	/**
	 * For a ScriptChoiceField the value goes straight to setEdit, and jsGet_doNotSpellCheck reads
	 * it back as the inverse of isNotEditable(). A null argument changes nothing.
	 */
	public void jsSet_doNotSpellCheck(Boolean doNotSpellCheck) {
		if (formField instanceof FormTextField && doNotSpellCheck != null) {
			((FormTextField) formField).setDoNotSpellCheck(doNotSpellCheck.booleanValue());
		} else if (formField instanceof ScriptChoiceField && doNotSpellCheck != null) {
			((ScriptChoiceField) formField).setEdit(doNotSpellCheck.booleanValue());
		}
	}
	
	public void jsSet_editable(Boolean editable) {
		if (formField instanceof ScriptChoiceField && editable != null) {
			((ScriptChoiceField) formField).setDoNotSpellCheck(editable.booleanValue());
		}
	}
	
	/**
	 * The argument must be a Rhino array or a Java Object[], because anything else fails the cast.
	 * For a FormChoiceField the Vector returned by getExportValues is emptied and refilled in
	 * order, with no separate setter call.
	 */
	public void jsSet_exportValues(Object oArray) {
		Object[] objects;
		if (oArray instanceof NativeArray) {
			objects = ((NativeArray)oArray).toArray();
		} else {
			objects = (Object[])oArray;
		}
		
		if (formField instanceof com.solvalio.android.pdf.upload.FormTextField) {
			Vector exportValues = ((com.solvalio.android.pdf.upload.FormTextField) formField).getOptions();
			
			int maxLen = Math.max(objects.length, exportValues.size());
			
			for (int i = 0; i < maxLen; i++) {
				
			}
		} else if (formField instanceof FormChoiceField) {
			Vector exportValues = ((FormChoiceField) formField).getExportValues();
			exportValues.removeAllElements();
			
			for (int i = 0; i < objects.length; i++) {
				exportValues.add(objects[i]);
			}
		}
	}
	
	public void jsSet_fileSelect(Boolean fileSelect) {
		if (formField instanceof FormTextField && fileSelect != null) {
			((FormTextField) formField).setFileSelect(fileSelect.booleanValue());
		}
	}
	
	/**
	 * The script color is converted once per widget through ScriptValues.toObjectArray and
	 * Color.getJavaColor, then stored with setBorderWidth, which jsGet_fillColor reads back.
	 */
	public void jsSet_fillColor(Object color) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((PropertyAnnotation) widgets.get(i)).setBorderWidth(Color.getJavaColor(ScriptValues.toObjectArray(color)));
		}
	}
	
	/**
	 * A bound widget is the only one changed; otherwise every widget of the field gets the same
	 * hidden flag.
	 */
	public void jsSet_hidden(Boolean hidden) {
		if (widget != null)
			widget.setHidden(hidden.booleanValue());
		else {
			for (int i = 0; i < formField.getOptions().size(); i++)
				((PropertyAnnotation) formField.getOptions().elementAt(i)).setHidden(hidden.booleanValue());
		}
	}
	
	/**
	 * The Integer is widened to float for each widget; jsGet_lineWidth truncates it back to int.
	 */
	public void jsSet_lineWidth(Integer width) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((PropertyAnnotation) widgets.get(i)).setLineWidth(width.floatValue());
		}
	}
	
	public void jsSet_multipleSelection(Boolean selection) {
		if (formField instanceof ListBoxField && selection != null) {
			((ListBoxField) formField).setCombo(selection.booleanValue());
		}
	}
	
	public void jsSet_password(Boolean password) {
		if (formField instanceof FormTextField && password != null) {
			((FormTextField) formField).setPassword(password.booleanValue());
		}
	}
	
	/**
	 * A null argument leaves the flag unchanged, and the same holds for jsSet_required.
	 */
	public void jsSet_readonly(Boolean readonly) {
		if (readonly != null) {
			formField.setReadOnly(readonly.booleanValue());
		}
	}
	
	public void jsSet_required(Boolean required) {
		// The setter is reached through AcroField, so formField must be one.
		if (required != null) {
			((AcroField) formField).setRequired(required.booleanValue());
		}
	}
	
	public void jsSet_strokeColor(Object color) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((PropertyAnnotation) widgets.get(i)).setColor(Color.getJavaColor(ScriptValues.toObjectArray(color)));
		}
	}
	
	public void jsSet_submitName(String submitName) {
	}
	
	/**
	 * Only an ImageEditField takes the color, through updateDefaultAppearance. Every other field
	 * type ignores the call.
	 */
	public void jsSet_textColor(Object color) {
		if (formField instanceof ImageEditField) {
			((ImageEditField) formField).updateDefaultAppearance(Color.getJavaColor(ScriptValues.toObjectArray(color)));
		}
	}
	
	public void jsSet_userName(String userName) {
		// Stored as the field's alternate name, which jsGet_userName returns.
		formField.setAlternateName(userName);
	}
	
	/**
	 * The write runs on the UI thread while this thread polls for the completion flag in 100 ms
	 * steps. It returns when the flag is set, after 60000 ms, or when the thread is interrupted.
	 * Only text fields are written; for any other type the flag is still set, so the wait
	 * ends at once.
	 */
	public void jsSet_value(final Object value) {
		// An AtomicInteger, because the anonymous Runnable can only capture effectively final
		// locals but still has to report back, and its value is seen across threads.
		final AtomicInteger complete = new AtomicInteger(0);
		
		// The write is posted to the activity's UI thread, and this method then blocks the calling
		// thread until it finishes, so a read that follows in the script sees the new value.
		ScriptEventRunner.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (formField instanceof FormValueField) {
						((FormValueField) formField).setValue(String.valueOf(value));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is set after the try block, so a write that throws still ends the wait
				// instead of running out the full minute.
				complete.set(1);
			}
		});	

		// The monitor on this object is held for the whole wait, so a second jsSet_value on the
		// same Field waits until the first one returns.
		synchronized (this) {
			long m = System.currentTimeMillis();
			//Wait for the task to complete or to wait 1 minute
			while (complete.get() != 1 && System.currentTimeMillis() - m < 60000) {
				try {
					// Polling in 100 ms steps means the call returns up to one step late: a write
					// that takes 250 ms returns after about 300 ms.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Interrupted, stop waiting
					break;
				}
			}
		}
	}

	/**
	 * The script's "display" object. The constants are int, because jsSet_display compares the
	 * Integer it is given with ==, which unboxes it only against a primitive.
	 */
	public static class Display extends ScriptableObject {
		public static final int VISIBLE = 0;
		public static final int HIDDEN = 1;
		public static final int NO_PRINT = 2;
		public static final int NO_VIEW = 3;

		@Override
		public String getClassName() {
			return "Field.Display";
		}

		/**
		 * Rhino exposes these getters as display.visible, display.hidden, display.noPrint and
		 * display.noView, and each returns the matching constant used by Field.display.
		 */
		public int jsGet_visible() {
			return VISIBLE;
		}

		public int jsGet_hidden() {
			return HIDDEN;
		}

		public int jsGet_noPrint() {
			return NO_PRINT;
		}

		public int jsGet_noView() {
			return NO_VIEW;
		}
	}

	/**
	 * The script's "border" object: border.s, .b, .d, .i and .u are the style names a script
	 * assigns to Field.borderStyle; the widget keeps the style as the first letter of its BS name.
	 */
	public static class Border extends ScriptableObject {
		/**
		 * NAMES and CHARS are parallel arrays, so index i of one pairs with index i of the other.
		 * The order must stay the same, because getBorderStyleChar and the jsGet_ getters rely on
		 * these positions.
		 */
		private static final String[] NAMES = { "solid", "beveled", "dashed", "inset", "underline" };

		private static final char[] CHARS = { 'S', 'B', 'D', 'I', 'U' };

		@Override
		public String getClassName() {
			return "Field.Border";
		}

		/**
		 * True when the name is one of the five style names, compared ignoring case.
		 */
		public static boolean validate(String name) {
			return indexOf(name) > -1;
		}

		/**
		 * The BS style letter for a style name; an unknown name gives 'S' (solid).
		 */
		public static char getBorderStyleChar(String name) {
			int idx = indexOf(name);
			return idx > -1 ? CHARS[idx] : 'S';
		}

		private static int indexOf(String name) {
			// A null name fails the loop condition at once and gives -1, so validate returns false
			// and getBorderStyleChar returns 'S'.
			for (int i = 0; name != null && i < NAMES.length; i++) {
				if (NAMES[i].equalsIgnoreCase(name)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Each getter returns the style name at a fixed position in NAMES, for example border.d
		 * gives "dashed", which jsSet_borderStyle then turns into 'D'.
		 */
		public String jsGet_s() {
			return NAMES[0];
		}

		public String jsGet_b() {
			return NAMES[1];
		}

		public String jsGet_d() {
			return NAMES[2];
		}

		public String jsGet_i() {
			return NAMES[3];
		}

		public String jsGet_u() {
			return NAMES[4];
		}
	}
}
