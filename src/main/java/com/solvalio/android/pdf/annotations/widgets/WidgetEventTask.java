/*
 * Runs a widget's Bl action list as a Runnable, so runMouseUpScript can start it on its own
 * thread. Each JavaScript action in the list is fired as a blur event through the given script
 * engine.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.util.Vector;

import com.solvalio.android.pdfViewer.actions.JavaScriptAction;

/***************************************************************************
 * Runs the blur scripts of a widget annotation.
 **************************************************************************/
class WidgetEventTask implements Runnable {
    /***************************************************************************
     * Script engine that runs the actions
     **************************************************************************/
    private final ScriptEventRunner runner;

    /***************************************************************************
     * Our containing widget
     **************************************************************************/
    final WidgetAnnotation widget;

    WidgetEventTask(WidgetAnnotation widget, ScriptEventRunner runner) {
        this.widget = widget;
        this.runner = runner;
    }

    @Override
    public void run() {
    	// The list is read again when the thread runs, not when the task is created, so it
    	// reflects any change made in between.
    	Vector v = widget.getAdditionalActions().getBlValues();

    	for (int i=0;i<v.size ();i++) {
    		if (v.get(i) instanceof JavaScriptAction) {
    			JavaScriptAction action = (JavaScriptAction) v.get(i);
    			
    			// Both event flags are fixed at false, and the field name comes from the widget's
    			// form field.
    			runner.fireBlur (action, runner.createField (widget), Boolean.FALSE, Boolean.FALSE, widget.getFormField ().getFullName());

    		}
    	}
    }
}
