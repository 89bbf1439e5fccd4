package com.solvalio.android.util;

/**
 * Thrown when parsing an XML definition fails.
 */
public class XmlParseException extends RuntimeException {

	private int line;

	public XmlParseException(String elementName, int line, String error) {
		super("XML Parse Exception during parsing of " + (elementName == null ? "the XML definition" : "a " + elementName + " element") + " at line " + line + ": " + error);
		this.line = line;
	}

	public XmlParseException(String elementName, String error) {
		super("XML Parse Exception during parsing of " + (elementName == null ? "the XML definition" : "a " + elementName + " element") + ": " + error);
		// The value -1 records that no line number was given.
		line = -1;
	}
}
