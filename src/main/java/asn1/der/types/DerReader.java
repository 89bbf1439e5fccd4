package asn1.der.types;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

/**
 * Reads DER encoded objects from a byte array.
 */
public class DerReader {
	private final ASN1InputStream in;

	public DerReader(byte[] data) {
		in = new ASN1InputStream(data);
	}

	/**
	 * Reads the next object: an {@link OctetValue} for an OCTET STRING, otherwise the
	 * BouncyCastle primitive; null at the end of the data.
	 */
	public Object readObject() throws IOException {
		ASN1Primitive object = in.readObject();
		if (object instanceof ASN1OctetString) {
			return new OctetValue(((ASN1OctetString) object).getOctets());
		}
		return object;
	}
}
