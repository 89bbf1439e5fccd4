/*
 * Abstract widget annotation that adds the bordered-annotation contract; the constructor only
 * forwards the page height and field.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.annotations.BorderedAnnotation;
import com.solvalio.android.pdf.forms.AcroField;

public abstract class WidgetBase extends WidgetAnnotation implements BorderedAnnotation {

	public WidgetBase(float pageHeight, AcroField field) {
		super(pageHeight, field);
	}
}
