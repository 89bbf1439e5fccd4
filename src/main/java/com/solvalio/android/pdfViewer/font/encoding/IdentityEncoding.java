/*
 * Maps every code 0 through 255 to the character of equal value, registered as identity.
 */
package com.solvalio.android.pdfViewer.font.encoding;

public class IdentityEncoding extends Encoding {

	static char[] identityCodes = new char[256];

	static {
		for (int i = identityCodes.length; i-- > 0;)
			identityCodes[i] = (char) i;
	}

	public IdentityEncoding() {
		super(identityCodes, "identity");
	}
}
