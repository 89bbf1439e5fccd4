/*
 * Form container subtype that adds nothing beyond FormContainer's members.
 */
package com.solvalio.android.pdf.upload;

public interface FormParent extends FormContainer {

}
