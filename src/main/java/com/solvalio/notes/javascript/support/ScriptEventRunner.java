/*
 * Builds one Rhino scope holding the PDF host classes and the QJavaScript functions, then runs
 * document and field action scripts. Each fire method fills a property table, sets the static
 * fieldEvent flag and calls dispatchEvent, which turns the table into an Event and evaluates the
 * script. Doc events run with the shared doc as scope and store the event in the root scope. Field
 * events get a fresh per-event scope layered over the root scope. ScriptContextFactory reads
 * fieldEvent to turn dynamic scoping on, and the static activity is shared across instances for
 * error toasts and getActivity.
 */
package com.solvalio.notes.javascript.support;

import android.app.Activity;
import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.annotations.PropertyAnnotation;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.notes.javascript.App;
import com.solvalio.notes.javascript.Color;
import com.solvalio.notes.javascript.Console;
import com.solvalio.notes.javascript.Doc;
import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.Field;
import com.solvalio.notes.javascript.Global;
import com.solvalio.notes.javascript.QJavaScript;
import com.solvalio.notes.javascript.Util;
import com.solvalio.notes.settings.PromptPolicy;
import com.solvalio.viewer.search.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEventRunner {

	private PdfDocument document;
	/**
	 * Root scope filled by init; every per-event scope and Field object is built on it.
	 */
	private ScriptableObject scope;
	private Doc doc;
	
	/**
	 * Static, so each new runner replaces the activity that earlier runners and getActivity see.
	 */
	private static Activity activity;

	static {
		// Runs once when the class loads, so every Context.enter in this class gets a context from
		// ScriptContextFactory.
		ContextFactory.initGlobal(new ScriptContextFactory());
	}

	public ScriptEventRunner(PdfDocument document, Activity activity) {
		this.document = document;
		this.activity = activity;
		init();
	}

	/**
	 * fieldEvent must be set before this call; it picks between an isolated per-event scope and
	 * the shared root scope.
	 */
	private Event dispatchEvent(JavaScriptAction aAction, Hashtable<String, Object> aProps, String sourceName) {
		Event e;
		if (fieldEvent) {
			e = dispatchInScope(aAction, aProps, sourceName);
		} else {
			// The event is stored in the root scope, replacing whatever event a previous doc-level
			// script left there.
			e = createEvent(aProps, this.scope);
			this.scope.put("event", this.scope, e);
			runScript(doc, aAction, sourceName);	
		}
		
		return e;
	}

	private Event createEvent(Hashtable<String, Object> aProps, Scriptable eventScope) {
		// Enters its own context even when the caller already holds one; each enter is paired with
		// the exit in finally.
		Context cx = enterContext();
		
		try {
			// Adds silenceErrors to the caller's table itself, so the table handed in is changed.
			aProps.put("silenceErrors", PromptPolicy.isAllowed());
			return (Event) cx.newObject(eventScope, "Event", new Object[] { aProps });
			
		} finally {
			Context.exit();
		}
	}

	/**
	 * Optimization level -1 selects Rhino's interpreter, which runs scripts without compiling them
	 * to JVM classes. Callers must pair this with Context.exit.
	 */
	public static Context enterContext() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		return cx;
	}

	/**
	 * name becomes the event name and name2 the script source name; the mouse wrappers pass the
	 * same string for both.
	 */
	private void dispatchFieldEvent(JavaScriptAction aAction, Field source, Boolean modifier, Boolean shift, String targetName, String name, String name2) {
		fieldEvent = true;
		// Hashtable.put throws NullPointerException on a null value, so name, source, modifier,
		// shift and targetName must not be null.
		Hashtable<String, Object> eventProps = new Hashtable<String, Object>();
		eventProps.put("type", "Field");
		eventProps.put("name", name);
		eventProps.put("target", source);
		eventProps.put("modifier", modifier);
		eventProps.put("shift", shift);
		eventProps.put("targetName", targetName);
		
		dispatchEvent(aAction, eventProps, name2);
	}

	/**
	 * A null action runs nothing. Script errors never reach the caller. Rhino errors are logged,
	 * and anything else becomes a toast, but only when an activity is set. Line numbers in reports
	 * start at 1.
	 */
	private void runScript(Scriptable scope, JavaScriptAction aAction, String scriptName) {
		if (aAction == null) {
			return;
		}

		Context cx = enterContext();
		try {
			cx.evaluateString(scope, aAction.getScript(), scriptName, 1, null);
		} catch (RhinoException e) {
			Log.e("RHINO_EXCEPTION", e.getMessage());
		} catch (Exception e) {
			if (activity != null) {
				ViewUtils.showErrorToast(activity, e);
			}
		} finally {
			Context.exit();
		}
		
	}
	
	public static Activity getActivity() {
		return activity;
	}
	
	
	//field events run in their own scope, which needs dynamic scoping enabled in the context factory
	static boolean fieldEvent;

	/**
	 * Builds a per-event scope so the script sees its own event and Doc without touching the root
	 * scope's bindings.
	 */
	private Event dispatchInScope(JavaScriptAction aAction, Hashtable<String, Object> aProps, String scriptName) {
		Context cx = enterContext();
		try {
			Scriptable eventScope = cx.newObject(scope);

			eventScope.setPrototype(scope);
			// With no parent, eventScope acts as a top-level scope, and any name it lacks is
			// looked up through its prototype, the root scope.
			eventScope.setParentScope(null);

			Event event = createEvent(aProps, eventScope);
			// Defined on eventScope, so the root scope's event binding stays as it was.
			eventScope.put("event", eventScope, event);

			// A fresh Doc for the same PdfDocument whose prototype is the shared doc, so names it
			// does not define resolve to the shared doc's properties.
			Scriptable eventDoc = cx.newObject(doc, "Doc", new Object[] { document });

			eventDoc.setPrototype(doc);
			eventDoc.setParentScope(eventScope);

			// The script runs with eventDoc as scope, so lookups go eventDoc, shared doc, then
			// eventScope, then root.
			runScript(eventDoc, aAction, scriptName);
			return event;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Each class must be defined before an instance of it is made by name, and Doc must be defined
	 * before doc is built. An exception stops the remaining definitions and is printed only in
	 * debug builds. The QJavaScript functions below are still installed.
	 */
	private void init() {
		fieldEvent = false;
		Context cx = enterContext();
		// Created before the try block, so the scope is still usable after Context.exit.
		scope = cx.initStandardObjects();
		try {
			ScriptableObject.defineClass(this.scope, Field.class);
			ScriptableObject.defineClass(this.scope, Event.class);
			ScriptableObject.defineClass(this.scope, Color.class);
			ScriptableObject.defineClass(this.scope, Doc.class);
			
			doc = (Doc) cx.newObject(scope, "Doc", new Object[] { document });
			scope.put("doc", scope, doc);

			ScriptableObject.defineClass(this.scope, Global.class);
			Scriptable global = cx.newObject(scope, "Global");
			scope.put("global", scope, global);

			ScriptableObject.defineClass(this.scope, App.class);
			Scriptable app = cx.newObject(scope, "App");
			scope.put("app", scope, app);

			ScriptableObject.defineClass(this.scope, Util.class);
			Scriptable util = cx.newObject(scope, "Util");
			scope.put("util", scope, util);

			ScriptableObject.defineClass(this.scope, Console.class);
			Scriptable console = cx.newObject(scope, "Console");
			scope.put("console", scope, console);

			ScriptableObject.defineClass(this.scope, Field.Display.class);
			Scriptable display = cx.newObject(scope, "Field.Display");
			scope.put("display", scope, display);

			ScriptableObject.defineClass(this.scope, Field.Border.class);
			Scriptable border = cx.newObject(scope, "Field.Border");
			scope.put("border", scope, border);

			ScriptableObject.defineClass(this.scope, Color.class);
			Scriptable color = cx.newObject(scope, "Color");
			scope.put("color", scope, color);

			scope.put("xfa_installed", scope, Boolean.valueOf(false));
			scope.put("xfa_version", scope, Integer.valueOf(10));
		} catch (IllegalAccessException e) {
			if (LicenseChecker.isDebug()) {
				e.printStackTrace();
			}
		} catch (InstantiationException e) {
			if (LicenseChecker.isDebug()) {
				e.printStackTrace();
			}
		} catch (InvocationTargetException e) {
			if (LicenseChecker.isDebug()) {
				e.printStackTrace();
			}
		} finally {
			Context.exit();
		}

		// Every public static method declared on QJavaScript becomes a global function of the same
		// name.
		Method[] methods = QJavaScript.class.getDeclaredMethods();
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < methods.length; i++) {
			if (Modifier.isPublic(methods[i].getModifiers()) && Modifier.isStatic(methods[i].getModifiers())) {
				names.add(methods[i].getName());
			}
		}
		String[] functionNames = new String[names.size()];
		names.toArray(functionNames);
		// Attribute 2 is ScriptableObject.DONTENUM, so for-in loops over the global scope skip
		// these functions.
		scope.defineFunctionProperties(functionNames, QJavaScript.class, 2);

		// String constants that the QJavaScript helpers use, exposed under the same names.
		scope.put("IDS_GT_AND_LT", scope, QJavaScript.IDS_GT_AND_LT);
		scope.put("IDS_LESS_THAN", scope, QJavaScript.IDS_LESS_THAN);
		scope.put("IDS_GREATER_THAN", scope, QJavaScript.IDS_GREATER_THAN);
		scope.put("IDS_PM", scope, QJavaScript.IDS_PM);
		scope.put("IDS_AM", scope, QJavaScript.IDS_AM);
		scope.put("IDS_MONTH_INFO", scope, QJavaScript.IDS_MONTH_INFO);
		scope.put("IDS_INVALID_VALUE", scope, QJavaScript.IDS_INVALID_VALUE);
		scope.put("IDS_INVALID_DATE", scope, QJavaScript.IDS_INVALID_DATE);
	}

	/**
	 * source is added only when given, so scripts see no event.source for a calculation with no
	 * triggering field.
	 */
	public Event fireCalculate(JavaScriptAction aAction, Field field, Field sourceField, String name) {
		fieldEvent = true;
		Hashtable<String, Object> eventProps = new Hashtable<String, Object>();
		eventProps.put("type", "Field");
		eventProps.put("name", "Calculate");
		eventProps.put("target", field);
		if (sourceField != null) {
			eventProps.put("source", sourceField);
		}
		eventProps.put("targetName", name);
		
		return dispatchEvent(aAction, eventProps, "Calculate");
	}

	/**
	 * value is added only when non-null; all other arguments go into a Hashtable and must not be
	 * null.
	 */
	public Event fireFormat(JavaScriptAction aScript, Field field, Integer key, String name, Boolean commit, String value) {
		fieldEvent = true;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("type", "Field");
		p.put("name", "Format");
		p.put("target", field);
		p.put("commitKey", key);
		p.put("targetName", name);
		p.put("willCommit", commit);
		if (value != null) {
			p.put("value", value);
		}
		return dispatchEvent(aScript, p, "Format");
	}

	/**
	 * Every property is put unconditionally, so a null argument throws NullPointerException from
	 * Hashtable.put before any script runs.
	 */
	public Event fireKeystroke(JavaScriptAction aScript, Field field, Integer key, String change, String changeEx, Boolean keyDown, Boolean modifier, Boolean shift, Integer selStart, Integer selEnd, String name, String value,
			Boolean commit) {
		fieldEvent = true;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("type", "Field");
		p.put("name", "Keystroke");
		p.put("target", field);
		p.put("commitKey", key);
		p.put("change", change);
		p.put("changeEx", changeEx);
		p.put("keyDown", keyDown);
		p.put("modifier", modifier);
		p.put("shift", shift);
		p.put("selStart", selStart);
		p.put("selEnd", selEnd);
		p.put("targetName", name);
		p.put("value", value);
		p.put("willCommit", commit);
		// Returns the Event the script ran with, so the caller can read what the script changed on
		// it.
		return dispatchEvent(aScript, p, "Keystroke");
	}

	/**
	 * Like fireKeystroke, but with no commit key or selection; all arguments must be non-null.
	 */
	public Event fireValidate(JavaScriptAction aScript, Field field, String change, String changeEx, Boolean keyDown, Boolean modifier, Boolean shift, String name, String value) {
		fieldEvent = true;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("type", "Field");
		p.put("name", "Validate");
		p.put("target", field);
		p.put("change", change);
		p.put("changeEx", changeEx);
		p.put("keyDown", keyDown);
		p.put("modifier", modifier);
		p.put("shift", shift);
		p.put("targetName", name);
		p.put("value", value);
		return dispatchEvent(aScript, p, "Validate");
	}

	/**
	 * Both overloads rely on init having defined the Field class in the root scope, and they
	 * differ only in what the Field constructor receives.
	 */
	public Field createField(PropertyAnnotation annotation) {
		Context cx = enterContext();
		try {
			return (Field) cx.newObject(this.scope, "Field", new Object[] { annotation });
		} finally {
			Context.exit();
		}
	}

	public Field createField(FormField f) {
		Context cx = enterContext();
		try {
			return (Field) cx.newObject(this.scope, "Field", new Object[] { f });
		} finally {
			Context.exit();
		}
	}

	/**
	 * The only event here that clears fieldEvent, so the event lands in the root scope and the
	 * script runs against the shared doc.
	 */
	public void fireOpen(JavaScriptAction aScript) {
		fieldEvent = false;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("type", "Doc");
		p.put("name", "Open");
		p.put("target", doc);
		p.put("targetName", "OpenAction");
		dispatchEvent(aScript, p, "Open");
	}

	public void fireFocus(JavaScriptAction aScript, Field field, Boolean modifier, Boolean shift, String name) {
		fieldEvent = true;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("type", "Field");
		p.put("name", "Focus");
		p.put("target", field);
		p.put("modifier", modifier);
		p.put("shift", shift);
		p.put("targetName", name);
		// value is read from the field and added only when non-null; the event never carries a
		// null value.
		if (field.jsGet_value() != null) {
			p.put("value", field.jsGet_value());
		}
		dispatchEvent(aScript, p, "Focus");
	}

	public void fireBlur(JavaScriptAction aScript, Field field, Boolean modifier, Boolean shift, String name) {
		fieldEvent = true;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("type", "Field");
		p.put("name", "Blur");
		p.put("target", field);
		p.put("modifier", modifier);
		p.put("shift", shift);
		p.put("targetName", name);
		// Same value handling as fireFocus, under the Blur name.
		if (field.jsGet_value() != null) {
			p.put("value", field.jsGet_value());
		}
		dispatchEvent(aScript, p, "Blur");
	}

	/**
	 * The four mouse events share dispatchFieldEvent and differ only in the name passed twice.
	 */
	public void fireMouseEnter(JavaScriptAction aAction, Field source, Boolean modifier, Boolean shift, String targetName) {
		dispatchFieldEvent(aAction, source, modifier, shift, targetName, "MouseEnter", "MouseEnter");
	}

	public void fireMouseExit(JavaScriptAction aAction, Field source, Boolean modifier, Boolean shift, String targetName) {
		dispatchFieldEvent(aAction, source, modifier, shift, targetName, "MouseExit", "MouseExit");
	}

	public void fireMouseDown(JavaScriptAction aAction, Field source, Boolean modifier, Boolean shift, String targetName) {
		dispatchFieldEvent(aAction, source, modifier, shift, targetName, "MouseDown", "MouseDown");
	}

	public void fireMouseUp(JavaScriptAction aAction, Field source, Boolean modifier, Boolean shift, String targetName) {
		dispatchFieldEvent(aAction, source, modifier, shift, targetName, "MouseUp", "MouseUp");
	}
}
