package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

/**
 * PdfObject class
 */
public abstract class PdfObject {	
	/**
	 * This provides the object a reference points to, but if it is not a reference,
	 * it returns itself.
	 * 
	 * @return the resolved PdfObject, this object if it is not a reference
	 */
	public PdfObject resolve() {
		// References override this to follow their target; all other objects return themselves.
		return this;
	}
	
	/**
	 * Called to prepare for encoding this object by setting parameters which may
	 * effect the final encoding.
	 * @param security The security object to use during encoding or null if no encryption should be used
	 * @param ref The reference number of this object.
	 * @param GenNo The generation number of this object.
	 */
	public void setParams(StandardEncryption security, int ref, int GenNo){}

	
	/**
	 * Encodes and writes this object
	 * @param out The stream to write the encoded bytes to
	 * @param security An optional encryption object to encode non-public data that we're writing out.
	 * @param ref The object number of the object being written
	 * @param genNo The generation number of the object being written
	 * 
	 * @throws PdfException 
	 * @throws IOException
	 */
	public abstract void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws PdfException, IOException;
	
	/**
	 * Overridden in various classes which hold strings so checks can be done to see
	 * if the contained string matches the value of the passed in string.
	 * 
	 * @param test String to test for if it is the same as our internal String.
	 * 
	 * @return
	 * True if our string is the same as test, false if not.
	 */
	public boolean isString(String test){
		return false;
	}
	
	/**
	 * Returns the context of the object.
	 */
	public XRefTable getContext() {
		return null;
	}
	
	/**
	 * Overridden in the PdfName object. If a PdfName object matches the input, return true.
	 */
	public boolean isName(String name){
		return false;
	}
	
	/**
	 * Gets the integer value of the object.  If the object is not a number returns 0.
	 */
	public int intValue(){
		// Default for non-numbers is 0, so a missing number and a zero look alike.
		return 0;
	}
	
	/**
	 * Returns true if pdo2 is the same value as the current object (type and value)
	 */
	public abstract boolean sameValue(PdfObject pdo2) throws PdfException;
	
	/**
	 * Gets the double value of the object.  If the object is not a number returns 0.0.
	 * Also works with an integer object.
	 */
	public double doubleValue(){
		return 0.0;
	}
	
	/**
	 * Returns the String value stored in the object.
	 * This call will always return successfully (never throw an exception).
	 * 
	 * @return Returns the String value, empty if the object holds none.
	 */
	public String stringValue() {
		// Never null; non-string objects give "".
		return ""; 
	}
}
