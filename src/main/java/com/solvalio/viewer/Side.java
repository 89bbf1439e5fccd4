/*
 * The four screen edges, as PdfView.getEdge reports the toolbar position.
 */
package com.solvalio.viewer;

public enum Side {
  TOP,
  BOTTOM,
  LEFT,
  RIGHT
}
