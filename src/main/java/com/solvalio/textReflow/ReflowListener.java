/*
 * Callbacks for font size changes, scale changes and resets.
 */
package com.solvalio.textReflow;

public interface ReflowListener {
	
	public void onFontSizeChanged(float fontSize);

	public void onScaleChanged(float scale);

	public void onReset();
	
}
