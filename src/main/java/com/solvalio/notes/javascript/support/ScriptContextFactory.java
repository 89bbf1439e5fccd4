package com.solvalio.notes.javascript.support;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

class ScriptContextFactory extends ContextFactory {

	@Override
	protected Context makeContext() {
		Context cx = super.makeContext();
		// Refusing every class name hides all Java classes and packages from scripts.
		cx.setClassShutter(new ClassShutter() {
			public boolean visibleToScripts(String className) {
				return false;
			}
		});
		return cx;
	}

	@Override
	protected boolean hasFeature(Context cx, int featureIndex) {
		// This reads the static flag each time Rhino asks, so it follows the event currently being
		// dispatched.
		if( featureIndex == Context.FEATURE_DYNAMIC_SCOPE )
            return ScriptEventRunner.fieldEvent;

       return super.hasFeature( cx, featureIndex);
	}
}
