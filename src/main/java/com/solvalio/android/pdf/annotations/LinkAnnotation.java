/*
 * Link annotations share the property contract and have no members of their own.
 */
package com.solvalio.android.pdf.annotations;

public interface LinkAnnotation extends PropertyAnnotation
{	
}
