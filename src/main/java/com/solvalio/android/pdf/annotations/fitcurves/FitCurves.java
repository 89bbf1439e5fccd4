/*
 * Empty class with no fields, methods or nested types here.
 */
package com.solvalio.android.pdf.annotations.fitcurves;

public class FitCurves {

}
