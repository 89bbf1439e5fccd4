/*
 * FormField subtype for signature fields, declaring no members of its own.
 */
package com.solvalio.android.pdf.upload;

public interface FormSignatureField extends FormField {

}
