/*
 * Merges GestureDetector's double-tap and general gesture listener callbacks into one type.
 */
package com.solvalio.viewer.listeners;

import android.view.GestureDetector;

public interface GestureHandler extends GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

}
