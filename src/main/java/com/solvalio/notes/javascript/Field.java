package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.annotations.ad;
import com.solvalio.android.pdf.annotations.widgets.ah;
import com.solvalio.android.pdf.annotations.widgets.x;
import com.solvalio.android.pdf.annotations.u;
import com.solvalio.android.pdf.annotations.w;
import com.solvalio.android.pdf.forms.k;
import com.solvalio.android.pdf.forms.l;
import com.solvalio.android.pdf.forms.o;
import com.solvalio.android.pdf.forms.q;
import com.solvalio.android.pdf.forms.r;
import com.solvalio.android.pdf.forms.s;
import com.solvalio.android.pdf.forms.t;
import com.solvalio.android.pdf.forms.v;
import com.solvalio.android.pdf.upload.b;
import com.solvalio.android.pdf.upload.c;
import com.solvalio.android.pdf.upload.d;
import com.solvalio.android.pdf.upload.e;
import com.solvalio.android.pdf.upload.f;
import com.solvalio.android.pdf.upload.g;
import com.solvalio.android.pdf.upload.h;
import com.solvalio.android.pdf.upload.i;
import com.solvalio.android.pdf.upload.j;
import com.solvalio.android.pdf.j_2;
import com.solvalio.android.pdfViewer.actions.m;
import com.solvalio.notes.javascript.support.ScriptEventRunner;
import com.solvalio.notes.javascript.support.ScriptValues;

import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class Field extends ScriptableObject {
	e formField;
	
	private u widget;
	
	/**
	 * Creates and attaches an empty action map on first use, so entries put into it are kept on
	 * the field.
	 */
	private m getAdditionalActions() {
		m actions = formField.l();
		if (actions == null) {
			actions = new m();
			formField.a(actions);
		}
		return actions;
	}
	
	/**
	 * Builds the object through the script context so it gets this scope and goes through
	 * jsConstructor. exit() is in finally so every enter is matched, even if construction throws.
	 */
	private Field wrapFormField(e field) {
		Field fieldObj = null;
		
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
	 * Same lazy creation as getAdditionalActions, but on the widget returned by getWidget.
	 */
	private m getWidgetActions() {
		u widget = getWidget();
		m actions = widget.f();
		if (actions == null) {
			actions = new m();
			widget.a(actions);
		}
		return actions;
	}
	
	/**
	 * The bound widget takes priority; otherwise the first entry of formField.i(). Returns null
	 * when that list is null or empty.
	 */
	private u getWidget() {
		u widget = null;
		if (this.widget != null) {
			widget = this.widget;
		} else {
			Vector opts = formField.i();
			if (opts != null && opts.size() > 0) {
				widget = (u) opts.get(0);
			}
		}
		return widget;
	}
	
	/**
	 * A new Vector, so callers can change it without touching formField.i(). It holds just the
	 * bound widget, or else every widget of the field.
	 */
	private Vector getAllWidgets() {
		Vector allAnnotations = new Vector<>();
		
		if (widget != null) {
			allAnnotations.add(widget);
		} else {
			allAnnotations.addAll(formField.i());
		}
		
		return allAnnotations;
	}
	
	@Override
	public String getClassName() {
		return "Field";
	}
	
	/**
	 * A whole field leaves widget null. A single widget also takes its field from widget.l(). Any
	 * other argument leaves both null.
	 */
	public void jsConstructor(Object field) {
		if (field instanceof e) {
			this.formField = (e) field;
		} else if (field instanceof u) {
			this.widget = (u) field;
			this.formField = widget.l();
		}
	}
	
	public String jsFunction_buttonGetCaption() {
		u widget = getWidget();
		return widget.j();
	}
	
	/**
	 * Only applies when the field is an s, and only face 0 is handled; other faces are ignored.
	 */
	public void jsFunction_buttonSetCaption(String caption, Integer nFace) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			if (formField instanceof s) {
				if (nFace == 0) {
					((u) widgets.get(i)).a(caption);
				}
			}
		}
	}
	
	public void jsFunction_clearItems() {
		try {
			if (formField instanceof c) {
				((c)formField).a(null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the same index from each list separately, each only when in range, then writes both
	 * back.
	 */
	public void jsFunction_deleteItemAt(Integer nIdx) {
		if (formField instanceof l) {
			c container = (c) formField;
			
			int idx = nIdx;
			
			Vector displayValues = container.a();
			if (idx > -1 && idx < displayValues.size()) {
				displayValues.remove(idx);
			}
			
			Vector parents = container.b();
			if (idx > -1 && idx < parents.size()) {
				parents.remove(idx);
			}
			
			container.a(parents, displayValues);
		}
	}
	
	
	/**
	 * Each kid gets its own wrapper. A field without kids yields an array holding only this
	 * object.
	 */
	public Field[] jsFunction_getArray() {
		Vector kids = formField.k();
		Field[] fieldArray;
		
		if (kids != null && kids.size() > 0) {
			fieldArray = new Field[kids.size()];
			for (int i = 0; i < kids.size(); i++) {
				fieldArray[i] = wrapFormField((e) kids.get(i)); 
			}
		} else {
			fieldArray = new Field[] {this};
		}
		
		return fieldArray;
	}
	
	/**
	 * nIdx null counts as 0, and -1 means the last item. An index out of range gives "". Export
	 * values are used only when asked for and b() is non-empty; otherwise display values are used.
	 * For example, with items A, B, C: -1 gives "C" and 5 gives "".
	 */
	public String jsFunction_getItemAt(Integer nIdx, Boolean exportValue) {
		String text = "";
		int idx = nIdx == null ? 0 : nIdx;
		boolean exportVal = exportValue != null ? exportValue.booleanValue() : false;
		
		if (formField instanceof c) {
			c container = (c) formField;

			if (exportVal && container.b() != null && container.b().size() > 0) {
				if (idx == -1) {
					text = (String) container.b().get(container.b().size() -1);
				} else if (idx >= 0 && idx < container.b().size()) {
					text = (String) container.b().get(idx);
				}
			} else if (container.a() != null && container.a().size() > 0) {
				if (idx == -1) {
					text = (String) container.a().get(container.a()
							.size() - 1);
				} else if (idx >= 0 && idx < container.a().size()) {
					text = (String) container.a().get(idx);
				}
			}
		}
		
		return text;
	}
	
	public void jsFunction_insertItemAt(String cName, String cExport, Integer nIdx) {
		if (formField instanceof c) {
			c container = (c) formField;
			Vector displayValues = container.a();
			if (displayValues == null) {
				displayValues = new Vector<>();
			}
			
			// When there is no export list, it starts as a copy of the display list so both lists
			// keep the same length and indices.
			Vector parents = container.b();
			if (parents == null) {
				parents = new Vector<>();
				parents.addAll(displayValues);
			}
			
			// "undefined" is the string a script passes for an omitted argument; the display name
			// is then used as the export value.
			if (cExport == null || cExport.equals("undefined")) {
				cExport = cName;
			}
			
			int idx = 0;
			if (nIdx != null) {
				idx = nIdx;
			}
			
			// -1 appends, and an index equal to the size also appends. Other out-of-range indices
			// leave both lists unchanged, but they are still written back.
			if (idx == -1) {
				displayValues.insertElementAt(cName, displayValues.size());
				parents.insertElementAt(cExport, parents.size());
			} else if (idx >= 0 && idx <= displayValues.size()) {
				displayValues.insertElementAt(cName, idx);
				parents.insertElementAt(cExport, idx);
			}
			
			// Export list first, display list second; setItems and deleteItemAt pass them in the
			// same order.
			container.a(parents, displayValues);
		}
	}
	
	/**
	 * A checkbox counts as checked unless its value is "Off", compared ignoring case. For h, nFace
	 * selects the widget, which is checked when its m() equals the field value.
	 */
	public Boolean jsFunction_isBoxChecked(Integer nFace) {
		Boolean checked = Boolean.FALSE;
		
		if (formField instanceof b) {
			String state = jsGet_value().toString();
			if (state.equalsIgnoreCase("Off")) {
				checked = Boolean.FALSE;
			} else {
				checked = Boolean.TRUE;
			}
		} else if (formField instanceof h) {
			h field = (h) formField;
			ah widget = (ah) field.i().get(nFace);
			if (field.a() != null && field.a().equals(widget.m())) {
				checked = Boolean.TRUE;
			}
		}
		
		return checked;
	}
	
	/**
	 * Keystroke, Validate, Calculate and Format go on the field; mouse and focus triggers go on
	 * the widget from getWidget. Trigger names are matched ignoring case, and unknown ones are
	 * ignored.
	 */
	public void jsFunction_setAction(String cTrigger, String cExpr) {
		m actions;
		
		String actionKey;
		if (cTrigger.equalsIgnoreCase("Keystroke")) {
			actionKey = m.h;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("Validate")) {
			actionKey = m.e;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("Calculate")) {
			actionKey = m.f;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("Format")) {
			actionKey = m.g;
			actions = getAdditionalActions();
		} else if (cTrigger.equalsIgnoreCase("MouseUp")) {
			actionKey = m.c;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("MouseDown")) {
			actionKey = m.d;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("MouseEnter")) {
			actionKey = m.a;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("MouseExit")) {
			actionKey = m.b;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("OnFocus")) {
			actionKey = m.j;
			actions = getWidgetActions();
		} else if (cTrigger.equalsIgnoreCase("OnBlur")) {
			actionKey = m.i;
			actions = getWidgetActions();
		} else {
			return;
		}
		
		Vector setActions = new Vector<>();
		setActions.add(new com.solvalio.android.pdfViewer.a.e(cExpr));
		// This replaces any actions already stored under the key with this single one.
		actions.put(actionKey, setActions);
	}
	
	/**
	 * Each entry is either a nested [display, export] array, which needs at least two elements, or
	 * a value used for both. For example, ["a", ["Bee","b"]] gives display a, Bee and export a, b.
	 * The previous items are replaced entirely.
	 */
	public void jsFunction_setItems(Object oArray) {
		if (formField instanceof c) {
			c container = (c) formField;
			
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
			
			container.a(exportFields, displayFields);
		}
	}

	public String jsGet_borderStyle() {
		u widget = getWidget();
		
		if (widget == null) {
			return null;
		}
		
		char borderStyle = widget.b();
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
	
	public Integer jsGet_borderWidth() {
		return jsGet_lineWidth();
	}
	
	/**
	 * Position in the list from w().d(), matched by name; null when the field is not in it.
	 */
	public Integer jsGet_calcOrderIndex() {
		Vector fields = ((q) formField).w().d();
		
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (((q) fields.get(i)).e().equals(formField.e())) {
					return new Integer(i);
				}
			}
		}
		return null;
	}
	
	public Integer jsGet_charLimit() {
		if (formField instanceof v) {
			return new Integer(((v) formField).G());
		}
		return null;
	}
	
	public Boolean jsGet_comb() {
		if (formField instanceof v && ((v) formField).r()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_commitOnSelChange() {
		if (formField instanceof l) {
			return ((l) formField).s();
		}
		return Boolean.FALSE;
	}
	
	/**
	 * One selected index is returned as an Integer, several as an Integer[]. -1 means nothing is
	 * selected or the field is not a choice field.
	 */
	public Object jsGet_currentValueIndices() {
		if (formField instanceof l) {
			Vector selected = ((l)formField).a_();
		
			if (selected != null) {
				int[] indexes = ((l)formField).b(selected);
				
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
	
	public String jsGet_defaultValue() {
		if (formField instanceof k) {
			return ((k)formField).m();
		} else if (formField instanceof t) {
			return ((t) formField).m();
		} else if (formField instanceof l) {
			return ((l) formField).t();
		} else if (formField instanceof v) {
			return ((v)formField).H();
		}
		return null;
	}
	
	public Boolean jsGet_delay() {
		return Boolean.FALSE;
	}
	
	/**
	 * c() is checked first and wins over the other flags. Otherwise d() false gives NO_PRINT, and
	 * d() with e() gives NO_VIEW.
	 */
	public Integer jsGet_display() {
		u widget = getWidget();

		if (widget.c()) {
			return Display.HIDDEN;
		} else {
			if (widget.d()) {
				if (widget.e()) {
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
		if (formField instanceof v && ((v) formField).s()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * For o the value is the inverse of r().
	 */
	public Boolean jsGet_doNotSpellCheck() {
		if (formField instanceof v) {
			return ((v) formField).t();
		} else if (formField instanceof o) {
			return !((o) formField).r();
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Object jsGet_doc() {
		return null;
	}
	
	public Boolean jsGet_editable() {
		if (formField instanceof o && ((o) formField).p()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public String[] jsGet_exportValues() {
		if (formField instanceof k) {
			Vector exportValues = ((k)formField).i();

			String[] outValues = new String[exportValues.size()];
			
			for (int i = 0; i < exportValues.size(); i++) {
				outValues[i] = ((w)exportValues.get(i)).m();
			}
			
			return outValues;
		} else if (formField instanceof t) {
			Vector exportValues = ((t)formField).b();
			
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
		if (formField instanceof v && ((v) formField).u()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Object[] jsGet_fillColor() {
		u widget = getWidget();
		return Color.getJSColorArray(widget.i());
	}
	
	/**
	 * Unbound, this is true if c() is true on any of the field's widgets.
	 */
	public Boolean jsGet_hidden() {
		if (widget == null) {
			boolean oneIsOpen = false;

			for (int i = 0; i< formField.i().size(); i++) {
				u widget = (u) formField.i().elementAt(i);

				if (widget.c())
					oneIsOpen = true;
			}

			return oneIsOpen;
		} else
			return widget.c();
	}
	
	public Integer jsGet_lineWidth() {
		u widget = getWidget();
		
		return (int) widget.a();
	}
	
	public Boolean jsGet_multiline() {
		if (formField instanceof v && ((v) formField).p()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_multipleSelection() {
		if (formField instanceof r && ((r)formField).q()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * The index is the widget's zero-based position in formField.i(). For example, field "a" with
	 * three widgets, bound to the second, is named "a.1". If the bound widget is not in the list,
	 * the plain name is used.
	 */
	public String jsGet_name() {
		// A single widget of a field with several widgets is named by its index.
		if (widget != null && formField.i().size() > 1) {
			Vector widgets = formField.i();
			
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i).equals(widget)) {
					return formField.e() + "." + i;
				} 
			}
		}
		
		return formField.e();
	}
	
	public Integer jsGet_numItems() {
		if (formField instanceof l) {
			Vector names = ((l)formField).a();
			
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
	 * One widget gives a single page number and several give one per widget, in widget order. No
	 * widgets gives -1. This always covers all widgets, even when the object is bound to one.
	 */
	public Object jsGet_page() {
		Vector widgets = formField.i();
		
		if (widgets != null && widgets.size() == 1) {
			x pa = (x) widgets.get(0);
			return new Integer(pa.D().s());
		} else if (widgets != null && widgets.size() > 1) {
			Integer[] integers = new Integer[widgets.size()];

			for (int i = 0; i < widgets.size(); i++) {
				x pa = (x) widgets.get(i);

				integers[i] = new Integer(pa.D().s());
			}

			return integers;
			
		} else {
			return new Integer(-1);
		}
	}
	
	public Boolean jsGet_password() {
		if (formField instanceof v && ((v) formField).q()) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_readonly() {
		return formField.g() ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public Boolean jsGet_required() {
		return formField.h() ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public Object[] jsGet_strokeColor() {
		u widget = getWidget();
		return Color.getJSColorArray(widget.k());
	}
	
	public String jsGet_submitName() {
		return "";
	}
	
	public Object[] jsGet_textColor() {
		q field = (q)formField;
		return Color.getJSColorArray(field.B().d());
	}
	
	public String jsGet_type() {
		if (formField instanceof j) {
			return "text";
		} else if (formField instanceof b) {
			return "checkbox";
		} else if (formField instanceof h) {
			return "radiobutton";
		} else if (formField instanceof i) {
			return "signature";
		} else if (formField instanceof d) {
			return "combobox"; 
		} else if (formField instanceof f) {
			return "listbox";
		} else if (formField instanceof g) {
			return "button";
		}
		
		return "unknown";
	}
	
	public String jsGet_userName() {
		return formField.f();
	}
	
	public Object jsGet_value() {
		Object value = null;
		
		if (formField instanceof j) {
			value = ScriptValues.parseValue(((j)formField).getValue());
		} else if (formField instanceof b) {
			value = ((b) formField).a();
		} else if (formField instanceof h) {
			value = ((h) formField).a();
		} else if (formField instanceof i) {			
			value = (((i)formField).a()) ? "signature" : null;
		} else if (formField instanceof c) {
			// More than one selected entry is returned as an array; otherwise the first entry is
			// parsed.
			Vector kids = ((c)formField).a_();
			if (kids != null && kids.size() > 1) {
				value = kids.toArray();
			} else {
				value = ScriptValues.parseValue(kids.get(0).toString());
			}
		}
		
		return value;
	}
	
	public String jsGet_valueAsString() {
		if (formField instanceof j) {
			return ((j) formField).getValue();
		} else if (formField instanceof b) {
			return ((b) formField).a();
		} else if (formField instanceof h) {
			return ((h) formField).a();
		} else if (formField instanceof i) {			
			return "signature";
		} else if (formField instanceof c) {
			return ScriptValues.joinArguments(((c) formField).a_().toArray());
		}
		
		return null;
	}
	
	public void jsSet_borderStyle(String borderStyle) {
		Vector widgets = getAllWidgets();
		
		if (Border.validate(borderStyle)) {
			for (int i = 0; i < widgets.size(); i++) {
				((u) widgets.get(i)).a(Border.getBorderStyleChar(borderStyle));
			}
		}
	}
	
	public void jsSet_borderWidth(Integer lineWidth) {
		jsSet_lineWidth(lineWidth);
	}
	
	
	/**
	 * The limit is set on the field and on every widget that is an ad, so the two agree.
	 */
	public void jsSet_charLimit(Integer i) {
		if (formField instanceof v) {
			((v)formField).c(i.intValue());
			Vector widgets = formField.i();

			for (int j = 0; j < widgets.size(); j++) {
				Object widget = widgets.get(j);
				if (widget instanceof ad) {
					((ad)widget).c(i.intValue());
				}
			}
		}
	}
	
	public void jsSet_comb(Boolean comb) {
		if (formField instanceof v && comb != null) {
			((v)formField).c(comb.booleanValue());
		}
	}
	
	public void jsSet_commitOnSelChange(Boolean c) {
		if (formField instanceof l) {
			((l)formField).e(c.booleanValue());
		}
	}
	
	/**
	 * Accepts a Number, a Number[] or a script array of numbers; any other argument is ignored.
	 */
	public void jsSet_currentValueIndices(Object o) throws j_2 {
		if (formField instanceof l) {
			l choiceField = (l) formField;
			
			int[] selectedIndices = null;
			if (o instanceof Number) {
				selectedIndices = new int[1];
				selectedIndices[0] = ((Number)o).intValue();
			} else if (o instanceof Number[]) {
				Object[] objs = (Object[])o;
				
				selectedIndices = new int[objs.length];
				
				for (int i = 0; i < objs.length; i++) {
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
			
			choiceField.a(choiceField.a(selectedIndices));
		}
	}
	
	public void jsSet_defaultValue(String value) {
		if (formField instanceof k) {
			((k)formField).b(value);
		} else if (formField instanceof t) {
			((t) formField).c(value);
		} else if (formField instanceof l) {
			((l) formField).b(value);
		} else if (formField instanceof v) {
			((v)formField).c(value);
		}
	}
	
	public void jsSet_delay(Boolean delay) {
	}
	
	/**
	 * Flags set per display value: HIDDEN sets b=true, a=true, c=false. VISIBLE sets b=false,
	 * a=false, c=true. NO_VIEW sets b=false, a=true, c=true. NO_PRINT sets all three false.
	 * Applies to the bound widget only, or else to every widget.
	 */
	public void jsSet_display(Integer display) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((u) widgets.get(i)).b(display == Display.HIDDEN);
			
			boolean isOpen = display == Display.NO_VIEW || display == Display.HIDDEN;
			((u) widgets.get(i)).a(isOpen);
			
			boolean isLocked = display == Display.VISIBLE || display == Display.NO_VIEW;
			((u) widgets.get(i)).c(isLocked);
		}
	}
	
	public void jsSet_doNotScroll(Boolean doNotScroll) {
		if (formField instanceof v && doNotScroll != null) {
			((v)formField).d(doNotScroll.booleanValue());
		}
	}
	
	public void jsSet_doNotSpellCheck(Boolean doNotSpellCheck) {
		if (formField instanceof v && doNotSpellCheck != null) {
			((v)formField).e(doNotSpellCheck.booleanValue());
		} else if (formField instanceof o && doNotSpellCheck != null) {
			((o)formField).d(doNotSpellCheck.booleanValue());
		}
	}
	
	public void jsSet_editable(Boolean editable) {
		if (formField instanceof o && editable != null) {
			((o)formField).b(editable.booleanValue());
		}
	}
	
	public void jsSet_exportValues(Object oArray) {
		Object[] objects;
		if (oArray instanceof NativeArray) {
			objects = ((NativeArray)oArray).toArray();
		} else {
			objects = (Object[])oArray;
		}
		
		if (formField instanceof b) {
			Vector exportValues = ((b)formField).i();
			
			int maxLen = Math.max(objects.length, exportValues.size());
			
			for (int i = 0; i < maxLen; i++) {
				
			}
		} else if (formField instanceof h) {
			// Fills the vector returned by b() in place with the new entries.
			Vector exportValues = ((h)formField).b();
			exportValues.removeAllElements();
			
			for (int i = 0; i < objects.length; i++) {
				exportValues.add(objects[i]);
			}
		}
	}
	
	public void jsSet_fileSelect(Boolean fileSelect) {
		if (formField instanceof v && fileSelect != null) {
			((v)formField).h(fileSelect.booleanValue());
		}
	}
	
	public void jsSet_fillColor(Object color) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((u) widgets.get(i)).a(Color.getJavaColor(ScriptValues.toObjectArray(color)));
		}
	}
	
	public void jsSet_hidden(Boolean hidden) {
		if (widget != null)
			widget.b(hidden.booleanValue());
		else {
			for (int i = 0; i < formField.i().size(); i++)
				((u)formField.i().elementAt(i)).b(hidden.booleanValue());
		}
	}
	
	public void jsSet_lineWidth(Integer width) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((u) widgets.get(i)).a(width.floatValue());
		}
	}
	
	public void jsSet_multipleSelection(Boolean selection) {
		if (formField instanceof r && selection != null) {
			((r)formField).c(selection.booleanValue());
		}
	}
	
	public void jsSet_password(Boolean password) {
		if (formField instanceof v && password != null) {
			((v)formField).b(password.booleanValue());
		}
	}
	
	public void jsSet_readonly(Boolean readonly) {
		if (readonly != null) {
			formField.a(readonly.booleanValue());
		}
	}
	
	public void jsSet_required(Boolean required) {
		if (required != null) {
			((q)formField).g(required.booleanValue());
		}
	}
	
	public void jsSet_strokeColor(Object color) {
		Vector widgets = getAllWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			((u) widgets.get(i)).b(Color.getJavaColor(ScriptValues.toObjectArray(color)));
		}
	}
	
	public void jsSet_submitName(String submitName) {
	}
	
	public void jsSet_textColor(Object color) {
		if (formField instanceof s) {
			((s)formField).a(Color.getJavaColor(ScriptValues.toObjectArray(color)));
		}
	}
	
	public void jsSet_userName(String userName) {
		formField.a(userName);
	}
	
	/**
	 * The write runs on the UI thread while this thread polls for the completion flag in 100 ms
	 * steps. It returns when the flag is set, after 60000 ms, or when the thread is interrupted.
	 * Only fields of type j are written; for any other type the flag is still set, so the wait
	 * ends at once.
	 */
	public void jsSet_value(final Object value) {
		// A one-element array, because the anonymous Runnable can only capture effectively final
		// locals but still has to report back.
		final Integer[] complete = new Integer[] {0};
		
		ScriptEventRunner.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (formField instanceof j) {
						((j)formField).setValue(String.valueOf(value));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is set after the try/catch, so a setValue that throws still ends the wait
				// instead of holding the caller for the full minute.
				complete[0] = 1;
			}
		});	

		// Called on the UI thread itself, runOnUiThread runs the task immediately, so the flag is
		// already set and the loop does not spin.
		synchronized (this) {
			long m = System.currentTimeMillis();
			//Wait for the task to complete or to wait 1 minute
			while (complete[0] != 1 && System.currentTimeMillis() - m < 60000) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Interrupted, stop waiting
					break;
				}
			}
		}
	}
	
}
