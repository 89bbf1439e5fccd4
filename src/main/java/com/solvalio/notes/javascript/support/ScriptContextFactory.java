package com.solvalio.notes.javascript.support;

import java.util.Arrays;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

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
		// Host objects hand out Java arrays (Field.getArray, colors, export values, pages). With
		// every class refused above, Rhino cannot wrap them as Java objects, so they become
		// script arrays, which is also what scripts expect them to be.
		cx.setWrapFactory(new WrapFactory() {
			@Override
			public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
				if (obj instanceof Object[]) {
					Object[] items = (Object[]) obj;
					// newArray takes only a plain Object[], not a Field[] or String[].
					return cx.newArray(scope, Arrays.copyOf(items, items.length, Object[].class));
				}
				return super.wrap(cx, scope, obj, staticType);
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
