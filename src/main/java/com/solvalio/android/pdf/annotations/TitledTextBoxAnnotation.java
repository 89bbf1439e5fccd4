/*
 * Titled text box annotations reuse the titled contract without adding members.
 */
package com.solvalio.android.pdf.annotations;

public interface TitledTextBoxAnnotation extends TitledAnnotation {

}
