/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.solvalio.android.render;

public interface PageMarker {

}
